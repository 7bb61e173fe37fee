/*
 * Binds the preferences fragment's seven form views from a layout source into same-named target
 * fields in bind, and sets those fields back to null in unbind. Each id is required, and each view
 * must be castable to its field's type. No click listeners are attached here, so the fragment must
 * handle input from these views itself.
 */
package com.renrilio.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.renrilio.android.R;

public class PreferencesFragment$$ViewBinder<T extends PreferencesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, and ButterKnife uses it in the error raised
    // when the id is missing or the cast fails. Note that the field title is bound to the
    // register_gender view.
    view = finder.findRequiredView(source, R.id.register_minage_matches, "field 'minAge'");
    target.minAge = finder.castView(view, R.id.register_minage_matches, "field 'minAge'");
    view = finder.findRequiredView(source, R.id.register_maxage_matches, "field 'maxAge'");
    target.maxAge = finder.castView(view, R.id.register_maxage_matches, "field 'maxAge'");
    view = finder.findRequiredView(source, R.id.register_gender, "field 'title'");
    target.title = finder.castView(view, R.id.register_gender, "field 'title'");
    view = finder.findRequiredView(source, R.id.switch_notification, "field 'receiveNotifications'");
    target.receiveNotifications = finder.castView(view, R.id.switch_notification, "field 'receiveNotifications'");
    view = finder.findRequiredView(source, R.id.check_females, "field 'checkFemales'");
    target.checkFemales = finder.castView(view, R.id.check_females, "field 'checkFemales'");
    view = finder.findRequiredView(source, R.id.check_males, "field 'checkMales'");
    target.checkMales = finder.castView(view, R.id.check_males, "field 'checkMales'");
    view = finder.findRequiredView(source, R.id.switch_bluetooth, "field 'findBluetooth'");
    target.findBluetooth = finder.castView(view, R.id.switch_bluetooth, "field 'findBluetooth'");
  }

  @Override public void unbind(T target) {
    target.minAge = null;
    target.maxAge = null;
    target.title = null;
    target.receiveNotifications = null;
    target.checkFemales = null;
    target.checkMales = null;
    target.findBluetooth = null;
  }
}
