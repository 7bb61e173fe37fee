package com.renrilio.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.j256.ormlite.misc.TransactionManager;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.activities.AddContactForMatchActivity;
import com.renrilio.android.activities.AddEventActivity;
import com.renrilio.android.activities.BaseActivity;
import com.renrilio.android.activities.ChatActivity;
import com.renrilio.android.activities.NotificationActivity;
import com.renrilio.android.activities.StartMatchActivity;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.Country;
import com.renrilio.android.database.models.User;
import com.renrilio.android.fragments.AboutFragment;
import com.renrilio.android.fragments.BlockFragment;
import com.renrilio.android.fragments.ContactFragmnent;
import com.renrilio.android.fragments.CreditsFragment;
import com.renrilio.android.fragments.EventsFragment;
import com.renrilio.android.fragments.MainFragment;
import com.renrilio.android.fragments.MatchYouKnow;
import com.renrilio.android.fragments.PreferencesFragment;
import com.renrilio.android.fragments.ProfileFragment;
import com.renrilio.android.fragments.ScansFragment;
import com.renrilio.android.geo.GeoService;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, Observer, View.OnClickListener {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String EXTRA_MESSAGE = "message";
    GoogleCloudMessaging gcm;
    String regid;
    protected static final String TAG = "RangingActivity";
    boolean event_match_activity;
    FragmentManager fragmentManager;
    public static int currentFragment=0; // 0 - Matches | 1 - Scans | 2 - Events | 3 - Block | 4 - Profile | 5 - Preferences
    private NavigationDrawerFragment mNavigationDrawerFragment;
    RenrilioProvider provider;
    @Bind(R.id.actionBarTextView)
    TextView textViewActionBar;
    @Bind(R.id.actionBarLogoCenter)
    ImageView imageViewActionBar;
    ImageView imageViewMenu;
    @Bind(R.id.actionBarAddRight) ImageView imageViewAdd;
    @Bind(R.id.actionBarMessageRight) ImageView imageViewActionBarAdd;
    @Bind(R.id.actionBarMenuLeft) ImageView imageMenuButton;
    @Bind(R.id.actionBarBackLeft) ImageView imageBackButton;

    @Bind(R.id.actionBarMatchCount) TextView countMatch;

    ImageView actionBarMenuLeft;
    DrawerLayout drawer;
    ScrollView mDrawerListView;

    InternetImageView imageNotification;
    TextView nameNotification, infoNotification;
    Typeface typeface;
    ImageView closeNotification;


    public interface FindRenrilioDeviceListener {
        public void onRenrilioDeviceFound(String id);
    }
    private FindRenrilioDeviceListener listener;

    BluetoothAdapter bluetoothAdapter;

    RelativeLayout notificationLayout;

    String userName ="";
    String userAvatar = "";
    String userChat = "";




    private void initViews(){
        notificationLayout = (RelativeLayout)findViewById(R.id.notification_bar);
        imageNotification = (InternetImageView)findViewById(R.id.notification_avatar);
        nameNotification = (TextView)findViewById(R.id.notification_user_name);
        infoNotification = (TextView)findViewById(R.id.notification_info);
        closeNotification = (ImageView)findViewById(R.id.cancelNotification);
        closeNotification.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);


    }


    private void initMenuViews(){
        actionBarMenuLeft = (ImageView)findViewById(R.id.actionBarMenuLeft);

    }

    public void showNotificationScreenButton()
    {
    }

    public void setTitleForActionBar(String title){
            if (title==null) {
                imageViewActionBar.setVisibility(View.VISIBLE);
                textViewActionBar.setVisibility(View.GONE);
            }else
            {
                textViewActionBar.setText(title);
                try {
                    Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
                    textViewActionBar.setTypeface(type);
                }catch (Exception e) {}
                imageViewActionBar.setVisibility(View.GONE);
                textViewActionBar.setVisibility(View.VISIBLE);
            }
        }

    @OnClick(R.id.actionBarMessageRight)
    public void onNotificationClick() {
        Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
            BaseActivity.START_ACTIVITY =true;
            startActivity(intent);
    }


    @OnClick(R.id.actionBarAddRight)
    public void onEventAddClick() {
        if(event_match_activity)
        {
            BaseActivity.START_ACTIVITY = true;
            startActivity(new Intent(MainActivity.this, AddEventActivity.class));

        }else
        {

            BaseActivity.START_ACTIVITY =true;
            startActivity(new Intent(MainActivity.this, AddContactForMatchActivity.class));
        }
    }


    @OnClick(R.id.actionBarBackLeft)
    public void onBackButtonClick() {
        fragmentManager.beginTransaction().replace(R.id.container, new MainFragment())
                .addToBackStack(null)
                .commit();
    }


    public void setRightSideIcons(int state){
        switch (state){
            case 0:
                imageViewActionBarAdd.setVisibility(View.VISIBLE);
                imageViewAdd.setVisibility(View.INVISIBLE);
                updateNotificationCount();
                break;
            case 1:
                imageViewActionBarAdd.setVisibility(View.INVISIBLE);
                imageViewAdd.setVisibility(View.VISIBLE);
                break;
            case -1:
                imageViewActionBarAdd.setVisibility(View.INVISIBLE);
                imageViewAdd.setVisibility(View.INVISIBLE);
                break;
        }
        findViewById(R.id.actionBarMessageLabel).setVisibility(imageViewActionBarAdd.getVisibility());
    }

    public void setLeftSideIcons(int state){
        switch (state){
            case 0:
                imageMenuButton.setVisibility(View.VISIBLE);
                imageBackButton.setVisibility(View.INVISIBLE);
                break;
            case 1:
                imageMenuButton.setVisibility(View.INVISIBLE);
                imageBackButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void updateNotificationCount()
    {
        if(PreferencesUtils.getCountMatch(getApplicationContext())>0)
        {
            int value = PreferencesUtils.getCountMatch(getApplicationContext());
            String count;
            if(value > 9)
                count = "9+";
            else
                count = String.valueOf(value);
            imageViewActionBarAdd.setImageDrawable(getResources().getDrawable(R.drawable.action_bar_message));
            countMatch.setText(count);
            countMatch.setVisibility(View.VISIBLE);
        }else
        {
            countMatch.setVisibility(View.GONE);
            imageViewActionBarAdd.setImageDrawable(getResources().getDrawable(R.drawable.empty_action_bar_message));
        }
    }



    public void setDeviceFound(FindRenrilioDeviceListener listener) {
        this.listener = listener;
    }

    public class IBeacon {

        protected String proximityUuid;
        protected String bluetoothAddress;
        protected Double accuracy;
        protected Integer proximity;
        protected int rssi;
        protected int major;
        protected int minor;
        protected int txPower;
    }

    private final BroadcastReceiver ActionFoundReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("scan", action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getName() != null && device.getName().contains("renrilio:")) {
                    if (listener != null) {
                        Log.e("scan", device.getName().replace("renrilio:", ""));
                        listener.onRenrilioDeviceFound(device.getName().replace("renrilio:", ""));
                    }
                }
            }
        }
    };

    private void returnPhoneName() {
        try {
            bluetoothAdapter = ((StartApplication) getApplication()).bluetoothAdapter;
            String name = PreferencesUtils.getPhoneName(getApplicationContext());
            Log.e("scan", "try to return " + name);
            if (!name.contains("renrilio"))
                bluetoothAdapter.setName(PreferencesUtils.getPhoneName(getApplicationContext()));
            else
                bluetoothAdapter.setName("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNewPhoneName()
    {
        try {
            bluetoothAdapter = ((StartApplication) getApplication()).bluetoothAdapter;
            if(bluetoothAdapter!= null)
            {
                PreferencesUtils.setPhoneName(getApplicationContext(), bluetoothAdapter.getName());
            }
            User user = PreferencesUtils.getComplexObject(getApplicationContext());
            if(user != null) {
                String renriLioID = user.renrilioId;
                if(renriLioID != null)
                {
                    bluetoothAdapter.setName("renrilio:"+renriLioID);
                    Log.e("scan","set renrilio:"+renriLioID);

                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void checkIfChatOpen(){
        Intent intent = getIntent();
        String str = intent.getStringExtra("chat_id");
        if(str!=null)
        Log.e("chat ",str);
        if(intent.getIntExtra("chat_open", 0)==1)
        {
            Intent i= new Intent(MainActivity.this, ChatActivity.class);
            i.putExtra("chat_id",intent.getStringExtra("chat_id") );
            i.putExtra("user_name",intent.getStringExtra("user_name") );
            i.putExtra("user_avatar",intent.getStringExtra("user_avatar") );
            BaseActivity.START_ACTIVITY = true;
            startActivity(i);
        }
    }

    private void checkIfMatchOpen(){
        Intent intent = getIntent();
        Log.e("TAG", "Main open");
        if(intent.getIntExtra("match_open", 0)==1)
        {
            Intent i= new Intent(MainActivity.this, StartMatchActivity.class);
            try {
                i.putExtra("match", new JSONObject((getIntent().getStringExtra("match")) ).toString());
                BaseActivity.START_ACTIVITY = true;
                startActivity(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) // when recreated, the fragment manager restores the container's screen
            fragmentManager.beginTransaction()
                    .add(R.id.container, new MainFragment())
                    .commit();
        provider = RenrilioProvider.getInstance(this);
        provider.syncCountriesList(MainActivity.this);
        provider.getProfile(RenrilioProvider.restoreToken(this), "full");
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));


        initViews();
        currentFragment=0;
        setActionBarMenu();
        checkIfChatOpen();
        checkIfMatchOpen();
        ButterKnife.bind(this);
        try{
            typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
            nameNotification.setTypeface(typeface);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Intent intent = new Intent(MainActivity.this, GeoService.class);
        startService(intent);
    }



    Fragment block, profile , contact , scans , events ,matchYouKnow;


    private CompoundButton.OnCheckedChangeListener homeTabbarListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(scans!=null)
            {
                ((ScansFragment) scans).ifUserAsked = false;}
            switch (compoundButton.getId()) {
                case R.id.home_tabbar_layout_matches:
                    currentFragment =0;
                    if (block != null)
                         fragmentManager.beginTransaction().hide(block).commit();
                    if (events != null)
                         fragmentManager.beginTransaction().hide(events).commit();
                    if (scans != null)
                         fragmentManager.beginTransaction().hide(scans).commit();
                    if (profile != null)
                         fragmentManager.beginTransaction().hide(profile).commit();
                    if(contact!= null)
                        fragmentManager.beginTransaction().show(contact).commit();
                    if(contact!=null)
                        callback = (ContactFragmnent)contact;
                    break;
                case R.id.home_tabbar_layout_scans:
                    currentFragment=1;
                    if (block != null)
                         fragmentManager.beginTransaction().hide(block).commit();
                    if (contact != null)
                         fragmentManager.beginTransaction().hide(contact).commit();
                    if (events != null)
                         fragmentManager.beginTransaction().hide(events).commit();
                    if (profile != null)
                         fragmentManager.beginTransaction().hide(profile).commit();
                     if(scans != null) {
                        fragmentManager.beginTransaction().show(scans).commit();
                    }
                    else{
                        scans = new ScansFragment();
                        fragmentManager.beginTransaction().add(R.id.container, scans).commit();
                    }
                    if(scans!=null)
                        callback = (ScansFragment)scans;
                    ((ScansFragment) scans).ifUserAsked = false;
                    break;
                case R.id.home_tabbar_layout_events:
                    currentFragment= 2;
                    if (block != null)
                         fragmentManager.beginTransaction().hide(block).commit();
                    if (contact != null)
                         fragmentManager.beginTransaction().hide(contact).commit();
                    if (scans != null)
                         fragmentManager.beginTransaction().hide(scans).commit();
                    if (profile != null)
                         fragmentManager.beginTransaction().hide(profile).commit();
                    if (events != null)
                        fragmentManager.beginTransaction().show(events).commit();
                    else{
                        events = new EventsFragment();
                        fragmentManager.beginTransaction().add(R.id.container, events).commit();
                    }
                    break;

            }
        }
    };

    public void showNewFragmentInsteadOfMain(int pos){
        switch (pos) {

            case 0:
                 matchYouKnow = new MatchYouKnow();
                event_match_activity=false;
                 fragmentManager.beginTransaction().replace(R.id.container, matchYouKnow)
                        .addToBackStack(null)
                        .commit();
                break;
            case 1:
                if(scans == null)
                {
                    scans = new ScansFragment();
                }
                callback = (ScansFragment)scans;
                fragmentManager.beginTransaction().replace(R.id.container, scans)
                        .addToBackStack(null)
                        .commit();
                break;
            case 2:
                if(events == null)
                {
                    events = new EventsFragment();
                }
                event_match_activity=true;
                fragmentManager.beginTransaction().replace(R.id.container, events)
                        .addToBackStack(null)
                        .commit();
                break;
            case 3:
                contact = new ContactFragmnent();
                callback = (ContactFragmnent)contact;
                fragmentManager.beginTransaction().replace(R.id.container, contact)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    private void hideHomeTabbar(){

    }

    private boolean hasToken(){
        String savedToken = RenrilioProvider.restoreToken(getApplicationContext());
        if (savedToken==null){
            return false;
        }else
            return true;
     }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        switch (position){
            case 0:
                currentFragment = 0;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new MainFragment())
                        .commit();
                break;
            case 1:
                currentFragment = 4;
                MixpanelHelper.getInstance(this).trackOpenProfileAction();
                fragmentManager.beginTransaction().replace(R.id.container, new ProfileFragment()).commit();
                break;
            case 2:
                currentFragment = 5;
                MixpanelHelper.getInstance(this).trackOpenProfileAction();
                fragmentManager.beginTransaction().replace(R.id.container, new PreferencesFragment()).commit();
                break;
            case 3:
                fragmentManager.beginTransaction().replace(R.id.container, new CreditsFragment()).commit();
                break;
            case 4:
                currentFragment = 3;
                fragmentManager.beginTransaction().replace(R.id.container, new BlockFragment()).commit();
                break;
            case 5:
                fragmentManager.beginTransaction().replace(R.id.container, new AboutFragment()).commit();
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse)data;
        switch (response.type) {
            case COUNTRIES_SYNC_SUCCESS:
                Log.e("TAG", response.jsonObject.toString());
                syncCountries(response.jsonObject);
                break;
            case USER_GETPROFILE_SUCCESS:
                Log.e("TAG", response.jsonObject.toString());
                getProfile(response.jsonObject);
                break;


        }
    }
    private void syncCountries(final JSONObject response){
        try {

            TransactionManager.callInTransaction(HelperFactory.getHelper().getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            try {
                                JSONObject responseObject = null;
                                responseObject = response.getJSONObject("response");
                                PreferencesUtils.setCountriesLastUpdate(MainActivity.this, responseObject.getInt("updated"));
                                PreferencesUtils.setUserCountryId(MainActivity.this, responseObject.getString("user_country_id"));
                                JSONArray countriesArray = responseObject.getJSONArray("countries");
                                for (int i = 0,size = countriesArray.length(); i < size; i++) {
                                    JSONObject country = countriesArray.getJSONObject(i);
                                    HelperFactory.getHelper().getCountryDAO().createOrUpdate(new Country(country));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void getProfile(JSONObject response){
        User user = new User(response);
        User reg = PreferencesUtils.getComplexObject(getApplicationContext());
        if(reg!=null)
        {
            if(user.ageTo!=-1)
                user.ageTo = reg.ageTo;
            if(user.ageFrom!=-1)
                user.ageFrom = reg.ageFrom;
            if(user.findBluetooth!=null)
                user.findBluetooth = reg.findBluetooth;
            if(user.matchFemale!=null)
                user.matchFemale = reg.matchFemale;
            if(user.matchMale!=null)
                user.matchMale = reg.matchMale;
        }
        PreferencesUtils.setComplexObject(getApplicationContext(), user);
        MixpanelHelper.getInstance(MainActivity.this).checkNewMixpanelUser(getRegistrationId(MainActivity.this));
        if(checkPlayServices()){
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(getApplicationContext());
            if (regid.isEmpty()) {
                registerInBackground();
            } else {
                sendRegistrationIdToBackend();
            }
        } else {
            Log.i("id", "No valid Google Play Services APK found.");
        }
    }

    private void setActionBarMenu(){
        imageViewMenu = (ImageView) findViewById(R.id.actionBarMenuLeft);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListView = (ScrollView) findViewById(R.id.navigation_drawer_layout);
        imageViewMenu.setVisibility(View.VISIBLE);
        imageViewMenu.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        START_ACTIVITY=false;
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RenrilioProvider.getInstance(this).deleteObserver(this);
        Intent intent = new Intent(MainActivity.this, GeoService.class);
        stopService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RenrilioProvider.getInstance(this).deleteObserver(this);
        unregisterReceiver(ActionFoundReceiver);
        notificationLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        provider.addObserver(this);
        registerReceiver(ActionFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        sendGeoToServer();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.actionBarMenuLeft:
                mNavigationDrawerFragment.openDrawer(R.id.navigation_drawer , (DrawerLayout) findViewById(R.id.drawer_layout));
                break;

            case R.id.notification_bar:
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.putExtra("chat_id",userChat );
                intent.putExtra("user_name",userName );
                intent.putExtra("user_avatar",userAvatar );
                BaseActivity.START_ACTIVITY = true;
                startActivity(intent);
                break;

            case R.id.cancelNotification:
                final Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.notification_animation_out);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        notificationLayout.setVisibility(View.GONE);

                    }

                });
                notificationLayout.startAnimation(animation);

                break;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(notificationLayout.getVisibility()==View.VISIBLE){
            Animation hide = AnimationUtils.loadAnimation(this,
                    R.anim.notification_animation_out);
            hide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    notificationLayout.setVisibility(View.GONE);
                }

            });
            notificationLayout.startAnimation(hide);

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        PreferencesUtils.setMainStart(getApplication().getApplicationContext(), true);
        setNewPhoneName();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        PreferencesUtils.setMainStart(getApplication().getApplicationContext(), false);
        returnPhoneName();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("id", "This device is not supported.");
                BaseActivity.START_ACTIVITY = true;
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the registration id and app version in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration id
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        int appVersion = 1;
        Log.i("id", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration id and app version in the
     * application's shared preferences.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    Log.e("PUSH TOKEN", "Device registered");
                    storeRegistrationId(getApplicationContext(), regid);
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    ex.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                if(!msg.contains("Error")) {
                    sendRegistrationIdToBackend();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Subscribes the registration id for push notifications on the backend,
     * or unsubscribes it if the user has turned notifications off.
     */
    public void sendRegistrationIdToBackend() {
        User user = PreferencesUtils.getComplexObject(getApplicationContext());
        String regId = getRegistrationId(getApplicationContext());
        if(regId!=null &&!regId.isEmpty()) {
            if (user.receiveNotifi)
                provider.subscribePush(RenrilioProvider.restoreToken(this), regId);
            else
                provider.unSubscribePush(RenrilioProvider.restoreToken(this), regId);
        }
    }
    public void unSubscribeToBackend(){
        String regId = getRegistrationId(getApplicationContext());
        if(regId!=null &&!regId.isEmpty()) {
            provider.unSubscribePush(RenrilioProvider.restoreToken(this), regId);
        }
    }

    @Override
    public void showNotification(String image, String name, String text, String chatId){
        userAvatar =  image;
        userChat = chatId;
        userName = name;
        Log.e("Base", " Notification Main");
        Animation animation= AnimationUtils.loadAnimation(getBaseContext(),R.anim.notification_animation_in);
        notificationLayout.setVisibility(View.VISIBLE);
        notificationLayout.startAnimation(animation);
        imageNotification.setImageFromInternet(image.replace("%@","150x150"));
        nameNotification.setText(name);
        infoNotification.setText(text);
    }

    /**
     * Sends the last known location to the server, if one is available.
     */
    private  void sendGeoToServer() {
        RenrilioProvider.restoreToken(MainActivity.this);
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(!isGPSEnabled && !isNetworkEnabled){

        } else {
            if (isNetworkEnabled) {
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            if (isGPSEnabled) {
                if (location == null) {
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }
        }
        double latitude = 0;
        double longitude = 0;
        try{
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            if ((latitude == 0) && (longitude == 0)) return;
            provider.geoLocationUpdate(longitude, latitude);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
