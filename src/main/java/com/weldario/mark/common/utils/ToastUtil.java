/*
 * Shows a short toast, built and shown at once, from either a text or a string resource id.
 */
package com.weldario.mark.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void makeText(Context context, int resId) {
        // Toast.makeText looks resId up through the context's resources.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
