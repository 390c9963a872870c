/*
 * Loads a native express ad into the adView of the activity given as context. It attaches a
 * BannerAdListener that shows that view once an ad arrives. The context must be an Activity whose
 * layout holds R.id.adView, since loadAd casts it and looks the view up. A static check for an
 * available network is kept alongside.
 */
package com.ralnevel.doubletaptoscreenoff.support;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnevel.doubletaptoscreenoff.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdBannerHelper {
    private Context context;
    NativeExpressAdView adView;
    
    public AdBannerHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no active network, and true only when one exists and reports
     * itself available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    private static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // The adView field is set here, so getAdView returns null until loadAd has run.
        adView = (NativeExpressAdView) ((Activity)context).findViewById(R.id.adView);
        adView.loadAd(buildAdRequest());
        adView.setAdListener(new BannerAdListener(this));
    }

    public NativeExpressAdView getAdView() {
        return this.adView;
    }
}
