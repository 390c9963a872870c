/*
 * Click listener for the double-tap screen-off row, whose debouncing base class drops rapid repeat
 * clicks.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DoubleTapOffClickListener extends DebouncingOnClickListener {
  final MainActivity$$ViewBinder binder;

  final MainActivity activity;

  DoubleTapOffClickListener(MainActivity$$ViewBinder binder, MainActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  /**
   * Passes the view to onClick, which picks its branch by view id.
   */
  @Override
  public void doClick(View view) {
    activity.onClick(view);
  }
}
