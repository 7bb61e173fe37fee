/*
 * Click listener for contact items that stores a position, a type and a RelativeLayout when it is
 * created, then passes the clicked view together with all three to an OnCustomClickContactListener
 * on each click.
 */
package com.renrilio.android.Utils;

import android.view.View;
import android.widget.RelativeLayout;

public class CustomOnClickContactListener implements View.OnClickListener {

    private int position;
    private int type;
    private RelativeLayout relativeLayout;
    private OnCustomClickContactListener callback;

    public CustomOnClickContactListener(OnCustomClickContactListener callback, int position,int type,RelativeLayout relativeLayout) {
        this.position = position;
        this.callback = callback;
        this.type = type;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public void onClick(View v) {
        callback.OnCustomContactClick(v,position,type,relativeLayout);

    }
}
