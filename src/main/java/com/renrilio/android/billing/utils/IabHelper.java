package com.renrilio.android.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

// In-app billing v3 helper. No local signature check: the server verifies the receipt before it adds credits.
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final String ITEM_TYPE_INAPP = "inapp";

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    Context mContext;
    InAppBillingService mService;
    Handler mHandler = new Handler(Looper.getMainLooper());
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mService = new InAppBillingService();
        int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Setup successful." : "Error checking for billing v3 support.");
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        IabResult result;
        try {
            int response = BILLING_RESPONSE_RESULT_OK;
            if (querySkuDetails) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                response = skuDetails.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
                        SkuDetails d = new SkuDetails(json);
                        inv.mSkuMap.put(d.mSku, d);
                    }
                }
            }
            result = new IabResult(response, "Inventory refresh.");
        } catch (Exception e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e);
        }
        logDebug("Query inventory: " + result);
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(finalResult, inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku);
        Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult((Intent) buyIntentBundle.getParcelable("BUY_INTENT"), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        logDebug("Purchase activity result code: " + resultCode);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode != Activity.RESULT_OK || purchaseData == null || dataSignature == null) {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData, dataSignature);
            mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (Exception e) {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.mToken);
        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        mHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
