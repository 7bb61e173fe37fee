/*
 * Callback contract with the same shape as OnCustomClickContactFrontListener: one registr(int
 * position).
 */
package com.renrilio.android.Utils;

public interface OnCustomClickFrontEventListener {
    void registr(int position);
}
