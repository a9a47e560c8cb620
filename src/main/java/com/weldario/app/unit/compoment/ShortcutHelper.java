package com.weldario.app.unit.compoment;

import android.content.Context;

/**
 * Home-screen shortcut helpers.
 */
public class ShortcutHelper {

    /**
     * Asks to be allowed to add home-screen shortcuts on a launcher that keeps a whitelist for
     * that (the INSTALL_SHORTCUT broadcast is sent either way).
     */
    public static void add2OppoWhiteList(Context context, int code) {
        // App's side only: the whitelist belongs to the vendor's launcher, which no code here names
        // or reaches, so there is nothing for the app to send.
    }
}
