package com.renrilio.android.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mSku;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getPrice() {
        return mPrice;
    }
}
