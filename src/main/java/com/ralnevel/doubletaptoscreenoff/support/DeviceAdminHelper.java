/*
 * Checks whether the app's AdminReceiver is an active device administrator. It keeps the policy
 * manager and admin component that check used. Both getters return null until isAdminActive has
 * run once, and every call rebuilds them from the stored context.
 */
package com.ralnevel.doubletaptoscreenoff.support;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.ralnevel.doubletaptoscreenoff.receiver.AdminReceiver;

public class DeviceAdminHelper {

    private Context context;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    public DeviceAdminHelper(Context context) {
        this.context = context;
    }

    public boolean isAdminActive() {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, AdminReceiver.class);
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    public DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }
}
