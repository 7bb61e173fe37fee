/*
 * Shows the about page: inflates the layout, binds the WebView, sets the host activity's action
 * bar title and icons, then loads a bundled HTML asset.
 */
package com.renrilio.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrilio.android.MainActivity;
import com.renrilio.android.R;

public class AboutFragment extends Fragment {
    @Bind(R.id.web_view_about)
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, null);

        // Binding must come before init, because init reads webView.
        ButterKnife.bind(this, v);
        ((MainActivity) getActivity()).setTitleForActionBar(getResources().getString(R.string.about_fragment_title));
        ((MainActivity) getActivity()).setRightSideIcons(-1);
        ((MainActivity) getActivity()).setLeftSideIcons(0);

        init();
        return v;
    }

    private void init() {
        // When webView is null, no page is loaded.
        if (webView != null)
            webView.loadUrl("file:///android_asset/about.html");
    }
}
