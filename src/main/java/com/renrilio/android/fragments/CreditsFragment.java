/*
 * Shows the stored user's credit balance and opens a purchase screen on request. onCreateView
 * inflates the layout, binds the field and click handlers, sets the host's action-bar title and
 * icons, then fills in the count. onResume fills it in again, so a balance changed on another
 * screen shows on return. The balance is read from the User kept in preferences and falls back to
 * zero when none is stored.
 */
package com.renrilio.android.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.activities.BuyCreditsActivity;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.PreferencesUtils;

public class CreditsFragment extends Fragment {

    @Bind(R.id.credits_value_text_view)
    TextView creditsCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.credits_fragment, null);
        // Binding must come before setUserCreditsCount, which writes to creditsCount; before
        // binding the field is null.
        ButterKnife.bind(this, v);
        ((MainActivity) getActivity()).setTitleForActionBar(getResources().getString(R.string.credits_fragment_title));
        ((MainActivity) getActivity()).setRightSideIcons(-1);
        ((MainActivity) getActivity()).setLeftSideIcons(0);
        setUserCreditsCount();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCreditsCount();
    }

    @OnClick(R.id.buy_credits)
    public void showBuyCreditsActivity() {
        Intent intent = new Intent(getActivity(), BuyCreditsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.donate_credits)
    public void showDonateCreditsActivity() {
    }

    private void setUserCreditsCount() {
        int creditsNow = 0;
        User user = PreferencesUtils.getComplexObject(getActivity().getApplicationContext());
        // With no stored user, creditsNow stays 0 and the text shows zero credits.
        if (user != null) {
            creditsNow = user.credits;
        }

        // creditsNow is passed twice: once to choose the plural form and once as the format
        // argument. For example, in English 1 picks the "one" form and 5 the "other" form.
        creditsCount.setText(getActivity().getResources().getQuantityString(R.plurals.credits_fragment_credits_count,
                creditsNow,
                creditsNow));
    }
}
