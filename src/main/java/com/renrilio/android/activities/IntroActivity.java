/*
 * Entry screen that either sends a user with a saved token straight to the main screen, or asks
 * the shared provider to fetch the country list while offering login and sign-up buttons. The
 * activity observes the provider singleton between onResume and onPause, so provider notifications
 * sent while it is paused do not reach it. When a countries-sync success arrives, its JSON is
 * written to preferences and to the country table inside one database transaction.
 */
package com.renrilio.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.j256.ormlite.misc.TransactionManager;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.Country;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity implements Observer,View.OnClickListener{

	private TextView info;
	private Typeface typefaceBold;
	private Typeface typefaceRegular;
	private TextView account;
	private TextView signup;
	/**
	 * Set true only in onResume and cleared by the first handled tap, so repeated taps before the
	 * next resume start at most one screen.
	 */
	private boolean clickable = false;
	private ScrollView introScroll;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_layout);

		AppsFlyerLib.sendTracking(getApplicationContext());

		info = (TextView)findViewById(R.id.intro_info);
		account = (TextView)findViewById(R.id.intro_account);
		signup = (TextView)findViewById(R.id.intro_signup);
		introScroll=(ScrollView)findViewById(R.id.introScroll);
		// A missing or unreadable font asset is only logged, and the views keep their default
		// typeface.
		try{
			 typefaceBold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
			 typefaceRegular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
			 info.setTypeface(typefaceRegular);
			 account.setTypeface(typefaceBold);
			 signup.setTypeface(typefaceBold);
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		introScroll.setFillViewport(true);

		Log.e("TAG NOTIFI", String.valueOf(PreferencesUtils.getNotificationsLastUpdate(getApplicationContext())));
		account.setOnClickListener(this);
		signup.setOnClickListener(this);
		// A stored token means the user is already signed in, so the intro is closed without
		// syncing; otherwise the country list is requested.
		if(hasToken()){
			startApplication();
		}else{
			startSyncCountries();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		RenrilioProvider provider=RenrilioProvider.getInstance(this);
		provider.deleteObserver(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		clickable=true;
		RenrilioProvider provider=RenrilioProvider.getInstance(this);
		provider.addObserver(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.intro_account:
				if(clickable){
					clickable=false;
					Intent login = new Intent(this,LoginActivity.class);
					// Set before the transition starts; the flag belongs to BaseActivity and is
					// raised before every screen change in this class.
					START_ACTIVITY = true;
					startActivity(login);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
				break;
			case R.id.intro_signup:
				if(clickable){
					clickable=false;
					Intent register = new Intent(this,RegisterActivity.class);
					START_ACTIVITY = true;
					startActivity(register);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
		}
		
	}
	
	private void startSyncCountries() {
		RenrilioProvider provider=RenrilioProvider.getInstance(this);
		provider.syncCountriesList(this);
	}
	private boolean hasToken() {
		String token = RenrilioProvider.restoreToken(getApplicationContext());
		// Any non-null stored token counts; its content is not checked here.
		return (token!= null);
	}
	
	@Override
	public void update(Observable observable, final Object data) {
		
		super.update(observable, data);
		
		// The cast assumes every notification from the observed provider carries a DataResponse;
		// types other than a countries-sync success are ignored.
		RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse)data;
		switch(response.type){
			case COUNTRIES_SYNC_SUCCESS:
			{
				Log.e("intro activity",response.jsonObject.toString());
				syncCountries(response.jsonObject);
				break;
			}
			default:
				break;
		}
	}
	private void syncCountries(final JSONObject response) {
		
		try{
			// An SQLException rolls back every country row written in this call. A JSONException
			// is caught inside call, so the transaction still commits the rows written before the
			// bad entry. The two preference values sit outside the transaction, so a rollback does
			// not undo them.
			TransactionManager.callInTransaction(HelperFactory.getHelper().getConnectionSource(),new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					try {
						JSONObject responseObject=response.getJSONObject("response");
						PreferencesUtils.setCountriesLastUpdate(IntroActivity.this,responseObject.getInt("updated"));
						PreferencesUtils.setUserCountryId(IntroActivity.this,responseObject.getString("user_country_id"));
						JSONArray countriesArray=responseObject.getJSONArray("countries");
						int size=countriesArray.length();
						for(int i=0;i<size;i++){
							// createOrUpdate matches on the model's id, so a repeated sync
							// overwrites stored countries instead of adding copies.
							HelperFactory.getHelper().getCountryDAO().createOrUpdate(new Country(countriesArray.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return null;
				}
			});
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void startApplication() {
		Intent intent=new Intent(this,MainActivity.class);
		START_ACTIVITY = true;
		startActivity(intent);
		START_ACTIVITY = true;
		// Finishing removes the intro from the back stack, so pressing back on the main screen
		// does not return here.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RenrilioProvider provider=RenrilioProvider.getInstance(this);
		provider.deleteObserver(this);			
	}
}
