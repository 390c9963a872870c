/*
 * Forwards every touch on the black overlay to the service's gesture detector and always reports
 * the touch as consumed.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ScreenTouchListener implements View.OnTouchListener {

    final DoubleTapService service;

    ScreenTouchListener(DoubleTapService service) {
        this.service = service;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // mGestureDetector is created in showBlackScreen just before this listener is attached, so
        // it is set whenever this runs.
        service.mGestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
