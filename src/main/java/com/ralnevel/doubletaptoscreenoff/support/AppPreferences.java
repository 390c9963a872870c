/*
 * Wraps a private shared-preferences file of settings: tap count, double-tap screen on and off
 * switches, start on boot, notification, rating prompt flags and disabling during calls. Each
 * setter writes one key through the single editor made in the constructor and applies it at once.
 * Each getter reads the same key with its own default. Every flag defaults to false except
 * show-notification, which defaults to true, and the tap count defaults to 3.
 */
package com.ralnevel.doubletaptoscreenoff.support;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * One editor is shared by all setters, and apply updates memory at once and writes to disk in
     * the background.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences("tap_tap_lock_screen", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * The value is stored as given, with no range check, so zero or negative counts are kept.
     */
    public void setTapTimes(int tapTimes) {
        editor.putInt("TAP_TIMES", tapTimes);
        editor.apply();
    }

    public void setDoubleTapScreenOn(boolean value) {
        editor.putBoolean("DOUBLE_TAP_SCREEN_ON", value);
        editor.apply();
    }

    public boolean isDoubleTapScreenOn() {
        return prefs.getBoolean("DOUBLE_TAP_SCREEN_ON", false);
    }

    public void setDoubleTapScreenOff(boolean value) {
        editor.putBoolean("DOUBLE_TAP_SCREEN_OFF", value);
        editor.apply();
    }

    public boolean isDoubleTapScreenOff() {
        return prefs.getBoolean("DOUBLE_TAP_SCREEN_OFF", false);
    }

    public void setStartOnBoot(boolean value) {
        editor.putBoolean("START_ON_BOOT", value);
        editor.apply();
    }

    public boolean isStartOnBoot() {
        return prefs.getBoolean("START_ON_BOOT", false);
    }

    public void setShowNotification(boolean value) {
        editor.putBoolean("SHOW_NOTIFICATION", value);
        editor.apply();
    }

    /**
     * Defaults to true, unlike every other flag here, so notifications show until turned off.
     */
    public boolean isShowNotification() {
        return prefs.getBoolean("SHOW_NOTIFICATION", true);
    }

    /**
     * Returns 3 when the tap count has never been set.
     */
    public int getTapTimes() {
        return prefs.getInt("TAP_TIMES", 3);
    }

    public void setRatingApp(boolean value) {
        editor.putBoolean("RATING_APP", value);
        editor.apply();
    }

    public void setDontShowAgain(boolean value) {
        editor.putBoolean("DONT_SHOW_AGAIN", value);
        editor.apply();
    }

    public boolean isRatingApp() {
        return prefs.getBoolean("RATING_APP", false);
    }

    public void setDisableWhenHasCall(boolean value) {
        editor.putBoolean("DISABLE_WHEN_HAS_CALL", value);
        editor.apply();
    }

    public boolean isDontShowAgain() {
        return prefs.getBoolean("DONT_SHOW_AGAIN", false);
    }

    public boolean isDisableWhenHasCall() {
        return prefs.getBoolean("DISABLE_WHEN_HAS_CALL", false);
    }

}
