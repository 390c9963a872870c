/*
 * Feeds the telephony call state into DoubleTapService's inCall flag, which TapDetector checks
 * before it locks. A ringing call also removes the black overlay through resetBlackScreen.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

    final DoubleTapService service;

    CallStateListener(DoubleTapService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            // States not handled here, such as off-hook, leave inCall unchanged, so an answered
            // call stays marked until the line goes idle.
            case TelephonyManager.CALL_STATE_IDLE:
                service.inCall = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                service.inCall = true;
                service.resetBlackScreen();
                break;
        }
    }
}
