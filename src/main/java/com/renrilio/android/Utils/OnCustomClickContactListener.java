/*
 * Callback receiving a clicked view, its row position, a type and its parent layout.
 */
package com.renrilio.android.Utils;

import android.view.View;
import android.widget.RelativeLayout;

public interface OnCustomClickContactListener {
    void OnCustomContactClick(View v, int rowPosition, int type, RelativeLayout parent);
}
