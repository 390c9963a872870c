/*
 * Stores the tap count chosen in the mode dialog and closes the dialog: item 0 selects two taps,
 * and any other index selects three.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.content.DialogInterface;

class ModeDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ModeDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.prefs.setTapTimes(2);
        } else {
            activity.prefs.setTapTimes(3);
        }
        dialog.dismiss();
    }
}
