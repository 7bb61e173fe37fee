/*
 * Click listener that stores a position and type at construction, so one shared callback can tell
 * which item and which kind was clicked.
 */
package com.renrilio.android.Utils;

import android.view.View;

public class CustomOnClickListner implements View.OnClickListener {

    private int position;
    private int type;
    private OnCustomClickListener callback;

    public CustomOnClickListner(OnCustomClickListener callback, int position,int type) {
        this.position = position;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        callback.OnCustomClick(v,position,type);

    }
}
