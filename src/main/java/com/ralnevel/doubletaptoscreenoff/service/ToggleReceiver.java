/*
 * Flips the service's doubleTapEnabled flag on each MONITOR_DOUBLE_TAP broadcast, the action the
 * notification button sends. It then reposts the foreground notification, showing the play button
 * while enabled and the pause button while disabled.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ToggleReceiver extends BroadcastReceiver {
    final DoubleTapService service;

    ToggleReceiver(DoubleTapService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("MONITOR_DOUBLE_TAP")) {
            service.doubleTapEnabled = !service.doubleTapEnabled;
            if (service.doubleTapEnabled) {
                service.showPlayNotification();
            } else {
                service.showPauseNotification();
            }
        }
    }
}
