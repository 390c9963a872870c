/*
 * Connects MainActivity's layout to its fields. bind looks up each id, casts the view to the
 * field's type, stores it, and attaches one forwarding click listener to each of the nine
 * clickable rows. unbind clears the same sixteen fields. Every listener holds this binder and the
 * activity and calls MainActivity.onClick, which tells the rows apart by id. bind must run before
 * the activity reads any bound field, and the fields are null again after unbind.
 */
package com.ralnevel.doubletaptoscreenoff.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnevel.doubletaptoscreenoff.R;

/**
 * Implements ButterKnife's ViewBinder contract for MainActivity, so that
 * ButterKnife.bind(activity) can fill the annotated fields.
 */
public class MainActivity$$ViewBinder implements ButterKnife.ViewBinder<MainActivity> {
  /**
   * A required lookup fails with the quoted field description if the id is absent from source, and
   * a cast fails if the view does not match the field's type. A layout mismatch therefore shows up
   * at bind time, not later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final MainActivity target, Object source) {
    // The one local is reused for each clickable row, so the same view that is found is both
    // stored and given its listener.
    View view;
    // The text view and the switches are stored without listeners; a click on a row reaches
    // onClick through the row view, not through its switch.
    target.txtVersionName = finder.castView(finder.findRequiredView(source, R.id.txtVersionName, "field 'txtVersionName'"), R.id.txtVersionName, "field 'txtVersionName'");
    view = finder.findRequiredView(source, R.id.btnToggleService, "field 'btnToggleService'");
    target.btnToggleService = finder.castView(view, R.id.btnToggleService, "field 'btnToggleService'");
    view.setOnClickListener(new ToggleServiceClickListener(this, target));
    target.scToggleService = finder.castView(finder.findRequiredView(source, R.id.scToggleService, "field 'scToggleService'"), R.id.scToggleService, "field 'scToggleService'");
    view = finder.findRequiredView(source, R.id.btnDoubleTapScreenOff, "field 'btnDoubleTapScreenOff'");
    target.btnDoubleTapScreenOff = finder.castView(view, R.id.btnDoubleTapScreenOff, "field 'btnDoubleTapScreenOff'");
    view.setOnClickListener(new DoubleTapOffClickListener(this, target));
    target.scDoubleTapScreenOff = finder.castView(finder.findRequiredView(source, R.id.scDoubleTapScreenOff, "field 'scDoubleTapScreenOff'"), R.id.scDoubleTapScreenOff, "field 'scDoubleTapScreenOff'");
    view = finder.findRequiredView(source, R.id.btnDoubleTapScreenOn, "field 'btnDoubleTapScreenOn'");
    target.btnDoubleTapScreenOn = finder.castView(view, R.id.btnDoubleTapScreenOn, "field 'btnDoubleTapScreenOn'");
    view.setOnClickListener(new DoubleTapOnClickListener(this, target));
    target.scDoubleTapScreenOn = finder.castView(finder.findRequiredView(source, R.id.scDoubleTapScreenOn, "field 'scDoubleTapScreenOn'"), R.id.scDoubleTapScreenOn, "field 'scDoubleTapScreenOn'");
    view = finder.findRequiredView(source, R.id.btnShowNotification, "field 'btnShowNotification'");
    target.btnShowNotification = finder.castView(view, R.id.btnShowNotification, "field 'btnShowNotification'");
    view.setOnClickListener(new ShowNotificationClickListener(this, target));
    target.scShowNotification = finder.castView(finder.findRequiredView(source, R.id.scShowNotification, "field 'scShowNotification'"), R.id.scShowNotification, "field 'scShowNotification'");
    view = finder.findRequiredView(source, R.id.btnDisableHasCall, "field 'btnDisableHasCall'");
    target.btnDisableHasCall = finder.castView(view, R.id.btnDisableHasCall, "field 'btnDisableHasCall'");
    view.setOnClickListener(new DisableHasCallClickListener(this, target));
    target.scDisableHasCall = finder.castView(finder.findRequiredView(source, R.id.scDisableHasCall, "field 'scDisableHasCall'"), R.id.scDisableHasCall, "field 'scDisableHasCall'");
    view = finder.findRequiredView(source, R.id.btnStartOnBoot, "field 'btnStartOnBoot'");
    target.btnStartOnBoot = finder.castView(view, R.id.btnStartOnBoot, "field 'btnStartOnBoot'");
    view.setOnClickListener(new StartOnBootClickListener(this, target));
    target.scStartOnBoot = finder.castView(finder.findRequiredView(source, R.id.scStartOnBoot, "field 'scStartOnBoot'"), R.id.scStartOnBoot, "field 'scStartOnBoot'");
    // The last three rows have no paired switch: onClick opens a dialog, starts an uninstall or
    // shows a sheet for them.
    view = finder.findRequiredView(source, R.id.btnNumberTapToLock, "field 'btnNumberTapToLock'");
    target.btnNumberTapToLock = finder.castView(view, R.id.btnNumberTapToLock, "field 'btnNumberTapToLock'");
    view.setOnClickListener(new NumberTapClickListener(this, target));
    view = finder.findRequiredView(source, R.id.btnUninstall, "field 'btnUninstall'");
    target.btnUninstall = finder.castView(view, R.id.btnUninstall, "field 'btnUninstall'");
    view.setOnClickListener(new UninstallClickListener(this, target));
    view = finder.findRequiredView(source, R.id.btnSupport, "field 'btnSupport'");
    target.btnSupport = finder.castView(view, R.id.btnSupport, "field 'btnSupport'");
    view.setOnClickListener(new SupportClickListener(this, target));
  }

  /**
   * Clears only the field references; the listeners attached in bind stay on their views.
   */
  @Override public void unbind(MainActivity target) {
    target.txtVersionName = null;
    target.btnToggleService = null;
    target.scToggleService = null;
    target.btnDoubleTapScreenOff = null;
    target.scDoubleTapScreenOff = null;
    target.btnDoubleTapScreenOn = null;
    target.scDoubleTapScreenOn = null;
    target.btnShowNotification = null;
    target.scShowNotification = null;
    target.btnDisableHasCall = null;
    target.scDisableHasCall = null;
    target.btnStartOnBoot = null;
    target.scStartOnBoot = null;
    target.btnNumberTapToLock = null;
    target.btnUninstall = null;
    target.btnSupport = null;
  }
}
