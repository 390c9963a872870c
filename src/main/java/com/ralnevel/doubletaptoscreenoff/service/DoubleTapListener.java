/*
 * Handles double taps on the black overlay by scheduling a DelayedBlackScreenReset, built with
 * this listener, to run 600 ms later; the tap is reported as consumed.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final DoubleTapService service;

    DoubleTapListener(DoubleTapService service) {
        this.service = service;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        new Handler().postDelayed(new DelayedBlackScreenReset(this), 600);
        return true;
    }
}
