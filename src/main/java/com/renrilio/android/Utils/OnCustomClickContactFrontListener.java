/*
 * Callback contract with one method, registr, taking an int position from callers.
 */
package com.renrilio.android.Utils;

public interface OnCustomClickContactFrontListener {
    void registr(int position);
}
