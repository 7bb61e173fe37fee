/*
 * Wires the activity's views and click handlers. bind looks up each required view in the source by
 * id and casts it into the matching field of the target. For the back button and the three pack
 * buttons it also attaches a debouncing listener that calls the target's handler method. unbind
 * clears the same six fields so the target stops holding the views. bind must run before any bound
 * field or handler is used.
 */
package com.renrilio.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilio.android.R;

public class BuyCreditsActivity$$ViewBinder<T extends com.renrilio.android.activities.BuyCreditsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the description string
    // names the field and method in that failure message.
    view = finder.findRequiredView(source, R.id.actionBarBackLeft, "field 'backButton' and method 'closeActivity'");
    target.backButton = finder.castView(view, R.id.actionBarBackLeft, "field 'backButton'");
    // A debouncing listener ignores clicks that arrive while an earlier click is still being
    // handled, so a quick double tap calls the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.closeActivity();
        }
      });
    // The title text and the credits counter only get fields; no click listener is attached to
    // them.
    view = finder.findRequiredView(source, R.id.actionBarTextView, "field 'actionBarText'");
    target.actionBarText = finder.castView(view, R.id.actionBarTextView, "field 'actionBarText'");
    view = finder.findRequiredView(source, R.id.buy_350_credits, "field 'buy_350_credits' and method 'buy350Credits'");
    target.buy_350_credits = finder.castView(view, R.id.buy_350_credits, "field 'buy_350_credits'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.buy350Credits();
        }
      });
    view = finder.findRequiredView(source, R.id.buy_150_credits, "field 'buy_150_credits' and method 'buy150Credits'");
    target.buy_150_credits = finder.castView(view, R.id.buy_150_credits, "field 'buy_150_credits'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.buy150Credits();
        }
      });
    view = finder.findRequiredView(source, R.id.buy_65_credits, "field 'buy_65_credits' and method 'buy65Credits'");
    target.buy_65_credits = finder.castView(view, R.id.buy_65_credits, "field 'buy_65_credits'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.buy65Credits();
        }
      });
    view = finder.findRequiredView(source, R.id.credits_value_text_view, "field 'creditsCount'");
    target.creditsCount = finder.castView(view, R.id.credits_value_text_view, "field 'creditsCount'");
  }

  /**
   * Only the fields are cleared here; the click listeners stay set on the views themselves.
   */
  @Override public void unbind(T target) {
    target.backButton = null;
    target.actionBarText = null;
    target.buy_350_credits = null;
    target.buy_150_credits = null;
    target.buy_65_credits = null;
    target.creditsCount = null;
  }
}
