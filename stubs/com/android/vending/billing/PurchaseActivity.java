// Plain stand-in for Google Play's purchase screen: it finishes at once, RESULT_CANCELED (unpaid) unless a test has
// called InAppBillingService.answerNextPurchase.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent data = InAppBillingService.takeAnswer(getIntent());
            setResult(data == null ? RESULT_CANCELED : RESULT_OK, data);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
