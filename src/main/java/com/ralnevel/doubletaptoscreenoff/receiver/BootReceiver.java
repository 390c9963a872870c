/*
 * Starts DoubleTapService for any broadcast it receives, but only if the saved start-on-boot
 * preference is on; the service reads its other settings itself when it starts.
 */
package com.ralnevel.doubletaptoscreenoff.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevel.doubletaptoscreenoff.support.AppPreferences;
import com.ralnevel.doubletaptoscreenoff.service.DoubleTapService;

/**
 * Used to start the service on boot
 */
public class BootReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences are read fresh for each broadcast.
        AppPreferences settings = new AppPreferences(context);
        if (settings.isStartOnBoot()) {
            Intent serviceIntent = new Intent(context, DoubleTapService.class);
            context.startService(serviceIntent);
        }

    }
}
