/*
 * Reacts to state changes of the bottom sheet shown in MainActivity's support dialog.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
  final MainActivity activity;

  final BottomSheetBehavior behavior;

  BottomSheetCallback(MainActivity activity, BottomSheetBehavior behavior) {
    this.activity = activity;
    this.behavior = behavior;
  }

  @Override
  public void onStateChanged(View view, int newState) {
    // Collapsing sets the peek height to zero, so a collapsed sheet shows no strip, and hiding
    // dismisses the dialog that holds the sheet.
    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
      behavior.setPeekHeight(0);
    } else if(newState == BottomSheetBehavior.STATE_HIDDEN) {
      activity.bottomSheetDialog.dismiss();
    }
  }

  @Override
  public void onSlide(View view, float slideOffset) {
  }
}
