/*
 * Wires the MatchYouKnow fragment's views and clicks to a layout source. bind looks up seven views
 * by id, casts each into a target field, then attaches seven click listeners that forward to
 * target methods; unbind clears the seven view fields. The target must declare those fields with
 * types that match the layout views. bind must run once the view hierarchy exists and before any
 * field is read. The listeners stay on their views after unbind and capture target, so they hold
 * the fragment until those views are discarded.
 */
package com.renrilio.android.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilio.android.R;

public class MatchYouKnow$$ViewBinder<T extends MatchYouKnow> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description such as field 'buttonLayout'. ButterKnife puts it in the
   * exception thrown when the id is missing from source or the view cannot be cast to the field's
   * type, so a layout lacking any one of these ids fails here rather than later with a null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_layout, "field 'buttonLayout'");
    target.buttonLayout = finder.castView(view, R.id.button_layout, "field 'buttonLayout'");
    view = finder.findRequiredView(source, R.id.random_layout, "field 'randomLayout'");
    target.randomLayout = finder.castView(view, R.id.random_layout, "field 'randomLayout'");
    view = finder.findRequiredView(source, R.id.list_layout, "field 'listLayout'");
    target.listLayout = finder.castView(view, R.id.list_layout, "field 'listLayout'");
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'");
    target.emptyList = finder.castView(view, R.id.empty_list, "field 'emptyList'");
    view = finder.findRequiredView(source, R.id.contact_swipe_list_from_notebook, "field 'listViewContactFromBook'");
    target.listViewContactFromBook = finder.castView(view, R.id.contact_swipe_list_from_notebook, "field 'listViewContactFromBook'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.sideIndex, "field 'sideIndex'");
    target.sideIndex = finder.castView(view, R.id.sideIndex, "field 'sideIndex'");
    // Click-only views are looked up but not stored, and the single local view variable is reused
    // for each lookup.
    view = finder.findRequiredView(source, R.id.button_random, "method 'showRandomLayout'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click's re-enable is
    // still pending on the main thread. A fast double tap, or taps on two of these buttons in the
    // same frame, runs only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.showRandomLayout();
      }
    });
    view = finder.findRequiredView(source, R.id.button_list, "method 'showListLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.showListLayout();
      }
    });
    view = finder.findRequiredView(source, R.id.button_left, "method 'clickLeftPagerButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.clickLeftPagerButton();
      }
    });
    view = finder.findRequiredView(source, R.id.button_right, "method 'clickRightPagerButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.clickRightPagerButton();
      }
    });
    view = finder.findRequiredView(source, R.id.match_button, "method 'matchButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.matchButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.block_button, "method 'blockButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.blockButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.invite_button, "method 'inviteThisContact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.inviteThisContact();
      }
    });
  }

  /**
   * Only the fields set in bind are cleared. Pair this with the fragment's view teardown so the
   * fragment does not keep detached views.
   */
  @Override public void unbind(T target) {
    target.buttonLayout = null;
    target.randomLayout = null;
    target.listLayout = null;
    target.emptyList = null;
    target.listViewContactFromBook = null;
    target.pager = null;
    target.sideIndex = null;
  }
}
