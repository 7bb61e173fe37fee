/*
 * Connects a CreditsFragment to its views. bind stores the credits count text view in the
 * fragment's field, then puts click listeners on the buy and donate views that call the fragment's
 * matching methods. unbind clears only that field, so the listeners stay on the views.
 */
package com.renrilio.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilio.android.R;

public class CreditsFragment$$ViewBinder<T extends com.renrilio.android.fragments.CreditsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, quoting this description, if source has no view with this id, so
    // the layout must contain all three ids.
    view = finder.findRequiredView(source, R.id.credits_value_text_view, "field 'creditsCount'");
    target.creditsCount = finder.castView(view, R.id.credits_value_text_view, "field 'creditsCount'");
    view = finder.findRequiredView(source, R.id.buy_credits, "method 'showBuyCreditsActivity'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // calls the fragment method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showBuyCreditsActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.donate_credits, "method 'showDonateCreditsActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showDonateCreditsActivity();
      }
    });
  }

  @Override public void unbind(T target) {
    target.creditsCount = null;
  }
}
