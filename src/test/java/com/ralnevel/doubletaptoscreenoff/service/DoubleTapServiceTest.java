/*
 * Robolectric tests for DoubleTapService. Each test starts the service, fakes the foreground app
 * through usage stats and the home app through the package manager, fires taps at the service's
 * touch sensor view, and checks whether the device locked. The fields touchSensorView and
 * blackScreenView are read by reflection to see whether each overlay is attached to a window.
 * Broadcasts and telephony changes are delivered by idling the main looper, and runningInstance is
 * cleared after each test.
 */
package com.ralnevel.doubletaptoscreenoff.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralnevel.doubletaptoscreenoff.activity.LockScreenAssistActivity;
import com.ralnevel.doubletaptoscreenoff.receiver.AdminReceiver;
import com.ralnevel.doubletaptoscreenoff.support.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoubleTapServiceTest {
    /**
     * HOME is registered as the launcher in setUp; OTHER is an app that is not exempt.
     */
    private static final String HOME = "com.example.home";
    private static final String OTHER = "com.example.other";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    private ServiceController<DoubleTapService> controller;
    private DoubleTapService service;
    /**
     * Each front() call uses a larger lastTimeUsed, which makes its entry the newest usage record.
     */
    private long lastUsed = System.currentTimeMillis();

    @Before
    public void setUp() {
        installLauncher(HOME);
        // Every test starts with screen-off on and a count of two taps unless it changes these
        // before start.
        prefs.setDoubleTapScreenOff(true);
        prefs.setTapTimes(2);
    }

    @After
    public void noService() {
        DoubleTapService.runningInstance = null;
    }

    private void installLauncher(String pkg) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = pkg;
        home.activityInfo.name = pkg + ".Home";
        // The service finds launchers by resolving this HOME intent, so adding a resolve result
        // makes the package count as a launcher.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** Started as the app starts it; with device admin unless asked otherwise. */
    private void start(boolean admin) {
        // startCommand(0, 1) gives start id 1, as a first start does.
        controller = Robolectric.buildService(DoubleTapService.class, new Intent(app, DoubleTapService.class))
                .create().startCommand(0, 1);
        service = controller.get();
        // Admin is made active after start; tests that start without it see the service fall back
        // to the assist activity at lock time.
        if (admin) {
            shadowOf(service.getSystemService(DevicePolicyManager.class))
                    .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        }
    }

    /** The app that usage stats report as last used. */
    private void front(String pkg) {
        long now = System.currentTimeMillis();
        // A usage entry ending now with a fresh lastTimeUsed; the tests rely on the newest
        // lastTimeUsed deciding the foreground app.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(++lastUsed).build());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle(0);
    }

    /**
     * A run of outside taps on the sensor, then the double-tap timeout on the looper's clock and on
     * the wall clock that TapDetector reads, so the next run starts apart.
     */
    private void tap(int times) throws InterruptedException {
        View sensor = sensor();
        for (int i = 0; i < times; i++) {
            // Each tap is an ACTION_OUTSIDE event at time zero, dispatched straight to the sensor
            // view.
            sensor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        }
        idle(ViewConfiguration.getDoubleTapTimeout());
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout());
    }

    private View sensor() {
        return ReflectionHelpers.getField(service, "touchSensorView");
    }

    private View blackScreen() {
        return ReflectionHelpers.getField(service, "blackScreenView");
    }

    /** Whether the device was locked since the last call. */
    private boolean locked() {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        boolean locked = keyguard.isKeyguardLocked();
        // Without this reset one lock would stay visible to every later check, and a negative
        // after a positive could not be tested.
        shadowOf(keyguard).setKeyguardLocked(false);
        return locked;
    }

    private void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Two down-up pairs 60 ms apart at (10, 10), well inside the double-tap timeout, make
            // one double tap on the view.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 10, 10, 0));
        }
    }

    @Test
    public void startRegistersReceiversAddsSensorAndNotifies() {
        start(true);
        // The package-added intent needs a package URI to match a receiver filter that declares a
        // data scheme.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("MONITOR_DOUBLE_TAP")));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))));
        // A window token means the sensor view was added to the window manager.
        assertNotNull(sensor().getWindowToken());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The notification's first action shows the running state and offers pausing.
        assertEquals("Running (tap to pause)", shown.actions[0].title.toString());
        assertEquals(service, DoubleTapService.runningInstance);
    }

    @Test
    public void startWithoutSettingsAddsNoSensorNorNotification() {
        // With screen-off and the notification both off, the service adds no sensor window and
        // posts no foreground notification.
        prefs.setDoubleTapScreenOff(false);
        prefs.setShowNotification(false);
        start(true);
        assertNull(sensor().getWindowToken());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void twoTapsLockOnlyOverExemptApps() throws Exception {
        start(true);
        front(HOME);
        // One tap falls short of the count of two; two taps over HOME lock, over OTHER they do
        // not, and system UI counts as exempt like the launcher.
        tap(1);
        assertFalse(locked());
        tap(2);
        assertTrue(locked());
        front(OTHER);
        tap(2);
        assertFalse(locked());
        front("com.android.systemui");
        tap(2);
        assertTrue(locked());
    }

    @Test
    public void threeTapsWhenSetAndAssistWithoutAdmin() throws Exception {
        // With three taps set and no admin, two taps start nothing, and three start
        // LockScreenAssistActivity instead of locking.
        prefs.setTapTimes(3);
        start(false);
        front(HOME);
        tap(2);
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(3);
        Intent assist = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenAssistActivity.class.getName(), assist.getComponent().getClassName());
        assertFalse(locked());
    }

    @Test
    public void blackScreenAfterLockGoesOnDoubleTap() throws Exception {
        prefs.setDoubleTapScreenOn(true);
        start(true);
        front(HOME);
        // With screen-on set, a lock also shows the black overlay, and sensor taps do not lock
        // again while it shows; after a double tap on the overlay it is still attached at 599 ms
        // and gone at 600 ms, and taps lock again.
        tap(2);
        assertTrue(locked());
        assertNotNull(blackScreen().getWindowToken());
        tap(2);
        assertFalse(locked());
        doubleTap(blackScreen());
        idle(599);
        assertNotNull(blackScreen().getWindowToken());
        idle(1);
        assertNull(blackScreen().getWindowToken());
        tap(2);
        assertTrue(locked());
    }

    @Test
    public void notificationActionPausesAndResumes() throws Exception {
        start(true);
        // Started again while running, as the screen-off row does.
        controller.startCommand(0, 2);
        front(HOME);
        // Sending the action's pending intent pauses: the title changes and taps stop locking;
        // sending the paused notification's action resumes.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        idle(0);
        Notification paused = shadowOf(service).getLastForegroundNotification();
        assertEquals("Paused (tap to resume)", paused.actions[0].title.toString());
        tap(2);
        assertFalse(locked());
        paused.actions[0].actionIntent.send();
        idle(0);
        assertEquals("Running (tap to pause)", shadowOf(service).getLastForegroundNotification().actions[0].title.toString());
        tap(2);
        assertTrue(locked());
    }

    @Test
    public void ringingCallClearsOverlayAndBlocksUntilIdle() throws Exception {
        prefs.setDoubleTapScreenOn(true);
        start(true);
        front(HOME);
        tap(2);
        assertTrue(locked());
        TelephonyManager telephony = service.getSystemService(TelephonyManager.class);
        // Setting the shadow call state reaches the service's phone state listener on idle;
        // ringing removes the overlay and blocks locking until the state goes back to idle.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        assertNull(blackScreen().getWindowToken());
        tap(2);
        assertFalse(locked());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        tap(2);
        assertTrue(locked());
    }

    @Test
    public void outgoingCallBlocksOnlyWhenSet() throws Exception {
        start(true);
        front(HOME);
        // The first broadcast arrives with the disable-on-call preference off and changes nothing;
        // after the preference is stored, the same broadcast blocks locking.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        tap(2);
        assertTrue(locked());
        prefs.setDisableWhenHasCall(true);
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        tap(2);
        assertFalse(locked());
    }

    @Test
    public void newLauncherCountsAtOnce() throws Exception {
        start(true);
        // An unknown app is not exempt until it resolves as a home activity and a package-added
        // broadcast arrives, after which the service counts it at once.
        front("com.example.newhome");
        tap(2);
        assertFalse(locked());
        installLauncher("com.example.newhome");
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newhome")));
        tap(2);
        assertTrue(locked());
    }

    @Test
    public void keyguardBypassesAppCheckUntilUnlock() throws Exception {
        start(true);
        front(OTHER);
        // Screen off makes taps lock even over OTHER, user present restores the app check, and
        // screen on bypasses it again.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        tap(2);
        assertTrue(locked());
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        tap(2);
        assertFalse(locked());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        tap(2);
        assertTrue(locked());
    }

    @Test
    public void stopRemovesReceiversAndOverlays() throws Exception {
        prefs.setDoubleTapScreenOn(true);
        start(true);
        front(HOME);
        tap(2);
        View sensor = sensor();
        View black = blackScreen();
        // Started again while running, as the screen-off row does.
        controller.startCommand(0, 2);
        // Destroying after a second start must clear runningInstance, detach both overlays and
        // unregister the receivers.
        controller.destroy();
        assertNull(DoubleTapService.runningInstance);
        assertNull(sensor.getWindowToken());
        assertNull(black.getWindowToken());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("MONITOR_DOUBLE_TAP")));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)));
    }
}
