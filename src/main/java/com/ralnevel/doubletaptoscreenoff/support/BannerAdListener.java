/*
 * Ad listener bound to one AdBannerHelper. It reads the helper's package-private adView field
 * directly, which loadAd sets before attaching this listener. On failure it only logs, so the view
 * keeps whatever visibility it had.
 */
package com.ralnevel.doubletaptoscreenoff.support;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {

    final AdBannerHelper helper;

    BannerAdListener(AdBannerHelper helper) {
        this.helper = helper;
    }

    // Shows the ad view once an ad has arrived
    @Override
    public void onAdLoaded() {
        helper.adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.d("AdmobSupporter", "onAdFailedToLoad");
    }
}
