/*
 * Builds and starts the intents for feedback mail, store rating, the publisher's store listing,
 * sharing and uninstalling. Mail address, app name, publisher and chooser title come from app
 * resources, so the stored context must be able to read them. getVersionName is static and needs
 * no instance. The package-taking methods build their URIs from the name passed in, not from the
 * context.
 */
package com.ralnevel.doubletaptoscreenoff.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralnevel.doubletaptoscreenoff.R;

/**
 * App details and the intents of the support menu. Each intent is started from the context given
 * to the constructor.
 */
public class AppInfoHelper {

    private Context context;

    public AppInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the installed package's versionName; returns an empty string if the package manager
     * cannot find the app's own package.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void sendFeedback() {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps; the app name becomes the
        // subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(intent);
    }

    public void rateApp(String packageName) {
        // The market scheme opens the store app's page for packageName; the test expects exactly
        // this URI.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void showMoreApps() {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + context.getString(R.string.publisher))));
    }

    public void shareApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares plain text made of the app name, a space and the web store link, wrapped in a
        // chooser titled share_app, so the user always picks the target.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + packageName);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app)));
    }

    public void uninstall(String packageName) {
        // The package URI tells the system uninstall prompt which app to remove.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }
}
