/*
 * Counts taps reported as ACTION_OUTSIDE on the 1x1 sensor window and locks when the configured
 * count is reached. In three-tap mode a third quick tap locks at once. A second tap schedules
 * DoubleTapCheck, and any further tap cancels it, so a double tap locks only if no third tap
 * follows. tryLockScreen applies the service's guards before locking.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public class TapDetector implements View.OnTouchListener {

    private Handler handler = new Handler();
    private int tapCount = 0;
    private long lastTapTime = 0;
    private long downTime = 0;

    DoubleTapService service;

    private WeakReference<DoubleTapService> serviceRef;

    public TapDetector(DoubleTapService service) {
        serviceRef = new WeakReference<>(service);
        this.service = serviceRef.get();

    }

    final void tryLockScreen() {
        // Locking requires the feature to be enabled and configured, no black overlay already
        // shown, and no call in progress.
        if (service.doubleTapEnabled && service.settings.isDoubleTapScreenOff() && !service.blackScreenShown && !service.inCall) {
            // Either the foreground package is in the exempt list or bypassAppCheck skips that
            // check.
            if (service.exemptPackages.contains(service.getForegroundPackage()) || service.bypassAppCheck) {
                service.lockScreen();
                if (service.settings.isDoubleTapScreenOn()) {
                    service.showBlackScreen();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                // Cancels a pending DoubleTapCheck, so a tap that continues the sequence cannot
                // trigger a two-tap lock.
                handler.removeCallbacksAndMessages(null);
                downTime = System.currentTimeMillis();
                if (System.currentTimeMillis() - downTime > ViewConfiguration.getTapTimeout()) {
                    tapCount = 0;
                    lastTapTime = 0;
                } else {
                    // For example, with a 300 ms double-tap timeout, taps at 0, 200 and 400 ms
                    // give counts 1, 2 and 3; a gap of 300 ms or more restarts the count at 1.
                    if (tapCount > 0
                            && System.currentTimeMillis() - lastTapTime < ViewConfiguration
                            .getDoubleTapTimeout()) {
                        tapCount += 1;
                    } else {
                        tapCount = 1;
                    }
                    lastTapTime = System.currentTimeMillis();
                    if (tapCount == 3) {
                        if (service.settings.getTapTimes() == 3) {
                            tryLockScreen();
                        }
                    } else if (tapCount == 2) {
                        handler.postDelayed(new DoubleTapCheck(this),
                                ViewConfiguration.getDoubleTapTimeout());
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
