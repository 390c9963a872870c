/*
 * Routes a click on one of the main activity's menu buttons to its action by comparing the clicked
 * view's id with each button's id. It then dismisses the activity's bottom sheet if there is one.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

    final MainActivity activity;

    MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids are read from the activity's button fields on every click, so those fields must
        // already be set when a click arrives.
        if (id == activity.feedbackButton.getId()) {
            activity.appInfoHelper.sendFeedback();
        } else if (id == activity.changeLogButton.getId()) {
            activity.showAssetDialog("change_log.html");
        } else if (id == activity.rateAppButton.getId()) {

            activity.appInfoHelper.rateApp(activity.getPackageName());

        } else if (id == activity.moreAppButton.getId()) {

            activity.appInfoHelper.showMoreApps();

        } else if (id == activity.shareAppButton.getId()) {

            activity.appInfoHelper.shareApp(activity.getPackageName());

        }
        // Runs after every branch, including a click whose id matches no button.
        if (activity.bottomSheetDialog != null) activity.bottomSheetDialog.dismiss();
    }
}
