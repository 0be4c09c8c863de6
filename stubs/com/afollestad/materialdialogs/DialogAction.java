// Stand-in for the material-dialogs library's DialogAction (not served here).
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
