/*
 * Stand-in for the ad service's AdListener (the real ad library can't be had here): a() is called
 * when an ad has loaded, onAdFailedToLoad when none could be.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
