/*
 * Settings screen for double-tap screen off and on. It binds its rows and switches through
 * MainActivity$$ViewBinder and fills the switches from AppPreferences and from whether
 * DoubleTapService has a running instance. The nine row clicks all go through onClick, where a
 * click flips a switch, writes the matching preference and may start, stop or restart
 * DoubleTapService, after asking for device-admin, usage-access or phone permissions where needed.
 * Overlay permission is requested at creation. A back press can open a rating screen, and any
 * result from that screen finishes the activity. An ad banner, when one was created, follows the
 * pause, resume and destroy callbacks.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnevel.doubletaptoscreenoff.R;
import com.ralnevel.doubletaptoscreenoff.service.DoubleTapService;
import com.ralnevel.doubletaptoscreenoff.support.AdBannerHelper;
import com.ralnevel.doubletaptoscreenoff.support.AppInfoHelper;
import com.ralnevel.doubletaptoscreenoff.support.AppPreferences;
import com.ralnevel.doubletaptoscreenoff.support.DeviceAdminHelper;
import com.ralnevel.doubletaptoscreenoff.support.UsageAccessHelper;
import com.ralnevel.ratingdialoglib.RatingActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; each of these fields is null before that and again
     * after the binder's unbind.
     */
    @Bind(R.id.txtVersionName)
    TextView txtVersionName;
    @Bind(R.id.btnToggleService)
    LinearLayout btnToggleService;
    @Bind(R.id.scToggleService)
    SwitchCompat scToggleService;
    @Bind(R.id.btnDoubleTapScreenOff)
    LinearLayout btnDoubleTapScreenOff;
    @Bind(R.id.scDoubleTapScreenOff)
    SwitchCompat scDoubleTapScreenOff;
    @Bind(R.id.btnDoubleTapScreenOn)
    LinearLayout btnDoubleTapScreenOn;
    @Bind(R.id.scDoubleTapScreenOn)
    SwitchCompat scDoubleTapScreenOn;
    @Bind(R.id.btnShowNotification)
    LinearLayout btnShowNotification;
    @Bind(R.id.scShowNotification)
    SwitchCompat scShowNotification;
    @Bind(R.id.btnDisableHasCall)
    LinearLayout btnDisableHasCall;
    @Bind(R.id.scDisableHasCall)
    SwitchCompat scDisableHasCall;
    @Bind(R.id.btnStartOnBoot)
    LinearLayout btnStartOnBoot;
    @Bind(R.id.scStartOnBoot)
    SwitchCompat scStartOnBoot;
    @Bind(R.id.btnNumberTapToLock)
    LinearLayout btnNumberTapToLock;
    @Bind(R.id.btnUninstall)
    LinearLayout btnUninstall;
    @Bind(R.id.btnSupport)
    LinearLayout btnSupport;
    /**
     * Created in onCreate and read by onClick, onActivityResult and onBackPressed.
     */
    AppPreferences prefs;
    /**
     * Created lazily on the first onClick; onActivityResult builds its own local instance instead.
     */
    AppInfoHelper appInfoHelper;
    /**
     * Package-visible so BottomSheetCallback can dismiss it; created on the first showBottomSheet
     * call and reused after that.
     */
    BottomSheetDialog bottomSheetDialog;
    private DeviceAdminHelper deviceAdminHelper;
    /**
     * A single listener shared by the five bottom-sheet buttons, which are attached to it again
     * each time the sheet is shown.
     */
    private View.OnClickListener clickListener = new MenuClickListener(this);

    /**
     * Request codes matched in onActivityResult. requestDeviceAdmin uses 1, which matches neither,
     * so the admin prompt's result leads to no action there.
     */
    private final int overlayRequestCode = 10;
    private final int ratingRequestCode = 9;

    /**
     * Reassigned from a freshly inflated sheet on each showBottomSheet call.
     */
    LinearLayout feedbackButton;
    LinearLayout changeLogButton;

    LinearLayout rateAppButton;
    LinearLayout moreAppButton;
    LinearLayout shareAppButton;

    /**
     * Stays null when no network was available in onCreate, which is why each lifecycle method
     * checks it first.
     */
    private AdBannerHelper adManager;

    /**
     * Sets the enabled state on the view and then, depth first, on every descendant, so a row and
     * everything inside it change together.
     */
    private void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                setEnabledRecursive(g.getChildAt(i), enabled);
            }
        }
    }

    private void loadAsset(WebView webView, String file) {
        String customHtml = "file:///android_asset/" + file;
        webView.loadUrl(customHtml);
    }

    /**
     * Shows the given asset in a WebView inside a dialog. Only the exact name change_log.html gets
     * the change-log title; any other name gets the user-guide title. The OK button has no
     * listener, so it only closes the dialog.
     */
    void showAssetDialog(String file) {
        Resources res = getResources();
        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.change_log_layout, null);
        WebView wv = (WebView) dialogView.findViewById(R.id.webViewChangeLog);
        loadAsset(wv, file);

        if (file.equals("change_log.html")) {
            dialog.setTitle(res.getString(R.string.change_log));
        } else {
            dialog.setTitle(res.getString(R.string.user_guide));
        }
        dialog.setPositiveButton(res.getString(R.string.ok), null)
                .setView(dialogView);
        dialog.show();

    }

    /**
     * Only the screen-off and screen-on rows follow the service state; the other rows stay
     * enabled.
     */
    private void setDoubleTapEnabled(boolean enabled) {
        setEnabledRecursive(btnDoubleTapScreenOn, enabled);
        setEnabledRecursive(btnDoubleTapScreenOff, enabled);
    }

    /**
     * Opens the system prompt that asks the user to activate this app's device-admin component,
     * showing the explanation text.
     */
    private void requestDeviceAdmin(int requestCode) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminHelper.getAdminComponent());
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Use administrator for application to can screen off");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Dispatches by comparing the clicked view's id with the bound rows' ids. Each branch reads
     * its switch before changing it, so newValue is the state the user is asking for.
     */
    @OnClick({R.id.btnToggleService,
            R.id.btnDoubleTapScreenOff,
            R.id.btnDoubleTapScreenOn,
            R.id.btnStartOnBoot,
            R.id.btnShowNotification,
            R.id.btnDisableHasCall,
            R.id.btnNumberTapToLock,
            R.id.btnUninstall,
            R.id.btnSupport})
    public void onClick(View view) {
        if (appInfoHelper == null) {
            appInfoHelper = new AppInfoHelper(this);
        }
        int id = view.getId();
        // Without an active device admin, the click only opens the admin prompt and the switch
        // stays as it is. Once admin is active, an unchecked switch gives newValue true: the
        // service starts and the double-tap rows are enabled before the switch is checked.
        if (id == btnToggleService.getId()) {
            if (!deviceAdminHelper.isAdminActive()) {
                requestDeviceAdmin(1);
            } else {
                Intent intent = new Intent(this, DoubleTapService.class);
                boolean newValue = !scToggleService.isChecked();
                if (newValue) {
                    startService(intent);
                    setDoubleTapEnabled(true);
                } else {
                    stopService(intent);
                    setDoubleTapEnabled(false);
                }

                // This switch is not written to preferences; onCreate derives it from
                // DoubleTapService.runningInstance.
                scToggleService.setChecked(newValue);
            }


        } else if (id == btnDoubleTapScreenOff.getId()) {
            // The usage-access dialog, if shown, does not hold up the click: the preference and
            // switch flip in the same call whether or not access is granted.
            requestUsageAccess();
            boolean newValue = !scDoubleTapScreenOff.isChecked();

            prefs.setDoubleTapScreenOff(newValue);
            scDoubleTapScreenOff.setChecked(newValue);
            // Turning this option on starts the service; turning it off leaves a running service
            // alone.
            if (newValue) {
                startService(new Intent(this, DoubleTapService.class));
            }

        } else if (id == btnDoubleTapScreenOn.getId()) {
            boolean newValue = !scDoubleTapScreenOn.isChecked();
            scDoubleTapScreenOn.setChecked(newValue);
            // The switch is set first and then read back, so the stored preference equals
            // newValue.
            prefs.setDoubleTapScreenOn(scDoubleTapScreenOn.isChecked());
            // The warning appears only when enabling, and not once the user has chosen not to see
            // it again.
            if (newValue && !prefs.isDontShowAgain()) {
                showWarningDialog();
            }
        } else if (id == btnDisableHasCall.getId()) {
            boolean newValue = !scDisableHasCall.isChecked();
            // Enabling needs both READ_PHONE_STATE and PROCESS_OUTGOING_CALLS. If either is
            // missing, both are requested and the switch and preference stay off, so a later click
            // with both granted is what turns the option on.
            if (newValue) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS}, 1);
                } else {
                    prefs.setDisableWhenHasCall(true);
                    scDisableHasCall.setChecked(true);
                }
            } else {
                // Disabling needs no permission check.
                prefs.setDisableWhenHasCall(false);
                scDisableHasCall.setChecked(false);
            }
        } else if (id == btnShowNotification.getId()) {
            boolean newValue = !scShowNotification.isChecked();

            scShowNotification.setChecked(newValue);
            prefs.setShowNotification(scShowNotification.isChecked());
            // A running service is stopped and started again after the new preference is written;
            // when no instance is running, nothing is started.
            if (DoubleTapService.runningInstance != null) {
                Intent intent = new Intent(this, DoubleTapService.class);
                stopService(intent);
                startService(intent);
            }
        } else if (id == btnStartOnBoot.getId()) {
            boolean newValue = !scStartOnBoot.isChecked();
            scStartOnBoot.setChecked(newValue);
            prefs.setStartOnBoot(scStartOnBoot.isChecked());
        } else if (id == btnNumberTapToLock.getId()) {
            showTapTimesDialog();
        } else if (id == btnUninstall.getId()) {
            uninstallApp();
        } else if (id == btnSupport.getId()) {
            showBottomSheet();
        }
    }

    /**
     * Order matters here. ButterKnife.bind must run before any bound field is used, and prefs and
     * deviceAdminHelper must exist before the switches are filled or any row is clicked. The
     * overlay request only launches a settings screen, so creation continues beneath it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestOverlayPermission();
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        prefs = new AppPreferences(this);
        deviceAdminHelper = new DeviceAdminHelper(this);

        showVersionName();

        updateServiceToggle();
        scDoubleTapScreenOff.setChecked(prefs.isDoubleTapScreenOff());
        scDoubleTapScreenOn.setChecked(prefs.isDoubleTapScreenOn());
        scStartOnBoot.setChecked(prefs.isStartOnBoot());
        scShowNotification.setChecked(prefs.isShowNotification());
        scDisableHasCall.setChecked(prefs.isDisableWhenHasCall());
        // The banner is created only when a network is reachable at this point; otherwise
        // adManager stays null for the life of the activity.
        if (AdBannerHelper.isNetworkAvailable(this)) {
            adManager = new AdBannerHelper(this);
            adManager.loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad view is torn down before the activity itself.
        if (adManager != null) {
            adManager.getAdView().destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The ad view is paused before super.onPause and, below, resumed after super.onResume.
        if (adManager != null) {
            adManager.getAdView().pause();
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.getAdView().resume();
        }

    }

    /**
     * Inflates a new sheet view on every call and sets it into the reused dialog, so the five
     * buttons and the behavior callback are attached anew each time.
     */
    private void showBottomSheet() {

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
        feedbackButton = (LinearLayout) view.findViewById(R.id.btnFeedBack);
        changeLogButton = (LinearLayout) view.findViewById(R.id.btnChangeLog);
        rateAppButton = (LinearLayout) view.findViewById(R.id.btnRateApp);
        moreAppButton = (LinearLayout) view.findViewById(R.id.btnMoreApp);
        shareAppButton = (LinearLayout) view.findViewById(R.id.btnShareApp);

        feedbackButton.setOnClickListener(clickListener);
        changeLogButton.setOnClickListener(clickListener);
        rateAppButton.setOnClickListener(clickListener);
        moreAppButton.setOnClickListener(clickListener);
        shareAppButton.setOnClickListener(clickListener);

        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(this);
        }
        bottomSheetDialog.setContentView(view);

        // The behavior is looked up on the view's parent, which exists only after setContentView
        // has placed the view in the dialog, so these two steps cannot swap.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setBottomSheetCallback(new BottomSheetCallback(this, mBehavior));

        bottomSheetDialog.show();
    }

    /**
     * Joins the app name and version with one space, e.g. name X and version 1.0 give "X 1.0".
     */
    private void showVersionName() {
        txtVersionName.setText(this.getResources().getString(R.string.app_name)
                .concat(" " + AppInfoHelper.getVersionName(this)));
    }

    /**
     * The service counts as running when its static runningInstance is non-null; the switch and
     * the double-tap rows follow that.
     */
    private void updateServiceToggle() {
        boolean isRunning = DoubleTapService.runningInstance != null;
        scToggleService.setChecked(isRunning);
        setDoubleTapEnabled(isRunning);
    }

    /**
     * Preselects the first choice when the stored count is 2 and the second for any other value,
     * e.g. 3 gives index 1. The chosen item goes to ModeDialogListener.
     */
    private void showTapTimesDialog() {
        int times = prefs.getTapTimes();
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(this);
        Resources res = getResources();
        ad.setTitle(getResources().getString(R.string.number_click_to_screen_off))
                .setNegativeButton(res.getString(R.string.cancel), null)
                .setSingleChoiceItems(res.getStringArray(R.array.tap_times_array), times == 2 ? 0 : 1, new ModeDialogListener(this)).show();
    }

    /**
     * An active device admin is removed first, because Android will not uninstall an app whose
     * admin is active. The system uninstall screen is then opened for this package. A new local
     * helper is used here instead of the field.
     */
    private void uninstallApp() {

        DeviceAdminHelper deviceAdminHelper = new DeviceAdminHelper(this);
        if (deviceAdminHelper.isAdminActive()) {
            deviceAdminHelper.getDevicePolicyManager()
                    .removeActiveAdmin(deviceAdminHelper.getAdminComponent());
        }
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);

    }

    /**
     * Only on Lollipop or later, and only when usage access is missing, offers a dialog whose OK
     * goes to UsageAccessDialogListener; otherwise it does nothing.
     */
    private void requestUsageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !UsageAccessHelper.hasUsageAccess(this.getApplicationContext())) {
            Resources res = getResources();
            AlertDialog.Builder ad;
            ad = new AlertDialog.Builder(this);
            ad.setTitle(res.getString(R.string.set_permission));
            ad.setMessage(getText(R.string.set_permission_message))
                    .setPositiveButton(res.getString(R.string.ok), new UsageAccessDialogListener(this))
                    .setNegativeButton(res.getString(R.string.cancel), null);
            ad.show();
        }
    }

    /**
     * OK only closes the dialog; the second button goes to DontShowAgainDialogListener.
     */
    private void showWarningDialog() {
        Resources res = getResources();
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(this);
        ad.setTitle(res.getString(R.string.warning))
                .setMessage(getText(R.string.warning_messenger))
                .setPositiveButton(res.getString(R.string.ok), null)
                .setNegativeButton(res.getString(R.string.dont_show), new DontShowAgainDialogListener(this)).show();
    }

    /**
     * On Marshmallow or later, when drawing over other apps is not allowed, opens the system
     * overlay settings page for this package with overlayRequestCode.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), overlayRequestCode);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from overlay settings, the service starts if permission is granted; otherwise
        // the page opens again, so the user is asked until they grant it.
        if (requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startService(new Intent(getApplicationContext(), DoubleTapService.class));
                } else {
                    requestOverlayPermission();
                }
            }
        } else if (requestCode == ratingRequestCode) {
            // Only an OK result with data is read. Extra 1 marks the app rated, and 2 marks it
            // rated and starts an uninstall. Any other value, a missing extra (read as 0) or a
            // non-OK result changes nothing.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int extra = data.getIntExtra("RESULT_BUTTON_EXTRA", 0);
                    if (extra == 1)
                        prefs.setRatingApp(true);
                    else if (extra == 2) {
                        prefs.setRatingApp(true);
                        AppInfoHelper appInfoHelper = new AppInfoHelper(this);
                        appInfoHelper.uninstall(getPackageName());
                    }
                }

            }
            // The activity finishes after every rating result, since the rating screen was opened
            // in place of the back press.
            finish();
        }
    }

    /**
     * Until the app is marked rated, and while a network is reachable, a back press opens the
     * rating screen instead of leaving, and onActivityResult then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!prefs.isRatingApp()) {
            if (AdBannerHelper.isNetworkAvailable(this)) {
                startActivityForResult(RatingActivity.createIntent(this, R.mipmap.ic_launcher,
                        getResources().getString(R.string.app_name)), ratingRequestCode);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
