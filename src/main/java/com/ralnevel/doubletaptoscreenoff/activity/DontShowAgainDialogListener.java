/*
 * Click listener that keeps its MainActivity and writes the flag through that activity's prefs at
 * click time, so prefs must already be set when a button is pressed.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.content.DialogInterface;

/**
 * Any button press records that this prompt should not be shown again.
 */
class DontShowAgainDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DontShowAgainDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.prefs.setDontShowAgain(true);
    }
}
