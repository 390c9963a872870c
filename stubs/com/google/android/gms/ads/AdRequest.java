/*
 * Stand-in for the ad service's AdRequest (the real ad library can't be had here): an empty request,
 * built the way the app builds it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
