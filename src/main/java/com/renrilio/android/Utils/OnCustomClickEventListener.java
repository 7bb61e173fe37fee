/*
 * Callback contract that hands implementers a View and an int position together.
 */
package com.renrilio.android.Utils;

import android.view.View;

public interface OnCustomClickEventListener {
    void OnCustomEventClick(View v, int position);
}
