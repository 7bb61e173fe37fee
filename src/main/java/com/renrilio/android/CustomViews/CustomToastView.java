package com.renrilio.android.CustomViews;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message that stays on screen after the Activity that shows it has finished.
 */
public class CustomToastView {
    private Context context;

    public CustomToastView(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showToastMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
