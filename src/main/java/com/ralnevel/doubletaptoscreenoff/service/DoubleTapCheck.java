/*
 * Runs once the double-tap timeout has passed after a second tap and locks only in two-tap mode;
 * TapDetector cancels it if another tap arrives first.
 */
package com.ralnevel.doubletaptoscreenoff.service;

class DoubleTapCheck implements Runnable {

    final TapDetector tapDetector;

    DoubleTapCheck(TapDetector tapDetector) {
        this.tapDetector = tapDetector;
    }

    @Override
    public void run() {
        if (tapDetector.service.settings.getTapTimes() == 2) {
            tapDetector.tryLockScreen();
        }
    }
}
