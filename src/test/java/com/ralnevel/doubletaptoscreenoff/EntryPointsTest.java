/*
 * Robolectric tests for the boot receiver, the device admin receiver's toasts and
 * LockScreenAssistActivity's lock-or-ask flow. Each test sends a broadcast or builds the activity,
 * drains the main looper so receivers run, then reads what the shadows recorded: started services,
 * the latest toast, started activities and keyguard state. Admin status is faked through the
 * DevicePolicyManager shadow, and a locked keyguard is taken as proof that a lock was made.
 */
package com.ralnevel.doubletaptoscreenoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ralnevel.doubletaptoscreenoff.activity.LockScreenAssistActivity;
import com.ralnevel.doubletaptoscreenoff.receiver.AdminReceiver;
import com.ralnevel.doubletaptoscreenoff.service.DoubleTapService;
import com.ralnevel.doubletaptoscreenoff.support.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The parts that the system starts: boot, device admin and the lock assist screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Device admin broadcasts only reach AdminReceiver with an explicit component, and the
     * add-admin request must carry this same component.
     */
    private final ComponentName admin = new ComponentName(app, AdminReceiver.class);

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling runs the receivers before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean locked() {
        // Locking through DevicePolicyManager shows up here as the keyguard reporting locked.
        return app.getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    @Test
    public void bootStartsServiceOnlyWhenSet() {
        // In a fresh test the start-on-boot preference is off, so boot must start nothing;
        // getNextStartedService is null when no start was recorded.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        new AppPreferences(app).setStartOnBoot(true);
        // The second boot broadcast, after the preference is stored, must start DoubleTapService.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DoubleTapService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void adminReceiverToastsOnEnableAndDisable() {
        broadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        assertEquals("Tap to Lock Screen activated administrator", ShadowToast.getTextOfLatestToast());
        broadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        assertEquals("Tap to Lock Screen deactivated administrator", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockAssistLocksWithAdmin() {
        // With the admin already active, the activity can lock at once and finish without asking.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        Activity assist = Robolectric.buildActivity(LockScreenAssistActivity.class).setup().get();
        assertTrue(locked() && assist.isFinishing());
    }

    @Test
    public void lockAssistAsksForAdminAndLocksOnOk() {
        // No admin is active, so creating the activity must launch the system add-admin screen
        // naming AdminReceiver and must neither lock nor finish yet.
        Activity assist = Robolectric.buildActivity(LockScreenAssistActivity.class).setup().get();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(locked() || assist.isFinishing());
        // The admin is made active before the OK result arrives, as the system would after the
        // user accepts, so the activity can lock and finish.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(assist).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(locked() && assist.isFinishing());
    }

    @Test
    public void lockAssistToastsOnRefusal() {
        Activity assist = Robolectric.buildActivity(LockScreenAssistActivity.class).setup().get();
        // A cancelled add-admin result must show the toast, leave the keyguard unlocked and still
        // finish the activity.
        shadowOf(assist).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("You must activate administrator policy for app", ShadowToast.getTextOfLatestToast());
        assertTrue(!locked() && assist.isFinishing());
    }
}
