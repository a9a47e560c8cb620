// Stand-in for the material-dialogs library's MaterialDialog: title, content and two coloured
// buttons with callbacks, built on the platform's AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Each button calls its callback without a null check, so both onPositive and onNegative must be
 * set; the library skips a missing one.
 */
public class MaterialDialog {
    private final AlertDialog dialog;
    private final Builder builder;

    private MaterialDialog(Builder b) {
        builder = b;
        dialog = new AlertDialog.Builder(b.context).setTitle(b.title).setMessage(b.content)
                .setPositiveButton(b.positiveText, (d, w) -> b.onPositive.onClick(this, DialogAction.POSITIVE))
                .setNegativeButton(b.negativeText, (d, w) -> b.onNegative.onClick(this, DialogAction.NEGATIVE))
                .create();
    }

    public void show() {
        dialog.show();
        // An unset colour stays 0 here, which makes that button's text transparent; the library
        // falls back to its theme colour instead.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.negativeColor);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private String title, content;
        private int positiveText, negativeText, positiveColor, negativeColor;
        private SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int res) {
            positiveText = res;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeText(int res) {
            negativeText = res;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
