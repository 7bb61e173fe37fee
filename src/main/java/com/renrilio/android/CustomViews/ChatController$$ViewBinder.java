/*
 * Binds two views of a ChatController into its fields when bind is called, and sets both fields
 * back to null on unbind so the target keeps no view references afterwards.
 */
package com.renrilio.android.CustomViews;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilio.android.R;

public class ChatController$$ViewBinder<T extends ChatController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this field description when the id is missing from the source,
    // so binding stops at that point.
    view = finder.findRequiredView(source, R.id.count_layout, "field 'countLayout'");
    target.countLayout = finder.castView(view, R.id.count_layout, "field 'countLayout'");
    view = finder.findRequiredView(source, R.id.count_text_view, "field 'countTextView'");
    target.countTextView = finder.castView(view, R.id.count_text_view, "field 'countTextView'");
  }

  @Override public void unbind(T target) {
    target.countLayout = null;
    target.countTextView = null;
  }
}
