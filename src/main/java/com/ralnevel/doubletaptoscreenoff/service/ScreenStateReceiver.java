/*
 * Receiver that keeps its service; every broadcast it gets sets bypassAppCheck, whatever the
 * intent's action, and only UserPresentReceiver clears it again.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on or off: the keyguard is in front, so taps lock whatever app was last used.
 */
class ScreenStateReceiver extends BroadcastReceiver {
    final DoubleTapService service;

    ScreenStateReceiver(DoubleTapService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.bypassAppCheck = true;
    }
}
