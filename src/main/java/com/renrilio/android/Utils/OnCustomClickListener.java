package com.renrilio.android.Utils;

import android.view.View;

/**
 * Custom interface to gathered click handlers on child views on parent view holder.
 */
public interface OnCustomClickListener {
    void OnCustomClick(View v, int row, int column);
}
