/*
 * Stores a position and hands it to the registr method of the OnCustomClickFrontEventListener
 * passed to onclickFront.
 */
package com.renrilio.android.Utils;

public class CustomClickFrontEventListner {
    public int position;

    public CustomClickFrontEventListner(int position) {
        this.position = position;
    }

    public void onclickFront(OnCustomClickFrontEventListener callback) {
        callback.registr(position);
    }
}
