package com.renrilio.android;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainActivity$$ViewBinder<T extends com.renrilio.android.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBarTextView, "field 'textViewActionBar'");
    target.textViewActionBar = finder.castView(view, R.id.actionBarTextView, "field 'textViewActionBar'");
    view = finder.findRequiredView(source, R.id.actionBarLogoCenter, "field 'imageViewActionBar'");
    target.imageViewActionBar = finder.castView(view, R.id.actionBarLogoCenter, "field 'imageViewActionBar'");
    view = finder.findRequiredView(source, R.id.actionBarAddRight, "field 'imageViewAdd' and method 'onEventAddClick'");
    target.imageViewAdd = finder.castView(view, R.id.actionBarAddRight, "field 'imageViewAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEventAddClick();
        }
      });
    view = finder.findRequiredView(source, R.id.actionBarMessageRight, "field 'imageViewActionBarAdd' and method 'onNotificationClick'");
    target.imageViewActionBarAdd = finder.castView(view, R.id.actionBarMessageRight, "field 'imageViewActionBarAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onNotificationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.actionBarMenuLeft, "field 'imageMenuButton'");
    target.imageMenuButton = finder.castView(view, R.id.actionBarMenuLeft, "field 'imageMenuButton'");
    view = finder.findRequiredView(source, R.id.actionBarBackLeft, "field 'imageBackButton' and method 'onBackButtonClick'");
    target.imageBackButton = finder.castView(view, R.id.actionBarBackLeft, "field 'imageBackButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBackButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.actionBarMatchCount, "field 'countMatch'");
    target.countMatch = finder.castView(view, R.id.actionBarMatchCount, "field 'countMatch'");
  }

  @Override public void unbind(T target) {
    target.textViewActionBar = null;
    target.imageViewActionBar = null;
    target.imageViewAdd = null;
    target.imageViewActionBarAdd = null;
    target.imageMenuButton = null;
    target.imageBackButton = null;
    target.countMatch = null;
  }
}
