/*
 * Links AboutFragment's webView field to the view with id web_view_about, and clears that field
 * again on unbind.
 */
package com.renrilio.android.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.renrilio.android.R;

public class AboutFragment$$ViewBinder<T extends com.renrilio.android.fragments.AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // If the id is absent, findRequiredView fails and its message names the field; castView then
    // casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.web_view_about, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view_about, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
