package com.weldario.app.unit.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog in the given theme that shows a layout. Window features are requested before
 * showDialog.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Activity activity, int themeRes) {
        super(activity, themeRes);
    }

    public void setTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    public void setCanceled(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void showDialog(int layoutRes) {
        setContentView(layoutRes);
        show();
    }
}
