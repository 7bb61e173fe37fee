/*
 * Home screen that previews the last chat message and offers entry points to other screens. At
 * creation the preview shows the stored last sender and text, or two help strings when no message
 * text is stored. While resumed, a local broadcast receiver listens for BROADCAST_ACTION and
 * writes each broadcast's name and info into the preview. Each click handler asks MainActivity to
 * replace this fragment, passing index 0, 1, 2 or 3.
 */
package com.renrilio.android.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.preferences.PreferencesUtils;

public class MainFragment extends Fragment {
    public static final String BROADCAST_ACTION = "com.renrilio-android.develop.p0961servicebackbroadcast";

    @Bind(R.id.chat_name)
    TextView chatMessageNameView;
    @Bind(R.id.chat_message)
    TextView chatMessageTextView;

    /**
     * Created on the first onResume and reused afterwards; it is registered in each onResume and
     * unregistered in onPause, so it is active only while the fragment is resumed.
     */
    public BroadcastReceiver br;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, null);
        // Fills the @Bind fields from the inflated view; initLastMessageText below needs them, so
        // it must run after this call.
        ButterKnife.bind(this, v);
        ((MainActivity) getActivity()).setTitleForActionBar(null);
        ((MainActivity) getActivity()).setRightSideIcons(0);
        ((MainActivity) getActivity()).setLeftSideIcons(0);
        initLastMessageText();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (br == null) {
                br = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String userAvatar = intent.getStringExtra("user_avatar");
                        String userName = intent.getStringExtra("user_name");
                        String info = intent.getStringExtra("info");
                        String userChat = intent.getStringExtra("chat_id");
                        showNotification(userAvatar, userName, info, userChat);
                    }
                };
            }
            IntentFilter intFilt = new IntentFilter(BROADCAST_ACTION);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(br, intFilt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLastMessageText() {
        // The stored text alone decides which branch runs; a stored name with empty text still
        // shows the help strings.
        if (!TextUtils.isEmpty(PreferencesUtils.getLastMessageText(getActivity()))) {
            chatMessageNameView.setText(PreferencesUtils.getLastMessageUserName(getActivity()));
            chatMessageTextView.setText(PreferencesUtils.getLastMessageText(getActivity()));
        } else {
            chatMessageNameView.setText(getString(R.string.main_fragment_help_text_1));
            chatMessageTextView.setText(getString(R.string.main_fragment_help_text_2));
        }
    }

    /**
     * Replaces the preview with the sender name and message text; url and userChat do not affect
     * the views.
     */
    public void showNotification(String url, String name, String info, String userChat) {
        chatMessageNameView.setText(name);
        chatMessageTextView.setText(info);
    }

    /**
     * Each of the four click handlers passes a different index to
     * MainActivity.showNewFragmentInsteadOfMain, which selects the replacement screen.
     */
    @OnClick(R.id.mainFragmentYouKnow)
    public void mainFragmentYouKnow() {
        ((MainActivity) getActivity()).showNewFragmentInsteadOfMain(0);
    }

    @OnClick(R.id.mainFragmentYouSee)
    public void mainFragmentYouSee() {
        ((MainActivity) getActivity()).showNewFragmentInsteadOfMain(1);
    }

    @OnClick(R.id.mainFragmentYouMet)
    public void mainFragmentYouMet() {
        ((MainActivity) getActivity()).showNewFragmentInsteadOfMain(2);
    }

    @OnClick(R.id.chat_controller)
    public void showAllMatches() {
        ((MainActivity) getActivity()).showNewFragmentInsteadOfMain(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
