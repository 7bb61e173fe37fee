/*
 * Lets the user buy one of three consumable credit packs through in-app billing and records the
 * result with the app's server. On create it binds the views, shows a modal wait dialog and starts
 * billing setup. Once setup succeeds it queries the three SKUs and writes their prices into the
 * button labels. A button click starts the purchase flow. A successful purchase is sent to
 * RenrilioProvider to add credits, with this activity registered as observer, and is then
 * consumed. The provider's reply arrives in update, which either stores the new credit total and
 * reports it to Mixpanel, or keeps the purchase in preferences if adding failed.
 */
package com.renrilio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.R;
import com.renrilio.android.billing.utils.IabHelper;
import com.renrilio.android.billing.utils.IabResult;
import com.renrilio.android.billing.utils.Inventory;
import com.renrilio.android.billing.utils.Purchase;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCreditsActivity extends Activity implements Observer {
    /**
     * These fields are filled by the view binder during onCreate, so they are null before
     * ButterKnife.bind runs.
     */
    @Bind(R.id.credits_value_text_view)
    TextView creditsCount;
    @Bind(R.id.buy_350_credits)
    TextView buy_350_credits;
    @Bind(R.id.buy_150_credits)
    TextView buy_150_credits;
    @Bind(R.id.buy_65_credits)
    TextView buy_65_credits;
    @Bind(R.id.actionBarBackLeft)
    ImageView backButton;
    @Bind(R.id.actionBarTextView)
    TextView actionBarText;

    /**
     * The dialog is created once in init. It is shown again after a successful purchase and
     * dismissed by the inventory, purchase-failure and consume listeners and by update.
     */
    private ProgressDialog progressDialog;
    /**
     * Every billing callback returns early when mHelper is null.
     */
    IabHelper mHelper;
    /**
     * This key is handed to IabHelper when it is built in init.
     */
    String base64EncodedPublicKey = "YOUR_BILLING_PUBLIC_KEY";
    static final String TAG = "renrilio billing";
    // SKUs for the consumable credit packs
    static final String SKU_CREDITS_350 = "com.mysumtu.renrilio.credits._350";
    static final String SKU_CREDITS_150 = "com.mysumtu.renrilio.credits._150";
    static final String SKU_CREDITS_65 = "com.mysumtu.renrilio.credits._65";

    /**
     * launchPurchaseFlow starts the purchase with this code, and onActivityResult passes the
     * result to the helper, which recognises its own request.
     */
    static final int RC_REQUEST = 10001; // some arbitrary request code for the purchase flow

    @OnClick(R.id.actionBarBackLeft)
    public void closeActivity() {
        finish();
    }


    /**
     * The three buy handlers differ only in SKU. Each passes an empty developer payload, and any
     * exception from starting the flow is printed and nothing else happens.
     */
    @OnClick(R.id.buy_350_credits)
    public void buy350Credits() {
        try {
            String payload = "";
            mHelper.launchPurchaseFlow(this, SKU_CREDITS_350, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.buy_150_credits)
    public void buy150Credits() {
        try {
            String payload = "";
            mHelper.launchPurchaseFlow(this, SKU_CREDITS_150, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.buy_65_credits)
    public void buy65Credits() {
        try {
            String payload = "";
            mHelper.launchPurchaseFlow(this, SKU_CREDITS_65, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the SKU query started in init. On success each button label becomes its string
     * resource followed by the store price in parentheses: a price of 1.99 appends " (1.99)".
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            } else {
                // getSkuDetails is looked up for all three SKUs, which is why init adds all three
                // to the query list.
                String price_65 = inventory.getSkuDetails(SKU_CREDITS_65).getPrice();
                String price_150 = inventory.getSkuDetails(SKU_CREDITS_150).getPrice();
                String price_350 = inventory.getSkuDetails(SKU_CREDITS_350).getPrice();
                buy_350_credits.setText(getString(R.string.buy_credits_activity_350) + " (" + price_350 + ")");
                buy_150_credits.setText(getString(R.string.buy_credits_activity_150) + " (" + price_150 + ")");
                buy_65_credits.setText(getString(R.string.buy_credits_activity_65) + " (" + price_65 + ")");
            }
            Log.d(TAG, "Query inventory was successful.");
            hideProgressDialog();
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Receives the outcome of launchPurchaseFlow. On success it first reports the purchase to the
     * server and then consumes it.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // The purchase is kept in a field before any check so that update can save it when the
            // server answers ADD_CREDITS_ERROR.
            BuyCreditsActivity.this.purchase = purchase;
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                hideProgressDialog();
                return;
            } else {
                Log.d(TAG, "Purchase signature: " + purchase.getSignature());
                Log.d(TAG, "Original JSON: " + purchase.getOriginalJson());

                Log.d(TAG, "Purchase successful.");
                // The dialog is shown again here. Both update and the consume listener dismiss it,
                // whichever runs first.
                progressDialog.show();
                RenrilioProvider renrilioProvider = RenrilioProvider.getInstance(BuyCreditsActivity.this);
                // Registering before addCredits makes sure the provider's reply reaches update.
                renrilioProvider.addObserver(BuyCreditsActivity.this);
                renrilioProvider.addCredits(purchase.getOriginalJson(), purchase.getSignature());
                // Each of the three known SKUs is consumed the same way. A purchase of any other
                // SKU is sent to the server but not consumed.
                if (purchase.getSku().equals(SKU_CREDITS_65)) {
                    // credits are consumable, so consume the purchase
                    Log.d(TAG, "Purchase is gas. Starting 65 consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                if (purchase.getSku().equals(SKU_CREDITS_150)) {
                    // credits are consumable, so consume the purchase
                    Log.d(TAG, "Purchase is gas. Starting 150 consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                if (purchase.getSku().equals(SKU_CREDITS_350)) {
                    // credits are consumable, so consume the purchase
                    Log.d(TAG, "Purchase is gas. Starting 350 consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }

        }
    };

    /**
     * Consuming lets the same pack be bought again. The dialog is hidden whether consumption
     * succeeded or not.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                complain("Error while consuming: " + result);
            }
            hideProgressDialog();
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * The dialog is indeterminate and not cancelable, so the user cannot dismiss it with back
     * while billing work is running.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * This does nothing when no dialog has been created.
     */
    private void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_credits);
        ButterKnife.bind(this);
        init();
    }

    /**
     * The billing helper handles the result of its own purchase request. Any other result goes to
     * the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The provider is obtained through getInstance, so removing the observer stops it from calling
     * update on, or holding, this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RenrilioProvider.getInstance(this).deleteObserver(this);
    }

    /**
     * The wait dialog is shown before setup starts and stays up until the inventory query or a
     * later billing callback hides it.
     */
    private void init() {
        showProgressDialog();
        backButton.setVisibility(View.VISIBLE);
        actionBarText.setVisibility(View.VISIBLE);
        actionBarText.setText(R.string.buy_credits_activity_action_bar);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously. On failure it only shows an error and no inventory query is
        // made.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                if (mHelper == null) return;

                Log.d(TAG, "Setup successful. Querying inventory.");
                // Passing true with this list asks the helper for SKU details, which carry the
                // prices used by the inventory listener.
                List<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add(SKU_CREDITS_65);
                additionalSkuList.add(SKU_CREDITS_150);
                additionalSkuList.add(SKU_CREDITS_350);
                mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
            }
        });

    }

    /**
     * This logs the message as an error and also shows it to the user in an alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * The alert has a single OK button with no listener, which just closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    private Purchase purchase;

    /**
     * The provider calls this with a DataResponse. The wait dialog is dismissed first, whatever
     * the response type.
     */
    @Override
    public void update(Observable observable, Object data) {
        progressDialog.dismiss();
        RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
        switch (response.type) {
            case ADD_CREDITS:
                // A stored purchase is cleared once credits are added successfully.
                PreferencesUtils.clearPurchase(BuyCreditsActivity.this);
                try {
                    User user = PreferencesUtils.getComplexObject(getApplicationContext());
                    // If the response has no JSON body, the saved user is left unchanged. A
                    // missing "credits" key throws JSONException, which the outer catch handles,
                    // skipping the Mixpanel reporting.
                    if (response.jsonObject != null) {
                        Log.i("TAG Base", response.jsonObject.toString());
                        user.credits = response.jsonObject.getInt("credits");
                        PreferencesUtils.setComplexObject(getApplicationContext(), user);
                    }

                    try {
                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(BuyCreditsActivity.this, "YOUR_MIXPANEL_TOKEN");
                        JSONObject MPsuperProperties = mixpanel.getSuperProperties();

                        // The purchase counter is the stored super property plus one, or 1 when
                        // none exists. A stored 2 becomes 3.
                        int creditsCount = 0;
                        if (MPsuperProperties.has(Constants.MP_SP_PURCHASE_CREDITS_COUNT)) {
                            creditsCount = MPsuperProperties.getInt(Constants.MP_SP_PURCHASE_CREDITS_COUNT) + 1;
                        } else {
                            creditsCount++;
                        }

                        JSONObject JSONProperties = new JSONObject();
                        // The new count is written back into the super properties and also into
                        // the people properties built below.
                        MPsuperProperties.put(Constants.MP_SP_PURCHASE_CREDITS_COUNT, creditsCount);
                        mixpanel.registerSuperProperties(MPsuperProperties);

                        // The time of this purchase is formatted with the app's Mixpanel date
                        // pattern and saved as the last-purchase property.
                        final Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                        JSONProperties.put(Constants.MP_SP_PURCHASE_CREDITS_COUNT, creditsCount);
                        JSONProperties.put(Constants.MP_PP_PURCHASE_CREDITS_LAST_TIME, df.format(c.getTime()));

                        // The people profile is identified with the current distinct id before its
                        // properties are set and the purchase event is tracked.
                        mixpanel.getPeople().identify(mixpanel.getDistinctId());
                        mixpanel.getPeople().set(JSONProperties);
                        mixpanel.track(Constants.PURCHASE_CREDITS, null);

                        mixpanel.getPeople().identify(mixpanel.getDistinctId());
                        MixpanelAPI.People ppro;
                        ppro = mixpanel.getPeople();
                        // This holds the credit total from the server, or the previously saved
                        // total when the response had no body.
                        ppro.set(Constants.MP_CREDITS_PROPERTY, user.credits);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ADD_CREDITS_ERROR:
                // The purchase saved by the purchase listener is written to preferences before the
                // user sees the failure toast.
                PreferencesUtils.savePurchase(BuyCreditsActivity.this, purchase);
                Toast.makeText(BuyCreditsActivity.this, "Fail. Try later", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
