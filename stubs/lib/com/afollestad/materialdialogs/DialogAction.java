// Stand-in for the material-dialogs library's DialogAction: which button of a MaterialDialog was tapped.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEGATIVE
}
