/*
 * Turns the screen off as soon as this activity is created. When the app's device admin is active
 * it locks the device at once and closes. Otherwise it opens the system prompt to grant admin
 * rights; on return it either retries the lock or shows a toast, then closes.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralnevel.doubletaptoscreenoff.support.DeviceAdminHelper;

public class LockScreenAssistActivity extends Activity {

    private DeviceAdminHelper deviceAdminHelper;
    /**
     * Request code for the admin prompt, matched in onActivityResult to know which request
     * returned.
     */
    private final int adminRequestCode = 200;

    /**
     * isAdminActive must be called first because it fills the helper's policy manager and admin
     * component, which lockNow and the admin request both read.
     */
    private void lockScreen() {
        if (deviceAdminHelper.isAdminActive()) {
            try {
                deviceAdminHelper.getDevicePolicyManager().lockNow();
                finish();
            } catch (Exception e) {
            }
        } else {
            requestAdminActivation(adminRequestCode);
        }
    }

    /**
     * The admin component comes from the isAdminActive call just made in lockScreen, so this
     * method must not run before that check.
     */
    private void requestAdminActivation(int requestCode) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminHelper.getAdminComponent());
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Use administrator for application to can screen off");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK shows the toast, whatever the request code. finish then runs in
        // every case, even after lockScreen has already finished the activity.
        if (resultCode != RESULT_OK) {
            Toast.makeText(getApplicationContext(), "You must activate administrator policy for app", Toast.LENGTH_LONG).show();
        } else if (requestCode == adminRequestCode) {
            lockScreen();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceAdminHelper = new DeviceAdminHelper(getApplicationContext());
        lockScreen();
    }
}
