/*
 * Receiver that keeps its service; every broadcast clears bypassAppCheck, undoing
 * ScreenStateReceiver, without looking at the intent's action.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The user has unlocked, so the foreground app check applies again.
 */
class UserPresentReceiver extends BroadcastReceiver {
    final DoubleTapService service;

    UserPresentReceiver(DoubleTapService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.bypassAppCheck = false;
    }
}
