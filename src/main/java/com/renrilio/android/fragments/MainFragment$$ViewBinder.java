/*
 * Connects a MainFragment to its views. bind stores the chat name and chat message views in the
 * fragment's fields, then attaches click listeners to three prompt views and to the chat
 * controller, each calling one fragment method. Every lookup is required, so the layout passed as
 * source must hold all six ids. unbind nulls the two view fields but leaves the listeners in
 * place.
 */
package com.renrilio.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilio.android.R;

public class MainFragment$$ViewBinder<T extends com.renrilio.android.fragments.MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks the found view against the TextView field type and throws with the quoted
    // description if it does not match.
    view = finder.findRequiredView(source, R.id.chat_name, "field 'chatMessageNameView'");
    target.chatMessageNameView = finder.castView(view, R.id.chat_name, "field 'chatMessageNameView'");
    view = finder.findRequiredView(source, R.id.chat_message, "field 'chatMessageTextView'");
    target.chatMessageTextView = finder.castView(view, R.id.chat_message, "field 'chatMessageTextView'");
    view = finder.findRequiredView(source, R.id.mainFragmentYouKnow, "method 'mainFragmentYouKnow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mainFragmentYouKnow();
      }
    });
    view = finder.findRequiredView(source, R.id.mainFragmentYouSee, "method 'mainFragmentYouSee'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mainFragmentYouSee();
      }
    });
    view = finder.findRequiredView(source, R.id.mainFragmentYouMet, "method 'mainFragmentYouMet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mainFragmentYouMet();
      }
    });
    // A tap anywhere on the chat controller calls showAllMatches rather than a method tied to the
    // chat shown.
    view = finder.findRequiredView(source, R.id.chat_controller, "method 'showAllMatches'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showAllMatches();
      }
    });
  }

  @Override public void unbind(T target) {
    target.chatMessageNameView = null;
    target.chatMessageTextView = null;
  }
}
