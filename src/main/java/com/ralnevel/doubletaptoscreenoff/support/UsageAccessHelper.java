/*
 * Static helpers for the usage-stats permission. One asks the app-ops service whether this app's
 * uid and package may read usage stats; the other opens the system screen where the user grants
 * it. Both target API 21.
 */
package com.ralnevel.doubletaptoscreenoff.support;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;

public class UsageAccessHelper {

    @TargetApi(21)
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts, so ignored, errored or default modes all give false.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    @TargetApi(21)
    public static void openUsageAccessSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // The new-task flag lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
