/*
 * Stores a position and hands it to the registr method of the OnCustomClickContactFrontListener
 * passed to onclickFront.
 */
package com.renrilio.android.Utils;

public class CustomClickFrontContactListener {
    public int position;

    public CustomClickFrontContactListener(int position) {
        this.position = position;
    }

    public void onclickFront(OnCustomClickContactFrontListener callback) {
        callback.registr(position);
    }
}
