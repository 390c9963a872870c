/*
 * Robolectric tests for MainActivity. Each test builds the activity, drives its rows, dialogs,
 * bottom sheet and back handling as a user would, then checks stored AppPreferences, switch states
 * and the intents, services, dialogs and permission requests that the shadows recorded. The
 * activity decides whether the service runs from DoubleTapService.runningInstance, so tests set it
 * to make the service look running and clear it after each test. Overlay permission is granted
 * before every build except in the test of the permission prompt, since without it the activity
 * asks for permission first.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.ralnevel.doubletaptoscreenoff.R;
import com.ralnevel.doubletaptoscreenoff.receiver.AdminReceiver;
import com.ralnevel.doubletaptoscreenoff.service.DoubleTapService;
import com.ralnevel.doubletaptoscreenoff.support.AppPreferences;
import com.ralnevel.ratingdialoglib.RatingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preferences the activity uses, so a test can preset values before opening and
     * check them after clicks.
     */
    private final AppPreferences prefs = new AppPreferences(app);
    private final ComponentName admin = new ComponentName(app, AdminReceiver.class);

    @After
    public void noService() {
        // A static field outlives a test; clearing it stops one test's running service from making
        // the next test see the service as running.
        DoubleTapService.runningInstance = null;
    }

    private MainActivity open() {
        // Without overlay permission, create would launch the permission screen, and that extra
        // started activity would be picked up by later nextActivity checks.
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity openWithServiceRunning() {
        // The service is only built, not created: the activity just needs a non-null instance to
        // treat the service as running.
        DoubleTapService.runningInstance = Robolectric.buildService(DoubleTapService.class).get();
        return open();
    }

    /** A row click as a user makes it, on a usable row; idling lets ButterKnife take the next click. */
    private static void click(View row) {
        // performClick runs the handler even on a disabled view, so this assert keeps tests from
        // passing through rows a user cannot press.
        assertTrue(row.isEnabled());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextActivity() {
        // Each call pops one recorded start, so consecutive calls return consecutive launches and
        // null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private String nextService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Returns the class name of the next started service, or null when none was started.
        return started == null ? null : started.getComponent().getClassName();
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the latest shown dialog is a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openShowsVersionAndStoredSwitches() {
        prefs.setDoubleTapScreenOn(true);
        prefs.setStartOnBoot(true);
        prefs.setShowNotification(false);
        MainActivity a = open();
        // The version line is the app name, a space and the package versionName.
        assertEquals("Tap to Lock Screen 1.0", a.txtVersionName.getText().toString());
        assertTrue(a.scDoubleTapScreenOn.isChecked() && a.scStartOnBoot.isChecked());
        assertFalse(a.scShowNotification.isChecked() || a.scDoubleTapScreenOff.isChecked() || a.scDisableHasCall.isChecked());
        assertFalse(a.scToggleService.isChecked());
        // With no running service, the screen-off and screen-on rows are disabled even though
        // screen-on is stored as on.
        assertFalse(a.btnDoubleTapScreenOff.isEnabled() || a.scDoubleTapScreenOn.isEnabled());

        // The same preferences with a running service check the service switch and enable both
        // rows.
        a = openWithServiceRunning();
        assertTrue(a.scToggleService.isChecked() && a.btnDoubleTapScreenOff.isEnabled() && a.scDoubleTapScreenOn.isEnabled());
    }

    @Test
    public void overlayPermissionIsAskedUntilGranted() {
        // Built without overlay permission, so create must launch the overlay settings screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // A cancelled result while permission is still missing asks again and starts no service.
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        assertNull(nextService());
        ShadowSettings.setCanDrawOverlays(true);
        // With permission now granted, the returned result starts DoubleTapService.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(DoubleTapService.class.getName(), nextService());
    }

    @Test
    public void serviceRowAsksForAdminThenStartsAndStops() {
        MainActivity a = open();
        // No device admin yet: the first click asks for admin and leaves the service switch off.
        click(a.btnToggleService);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextActivity().getAction());
        assertFalse(a.scToggleService.isChecked());

        // Once admin is active, clicks alternate between starting and stopping the service, and
        // the screen-on row is enabled only while it runs.
        shadowOf(a.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        click(a.btnToggleService);
        assertEquals(DoubleTapService.class.getName(), nextService());
        assertTrue(a.scToggleService.isChecked() && a.btnDoubleTapScreenOn.isEnabled());
        click(a.btnToggleService);
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertFalse(a.scToggleService.isChecked() || a.btnDoubleTapScreenOn.isEnabled());
    }

    @Test
    public void screenOffRowAsksForUsageAccessWhileMissing() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_IGNORED for usage stats makes the app lack usage access, which the screen-off row
        // checks for.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity a = openWithServiceRunning();
        // Turning screen-off on stores it, starts the running service again and, because access is
        // missing, shows a dialog whose positive button opens usage access settings.
        click(a.btnDoubleTapScreenOff);
        assertTrue(prefs.isDoubleTapScreenOff() && a.scDoubleTapScreenOff.isChecked());
        assertEquals(DoubleTapService.class.getName(), nextService());
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextActivity().getAction());

        // With access granted, the next click turns the setting off, starts nothing and shows no
        // second dialog, so exactly one dialog was shown in total.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        click(a.btnDoubleTapScreenOff);
        assertFalse(prefs.isDoubleTapScreenOff());
        assertNull(nextService());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void screenOnRowWarnsUntilDontShow() {
        MainActivity a = openWithServiceRunning();
        // The first enabling shows a warning, and its negative button sets don't-show-again; the
        // later toggles, off then on again, show no further dialog.
        click(a.btnDoubleTapScreenOn);
        assertTrue(prefs.isDoubleTapScreenOn());
        click(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(prefs.isDontShowAgain());
        click(a.btnDoubleTapScreenOn);
        assertFalse(prefs.isDoubleTapScreenOn());
        click(a.btnDoubleTapScreenOn);
        assertTrue(prefs.isDoubleTapScreenOn());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void callRowNeedsPhonePermissions() {
        MainActivity a = open();
        // Without both phone permissions the click only requests READ_PHONE_STATE and
        // PROCESS_OUTGOING_CALLS, in that order, and the setting stays off.
        click(a.btnDisableHasCall);
        assertArrayEquals(new String[]{READ_PHONE_STATE, PROCESS_OUTGOING_CALLS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertFalse(prefs.isDisableWhenHasCall() || a.scDisableHasCall.isChecked());

        // Once both are granted, each click flips the stored setting and the switch together.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, PROCESS_OUTGOING_CALLS);
        click(a.btnDisableHasCall);
        assertTrue(prefs.isDisableWhenHasCall() && a.scDisableHasCall.isChecked());
        click(a.btnDisableHasCall);
        assertFalse(prefs.isDisableWhenHasCall() || a.scDisableHasCall.isChecked());
    }

    @Test
    public void notificationRowRestartsOnlyARunningService() {
        MainActivity a = openWithServiceRunning();
        // The notification is on by default, so one click turns it off; with the service running,
        // the activity stops it and starts it again so the new setting takes effect.
        click(a.btnShowNotification);
        assertFalse(prefs.isShowNotification());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(DoubleTapService.class.getName(), nextService());

        // With runningInstance cleared, the activity sees no service and only stores the choice.
        DoubleTapService.runningInstance = null;
        click(a.btnShowNotification);
        assertTrue(prefs.isShowNotification());
        assertNull(nextService());
    }

    @Test
    public void startOnBootRowStoresTheChoice() {
        MainActivity a = open();
        // Start-on-boot is only stored; the boot receiver reads it later.
        click(a.btnStartOnBoot);
        assertTrue(prefs.isStartOnBoot() && a.scStartOnBoot.isChecked());
    }

    @Test
    public void tapCountDialogPreselectsAndStores() {
        // A stored count of 2 preselects position 0, and picking position 1 stores 3, so list
        // position equals tap count minus two.
        prefs.setTapTimes(2);
        MainActivity a = open();
        click(a.btnNumberTapToLock);
        AlertDialog dialog = latestDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Picking an item stores it and closes the dialog at once, with no confirm button.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(3, prefs.getTapTimes());
        assertFalse(dialog.isShowing());
        click(a.btnNumberTapToLock);
        assertEquals(1, latestDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void uninstallGivesUpAdminFirst() {
        MainActivity a = open();
        DevicePolicyManager dpm = a.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(admin);
        // The active admin must be removed before the uninstall screen is launched, since an app
        // that is an active device admin cannot be uninstalled.
        click(a.btnUninstall);
        assertFalse(dpm.isAdminActive(admin));
        Intent uninstall = nextActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void supportSheetButtonsStartTheirIntentsAndCloseIt() {
        MainActivity a = open();
        String store = "market://details?id=" + app.getPackageName();
        // Parallel arrays: button i must start an intent with actions[i] and data[i]; share has no
        // data because its chooser wraps the real intent.
        int[] buttons = {R.id.btnFeedBack, R.id.btnRateApp, R.id.btnMoreApp, R.id.btnShareApp};
        String[] actions = {Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        String[] data = {"mailto:feedback@example.com", store, "market://search?q=pub:Ralnevel", null};
        Intent started = null;
        for (int i = 0; i < buttons.length; i++) {
            // The sheet is reopened before each button because every button closes it.
            click(a.btnSupport);
            assertTrue(a.bottomSheetDialog.isShowing());
            a.bottomSheetDialog.findViewById(buttons[i]).performClick();
            assertFalse(a.bottomSheetDialog.isShowing());
            started = nextActivity();
            assertEquals(actions[i], started.getAction());
            assertEquals(data[i], started.getDataString());
        }
        // The loop leaves the share chooser in started, and its wrapped intent carries the shared
        // text.
        Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tap to Lock Screen https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void changeLogShowsThePackagedPage() throws Exception {
        MainActivity a = open();
        click(a.btnSupport);
        a.bottomSheetDialog.findViewById(R.id.btnChangeLog).performClick();
        AlertDialog log = latestDialog();
        // The title view belongs to the appcompat alert layout, so its id comes from that
        // library's R.
        TextView title = log.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Change log", title.getText().toString());
        WebView page = log.findViewById(R.id.webViewChangeLog);
        // The web view must load the packaged asset, and the read confirms that the asset exists
        // and is not empty.
        assertEquals("file:///android_asset/change_log.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(a.getAssets().open("change_log.html").read() > 0);
    }

    @Test
    public void supportSheetLeavesNoPeekAndClosesWhenHidden() {
        MainActivity a = open();
        click(a.btnSupport);
        // Two parents up from a button is the sheet view that holds the behavior, which depends on
        // the sheet layout's nesting; BottomSheetBehavior.from needs that exact view.
        View sheet = (View) a.bottomSheetDialog.findViewById(R.id.btnFeedBack).getParent().getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
        // Expanding then collapsing must settle at zero peek height, so a collapsed sheet shows
        // nothing, and hiding must dismiss the dialog; each idle lets the state change run.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        shadowOf(Looper.getMainLooper()).idle();
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, behavior.getPeekHeight());
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.bottomSheetDialog.isShowing());
    }

    @Test
    public void backRatingAnswerOneMarksRated() {
        MainActivity a = open();
        // Back on an app not yet rated opens RatingActivity instead of leaving; answer 1 marks it
        // rated and finishes with no further launch.
        a.onBackPressed();
        Intent rating = nextActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        shadowOf(a).receiveResult(rating, Activity.RESULT_OK, new Intent().putExtra("RESULT_BUTTON_EXTRA", 1));
        assertTrue(prefs.isRatingApp() && a.isFinishing());
        assertNull(nextActivity());

        // A new activity with rated already stored finishes on back without asking again.
        MainActivity rated = open();
        rated.onBackPressed();
        assertNull(nextActivity());
        assertTrue(rated.isFinishing());
    }

    @Test
    public void backRatingAnswerTwoUninstalls() {
        MainActivity a = open();
        a.onBackPressed();
        // Answer 2 also marks the app rated, then starts uninstall.
        shadowOf(a).receiveResult(nextActivity(), Activity.RESULT_OK, new Intent().putExtra("RESULT_BUTTON_EXTRA", 2));
        assertTrue(prefs.isRatingApp() && a.isFinishing());
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, nextActivity().getAction());
    }

    @Test
    public void backWithoutNetworkJustLeavesAndNoAdLoads() {
        // A null active network means offline: no ad request starts, and back finishes without the
        // rating prompt and without marking rated.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets any posted ad load start before the check.
        assertFalse(((NativeExpressAdView) a.findViewById(R.id.adView)).isLoading());
        a.onBackPressed();
        assertNull(nextActivity());
        assertTrue(a.isFinishing() && !prefs.isRatingApp());
        // Taking the activity through pause, stop and destroy checks that these lifecycle calls
        // complete while offline.
        controller.pause().stop().destroy();
    }

    @Test
    public void bannerShowsOnceLoaded() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ShadowSettings.setCanDrawOverlays(true);
        NativeExpressAdView ad = (NativeExpressAdView) controller.setup().get().findViewById(R.id.adView);
        // The ad view starts loading on create but stays GONE until its listener's onAdLoaded
        // makes it visible.
        assertTrue(ad.isLoading());
        assertEquals(View.GONE, ad.getVisibility());
        ad.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Pause, resume, pause, stop and destroy run the activity's lifecycle hooks with a loaded
        // ad.
        controller.pause().resume().pause().stop().destroy();
    }
}
