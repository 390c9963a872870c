/*
 * Click listener for the start-on-boot row, whose debouncing base class drops rapid repeat clicks.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class StartOnBootClickListener extends DebouncingOnClickListener {
  final MainActivity$$ViewBinder binder;

  final MainActivity activity;

  StartOnBootClickListener(MainActivity$$ViewBinder binder, MainActivity activity) {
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
