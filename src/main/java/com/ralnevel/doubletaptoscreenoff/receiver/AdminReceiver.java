/*
 * Shows a short toast with the app name when device administration for this app is turned on or
 * off. Because onReceive is overridden without calling super, the base class does not dispatch its
 * own admin callbacks here.
 */
package com.ralnevel.doubletaptoscreenoff.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralnevel.doubletaptoscreenoff.R;

public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other admin action matches neither branch and shows nothing.
        if (intent.getAction() == ACTION_DEVICE_ADMIN_DISABLED) {
            Toast.makeText(context, context.getResources().getString(R.string.app_name) + " deactivated administrator", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction() == ACTION_DEVICE_ADMIN_ENABLED) {
            Toast.makeText(context, context.getResources().getString(R.string.app_name) + " activated administrator", Toast.LENGTH_SHORT).show();
        }
    }
}
