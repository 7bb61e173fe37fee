/*
 * Click listener that stores a position given at construction and passes it to an
 * OnCustomClickEventListener, with the clicked view, on each click.
 */
package com.renrilio.android.Utils;

import android.view.View;

public class CustomClickEventListener implements View.OnClickListener {

    private int position;
    private OnCustomClickEventListener callback;

    public CustomClickEventListener(OnCustomClickEventListener callback, int position) {
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.OnCustomEventClick(v, position);

    }
}
