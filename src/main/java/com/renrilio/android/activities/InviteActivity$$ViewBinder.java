/*
 * Binds the invite screen's views and click handlers onto an InviteActivity. bind looks up four
 * required views by id, casts them into the target's fields, and attaches click listeners that
 * forward taps on three other views to the activity's methods. unbind clears only the four fields
 * and leaves those listeners on their views.
 */
package com.renrilio.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilio.android.R;

public class InviteActivity$$ViewBinder<T extends InviteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is not in the source, so every
    // id looked up here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.numberPicker, "field 'numberPicker'");
    target.numberPicker = finder.castView(view, R.id.numberPicker, "field 'numberPicker'");
    view = finder.findRequiredView(source, R.id.help_text, "field 'helpText'");
    target.helpText = finder.castView(view, R.id.help_text, "field 'helpText'");
    view = finder.findRequiredView(source, R.id.send_invitation_button, "field 'inviteButton'");
    target.inviteButton = finder.castView(view, R.id.send_invitation_button, "field 'inviteButton'");
    view = finder.findRequiredView(source, R.id.close_button, "method 'closeButtonClick'");
    // DebouncingOnClickListener ignores a click that comes right after the previous one, so a
    // quick double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_name, "method 'setFocutToName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setFocutToName();
      }
    });
    view = finder.findRequiredView(source, R.id.send_invitation_contact_layout, "method 'sendInvite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendInvite();
      }
    });
  }

  /**
   * Only the view fields are nulled. The click listeners stay set on their views and still hold
   * the target.
   */
  @Override public void unbind(T target) {
    target.userName = null;
    target.numberPicker = null;
    target.helpText = null;
    target.inviteButton = null;
  }
}
