/*
 * Click listener that sends the user from a dialog to the system usage access settings, started
 * from the activity's application context rather than from the activity itself.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.content.DialogInterface;

import com.ralnevel.doubletaptoscreenoff.support.UsageAccessHelper;

/**
 * Every button opens the usage access settings; which is not checked.
 */
class UsageAccessDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    
    UsageAccessDialogListener (MainActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public void onClick(DialogInterface dialog, int which) {
		UsageAccessHelper.openUsageAccessSettings(activity.getApplicationContext());
	}
}
