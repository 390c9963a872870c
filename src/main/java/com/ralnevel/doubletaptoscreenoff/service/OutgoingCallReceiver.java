/*
 * Receiver that acts on the service it was built with: it sets the service's inCall flag and
 * removes the black overlay, or does nothing when the setting is off.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When "disable when a call comes" is set, an outgoing call clears the overlay and blocks locking,
 * as a ringing one does; CallStateListener's idle state clears it.
 */
class OutgoingCallReceiver extends BroadcastReceiver {
    final DoubleTapService service;

    OutgoingCallReceiver(DoubleTapService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The setting is read on each broadcast, so turning it on later takes effect at the next
        // call without registering again.
        if (service.settings.isDisableWhenHasCall()) {
            service.inCall = true;
            service.resetBlackScreen();
        }
    }
}
