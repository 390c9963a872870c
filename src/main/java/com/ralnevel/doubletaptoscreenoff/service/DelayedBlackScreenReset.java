/*
 * Posted work that reaches the service through the gesture listener's service field and resets the
 * black screen when it runs.
 */
package com.ralnevel.doubletaptoscreenoff.service;

class DelayedBlackScreenReset implements Runnable {

    final DoubleTapListener gestureListener;

    DelayedBlackScreenReset(DoubleTapListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public void run() {
        // Removes the black overlay and clears blackScreenShown so taps lock again.
        gestureListener.service.resetBlackScreen();
    }
}
