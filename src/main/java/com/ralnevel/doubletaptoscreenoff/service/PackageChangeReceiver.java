/*
 * Rebuilds the service's exempt package list on every broadcast it receives, whatever the intent
 * carries.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageChangeReceiver extends BroadcastReceiver {
    final DoubleTapService service;

    PackageChangeReceiver(DoubleTapService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.refreshExemptPackages();
    }
}
