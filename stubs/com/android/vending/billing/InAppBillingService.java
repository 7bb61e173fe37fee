// Plain stand-in for Google Play's in-app billing service (IInAppBillingService v3); it answers unpaid: billing is
// supported, every SKU asked gets a price made from its digits, nothing is owned, and the buy intent opens
// PurchaseActivity, which ends RESULT_CANCELED unless a test has called answerNextPurchase. The receipts it makes are
// signed with an HMAC-SHA256 under SECRET, which the API replacement shares to check them (Play signs with its RSA key).
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String SECRET = "renrilio billing stand-in";

    private static boolean answerPaid;
    private static int orders;
    private static final Map<String, String> owned = new HashMap<String, String>();

    // Called by a test only: the next purchase activity answers paid.
    public static void answerNextPurchase() {
        answerPaid = true;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_RESPONSE_RESULT_OK;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws JSONException {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String digits = sku.replaceAll("\\D", "");
            int cents = digits.isEmpty() ? 0 : Integer.parseInt(digits);
            details.add(new JSONObject().put("productId", sku).put("type", type)
                    .put("price", String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100)).toString());
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent intent = new Intent().setClassName(packageName, PurchaseActivity.class.getName())
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable("BUY_INTENT", intent);
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    // The result data of the purchase activity: null (unpaid) unless a test has called answerNextPurchase.
    static Intent takeAnswer(Intent buyIntent) throws JSONException, GeneralSecurityException {
        if (!answerPaid) return null;
        answerPaid = false;
        String sku = buyIntent.getStringExtra("sku"), token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "GPA.stand-in." + ++orders)
                .put("packageName", buyIntent.getComponent().getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                .put("purchaseToken", token).toString();
        owned.put(token, sku);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        return new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
