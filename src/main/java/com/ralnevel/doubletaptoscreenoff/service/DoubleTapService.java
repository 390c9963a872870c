/*
 * Runs a long-lived service that watches for taps through a 1x1 system overlay window and turns
 * the screen off, either through the device admin API or through a helper activity. onStartCommand
 * loads the settings, registers the receivers once, inflates the views and attaches the sensor.
 * The listener and receiver classes share its package-private fields (settings, doubleTapEnabled,
 * inCall, blackScreenShown, exemptPackages) and call back into it. An optional full-screen black
 * overlay at zero brightness stands in for a screen-off state until it is reset. runningInstance
 * exposes the live instance and is cleared in onDestroy.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralnevel.doubletaptoscreenoff.R;
import com.ralnevel.doubletaptoscreenoff.activity.LockScreenAssistActivity;
import com.ralnevel.doubletaptoscreenoff.activity.MainActivity;
import com.ralnevel.doubletaptoscreenoff.support.AppPreferences;
import com.ralnevel.doubletaptoscreenoff.support.DeviceAdminHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DoubleTapService extends Service {

    /**
     * Set on every onStartCommand and cleared in onDestroy, so it is null before the first start
     * and after teardown.
     */
    public static DoubleTapService runningInstance = null;
    AppPreferences settings;
    private DeviceAdminHelper adminHelper;
    /**
     * Flipped by ToggleReceiver; it starts true, so detection is active until the first pause
     * broadcast.
     */
    boolean doubleTapEnabled = true;
    private WindowManager windowManager;
    private View touchSensorView;
    /**
     * When true, TapDetector locks whatever app is in the foreground.
     */
    boolean bypassAppCheck;
    /**
     * Set in showBlackScreen and cleared in resetBlackScreen; while it is true, TapDetector will
     * not lock again.
     */
    boolean blackScreenShown;
    private RelativeLayout blackScreenView;
    /**
     * Recreated each time the overlay is added, and read by ScreenTouchListener.
     */
    GestureDetectorCompat mGestureDetector;
    /**
     * Set by CallStateListener and checked by TapDetector before locking.
     */
    boolean inCall = false;
    private CallStateListener callStateListener;
    private TelephonyManager telephonyManager;

    private BroadcastReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);

    private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

    private BroadcastReceiver toggleReceiver = new ToggleReceiver(this);

    private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver(this);

    private BroadcastReceiver userPresentReceiver = new UserPresentReceiver(this);

    /**
     * A raw list of package names, rebuilt by refreshExemptPackages and checked with contains by
     * TapDetector.
     */
    List exemptPackages;

    /**
     * Registers the broadcast receivers and the call state listener
     */
    private void registerReceivers() {

        // Package broadcasts carry the package name in a data URI with the package scheme, so this
        // filter needs that scheme to match. The external-apps actions carry no such URI, so they
        // get a second filter without a scheme on the same receiver.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        IntentFilter extFilter = new IntentFilter();
        extFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        extFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        registerReceiver(packageReceiver, extFilter);

        // The same custom action that the notification buttons' PendingIntent sends.
        IntentFilter toggleFilter = new IntentFilter("MONITOR_DOUBLE_TAP");
        registerReceiver(toggleReceiver, toggleFilter);

        // Screen On+Off
        IntentFilter screenOn = new IntentFilter();
        screenOn.addAction(Intent.ACTION_SCREEN_ON);
        screenOn.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, screenOn);

        //user present
        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, userPresentFilter);

        //start listen for call state changes
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        callStateListener = new CallStateListener(this);
        // Paired with LISTEN_NONE in onDestroy, which uses the same manager and listener fields.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter callFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(outgoingCallReceiver, callFilter);

    }

    /**
     * *
     * Adds the touch sensor view which detects the double taps
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addTouchSensor() {
        // A null window token means the view is not attached, so a repeated start does not add it
        // twice.
        if (touchSensorView.getWindowToken() == null) {
            int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

            // A 1x1 window in the top-left corner: FLAG_WATCH_OUTSIDE_TOUCH delivers an
            // ACTION_OUTSIDE event for touches elsewhere, which TapDetector counts.
            // FLAG_NOT_FOCUSABLE lets those touches still reach the apps below.
            int FLAGS = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(1, 1, LAYOUT_FLAG,
                    FLAGS, PixelFormat.TRANSLUCENT);

            windowParams.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(touchSensorView, windowParams);

            // A new TapDetector is set only when the sensor is attached, so its tap count restarts
            // whenever the sensor is added again.
            touchSensorView.setOnTouchListener(new TapDetector(this));
        }
    }

    /**
     * Adds a black overlay to to mimic a screen off state
     */
    final void showBlackScreen() {
        // Guards against adding the overlay twice; blackScreenShown is set before the window is
        // added.
        if (blackScreenView.getWindowToken() == null) {
            blackScreenShown = true;
            int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

            // While shown, the overlay asks to turn the screen on, keep it on and dismiss the
            // keyguard, and it dims whatever lies behind it.
            int FLAGS = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, LAYOUT_FLAG,
                    FLAGS, PixelFormat.RGB_565);

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                //Draw the overlay behind a translucent navigation bar
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }

            // Zero window brightness together with the black layout makes the screen look off
            // while it actually stays on.
            layoutParams.screenBrightness = 0;
            layoutParams.gravity = Gravity.TOP | Gravity.START;

            windowManager.addView(blackScreenView, layoutParams);
            // The detector must exist before touches arrive, because ScreenTouchListener uses it
            // without a null check.
            mGestureDetector = new GestureDetectorCompat(this, new DoubleTapListener(this));
            blackScreenView.setOnTouchListener(new ScreenTouchListener(this));
        }
    }

    /**
     * *
     * Remove black overlay and reset state
     */
    final void resetBlackScreen() {
        // The flag is cleared even when the view is not attached, so locking is allowed again in
        // either case.
        blackScreenShown = false;
        hideBlackScreen();
    }

    /**
     * Removes the black overlay from the view
     */
    private void hideBlackScreen() {
        // Removal is skipped if the view was never inflated or is not attached; a removal that
        // still fails is only logged.
        if (blackScreenView != null && blackScreenView.getWindowToken() != null) {
            try {
                windowManager.removeView(blackScreenView);
            } catch (IllegalArgumentException e) {
                Log.d("DoubletapscreenOff", "removeScreenOnLayout: Error remove screen on layout " + e.getMessage());
            }
        }
    }

    /**
     * *
     * Removes the touch sensor layer
     */
    private void removeTouchSensor() {
        if (touchSensorView != null && touchSensorView.getWindowToken() != null) {
            try {
                windowManager.removeView(touchSensorView);
            } catch (IllegalArgumentException e) {
                Log.d("DoubletapscreenOff", "removeScreenOnLayout: Error remove screen off layout " + e.getMessage());
            }
        }
    }

    /**
     * *
     * Refresh the packages (system UI, this app, launchers) in which a tap may lock the screen
     */
    final void refreshExemptPackages() {
        // The list is cleared and refilled in place, so afterwards it holds the system UI package,
        // this app and every package with a home-screen activity.
        if (exemptPackages == null) {
            exemptPackages = new ArrayList<String>();
        } else {
            exemptPackages.clear();
        }

        exemptPackages.add("com.android.systemui");
        exemptPackages.add(this.getPackageName());

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        PackageManager pm = getPackageManager();
        // With flag 0 this returns every activity that handles the home intent. Each launcher is
        // therefore exempt, and a launcher with several home activities is added more than once.
        List<ResolveInfo> homeList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo res : homeList) {
            exemptPackages.add(res.activityInfo.packageName);
        }

    }

    /**
     * *
     * Uses either the device admin lock method or the lock assist call to lock the screen
     */
    final void lockScreen() {
        // lockNow is used only while this app is an active device admin; otherwise the helper
        // activity is started.
        if (adminHelper.isAdminActive()) {
            adminHelper.getDevicePolicyManager().lockNow();
        } else {
            launchLockAssist();
        }
    }

    /**
     * *
     * Launch a lock assist activity
     */
    private void launchLockAssist() {
        Intent intent = new Intent(getApplicationContext(), LockScreenAssistActivity.class); //New activity
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Start new activity in new stack
        startActivity(intent);
    }

    /**
     * *
     * Returns the current foreground application, uses different methods depending on SDK level
     */

    @SuppressLint("WrongConstant")
    final String getForegroundPackage() {
        String foregroundPackage = null;
        // From Lollipop on, the package with the latest last-used time in the past hour counts as
        // the foreground one. For example, last-used times of 5000 and 9000 select the package
        // from 9000. Entries with equal times overwrite each other in the map, so the later one in
        // the list wins. The method returns null when the query yields nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager;
            mUsageStatsManager = (UsageStatsManager) getSystemService("usagestats");
            long time = System.currentTimeMillis();
            // 1000 * 3600 is one hour in milliseconds.
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000 * 3600, time);
            if (stats != null) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    foregroundPackage = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            // Older releases ask the activity manager for the single topmost running task.
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            foregroundPackage = taskInfo.get(0).topActivity.getPackageName();
        }
        return foregroundPackage;
    }

    final void showPlayNotification() {
        Resources r = getResources();

        Intent hIntent = new Intent();
        hIntent.setAction("MONITOR_DOUBLE_TAP");
        // Request code 1 with FLAG_UPDATE_CURRENT means both notification methods share and update
        // one broadcast PendingIntent.
        PendingIntent pendingIntentPause = PendingIntent.getBroadcast(this, 1, hIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setTicker(r.getString(R.string.double_tap_ticker))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.click_to_configure))
                        .setPriority(Notification.PRIORITY_MIN)
                        .setSmallIcon(R.drawable.ic_touch_app_white_24dp)
                        .setContentIntent(createContentIntent())
                        .addAction(R.drawable.ic_stat_av_play_arrow,
                                r.getString(R.string.double_tap_play),
                                pendingIntentPause);
        Notification notiTemp = mBuilder.build();
        //Make it so that the notification can't be swiped away
        notiTemp.flags = notiTemp.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
        // Both notifications use id 12345, so each call replaces the current foreground
        // notification instead of adding another.
        startForeground(12345, notiTemp);
    }

    final void showPauseNotification() {

        Resources r = getResources();
        Intent hIntent = new Intent();
        hIntent.setAction("MONITOR_DOUBLE_TAP");
        PendingIntent pendingIntentPause = PendingIntent.getBroadcast(this, 1, hIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setTicker(r.getString(R.string.double_tap_ticker))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.click_to_configure))
                        .setContentIntent(createContentIntent())
                        .setSmallIcon(R.drawable.ic_touch_app_white_24dp)
                        .setPriority(Notification.PRIORITY_MIN)
                        .addAction(R.drawable.ic_stat_av_pause,
                                r.getString(R.string.double_tap_pause),
                                pendingIntentPause);
        Notification notiTemp = mBuilder.build();
        //Make it so that the notification can't be swiped away
        notiTemp.flags = notiTemp.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
        startForeground(12345, notiTemp);
    }

    private PendingIntent createContentIntent() {
        Intent nIntent = new Intent(this, MainActivity.class);
        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opens MainActivity; CLEAR_TOP reuses an existing instance and clears any activities
        // above it in its task.
        return PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");

    }

    @Override
    public void onDestroy() {
        // Cleared first, so other classes stop seeing this instance while teardown runs.
        runningInstance = null;
        stopForeground(true);
        // Releases every receiver and the call listener set up in registerReceivers; the package
        // receiver was registered with two filters but is unregistered once.
        unregisterReceiver(packageReceiver);
        unregisterReceiver(toggleReceiver);
        unregisterReceiver(screenStateReceiver);
        unregisterReceiver(userPresentReceiver);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(outgoingCallReceiver);
        // Both overlay windows are removed so that no window outlives the service.
        removeTouchSensor();
        hideBlackScreen();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runningInstance = this;

        // Only on the first start: settings is still null then, and a later start would register
        // the receivers and another call state listener again.
        if (settings == null) {
            registerReceivers();
        }

        // Settings, the admin helper and the exempt list are rebuilt on every start, so changed
        // preferences take effect the next time the service is started.
        settings = new AppPreferences(this);
        adminHelper = new DeviceAdminHelper(this);
        refreshExemptPackages();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated without a parent because the views are attached to the window manager, not a
        // layout; inflated once, so a later start keeps the views that may be attached.
        if (touchSensorView == null) {
            touchSensorView = LayoutInflater.from(this).inflate(R.layout.double_tap_screen_off_layout, null);
            blackScreenView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.black_screen, null);
        }

        // The sensor is added only if the preference is on; a later start with the preference off
        // does not remove a sensor that is already attached.
        if (settings.isDoubleTapScreenOff()) {
            addTouchSensor();
        }
        if (settings.isShowNotification()) {
            showPlayNotification();
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }
}
