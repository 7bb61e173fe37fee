/*
 * Shows nearby users in a grid by gathering their ids from Bluetooth discovery and from a server
 * geolocation list, asking the server for matching profiles, and keeping recent results in a local
 * database. While the fragment is resumed, three timers run: one restarts discovery every 20
 * seconds, one requests the geo id list every 20 seconds, and one sends the collected ids every 20
 * seconds starting 2 seconds in. Found ids gather in showenDevices and are copied into ids for
 * findProfiles. The provider's answers return through update(), which parses them, refreshes the
 * grid and merges them into the database. A tap acts on the contact's type: it sends a match
 * request, deletes a pending one, or opens a chat, and flagMatchRequest stops profile results from
 * replacing the list until the reply arrives.
 */
package com.renrilio.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.misc.TransactionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.CustomViews.CustomToastView;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.StartApplication;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.activities.BaseActivity;
import com.renrilio.android.activities.ChatActivity;
import com.renrilio.android.adapters.ScansAdapter;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.database.models.ScansContact;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three listeners at once: MainActivity reports found Bluetooth ids to it after onCreate
 * registers it with setDeviceFound, RenrilioProvider delivers every server reply to update(), and
 * BaseActivity's match count callback reaches updateCount().
 */
public class ScansFragment extends Fragment implements MainActivity.FindRenrilioDeviceListener, Observer, BaseActivity.MatchCountCallback {

    /**
     * Tile background behind the grid, filled by setGridLayoutBack; it is made visible only when
     * listContactForScans holds at least one contact.
     */
    @Bind(R.id.contact_back_view)
    GridLayout gridLayoutBack;
    /**
     * Provider taken in onCreate with this fragment registered as its observer; every server call
     * goes through it, and replies arrive asynchronously in update().
     */
    RenrilioProvider provider;
    /**
     * Radar overlay shown while there are no contacts to list, with a spinning image and help text
     * set by updateListView.
     */
    @Bind(R.id.scans_in_progress)
    public RelativeLayout scansRadar;
    @Bind(R.id.scans_radar_image)
    public ImageView scansRadarImage;
    @Bind(R.id.scans_radar_text)
    public TextView scansRadarText;

    RelativeLayout relativeLayoutRequest;
    RelativeLayout relativeLayoutMatches;
    /**
     * Contact tapped most recently; matches_request and delete_request change this object when the
     * reply arrives, so it must stay the tapped one until then.
     */
    ScansContact addressBookContactClick;
    /**
     * Built in onCreateView as indeterminate and not cancelable; a tap shows it and update()
     * dismisses it after any provider reply.
     */
    ProgressDialog progressDialog;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Set to 100 whenever the list has contacts and raised by one on each pass that finds it
     * empty.
     */
    private int startCount;
    /**
     * Integer arithmetic runs left to right: 1000 * 60 = 60000, * 1 = 60000, / 2 = 30000, so
     * stored scan contacts expire after 30 seconds in clearDatabase.
     */
    private final long TIME_DIFF = 1000 * 60 * 1/2;
    /**
     * True from a match or delete tap until its reply or a connection error arrives; while it is
     * set, find_profiles_success ignores profile replies, so the grid keeps the tapped contact in
     * place.
     */
    private boolean flagMatchRequest = false;
    /**
     * False until the first onResume finishes, so analytics and the preference flags in onResume
     * are set only on later resumes.
     */
    private boolean isActiveFragment = false;


    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.login_waiting));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * List shown by the grid, since it is passed to the ScansAdapter constructor. It is filled by
     * find_profiles_success and showFromDatabase, marked by checkMeta, trimmed by clearDatabase,
     * and emptied in onPause.
     */
    List<ScansContact> listContactForScans = new ArrayList<ScansContact>();
    /**
     * Profiles from the latest find reply that are waiting to be written to the database;
     * updateDatabase persists them and then empties it.
     */
    List<ScansContact> responselistContactForScans = new ArrayList<ScansContact>();

    ScansAdapter adapter;
    GridView listScanst;

    private HashSet<String> allDevices = new HashSet<String>();
    /**
     * Ids seen since the last pause, from Bluetooth and from geo replies. It is not cleared after
     * a send, so every send repeats them until onPause.
     */
    private HashSet<String> showenDevices = new HashSet<String>();
    /**
     * Ids actually sent with findProfiles. It keeps growing across sends and is emptied only when
     * a profile reply is parsed.
     */
    private HashSet<String> ids = new HashSet<String>();
    /**
     * Number of sends since the last parsed profile reply; find_profiles_success resets it to
     * zero.
     */
    private int serverTimerCount =0;
    private int screenWidth;
    private int screenHeight;
    /**
     * Together these limit the discoverable prompt to one check per resume; onPause resets
     * ifUserAsked, and a cancelled prompt sets ifUserCanceled so the next resume asks again.
     */
    public boolean ifUserAsked = false;
    public boolean ifUserCanceled = false;
    /**
     * Request code that ties the discoverable prompt to its result in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 100;
    private static final long SCAN_GEO_PERIOD = 1000 * 20;



    /**
     * Builds the grid and the background tiles and wires taps to the action for each contact's
     * type; onCreate must have run first to create the adapter and read the screen size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scans_layout, null);
        // Fills the @Bind fields, which gridLayoutBack and the radar views need before their first
        // use below.
        ButterKnife.bind(this,v);
        ((MainActivity) getActivity()).setTitleForActionBar(null);
        ((MainActivity) getActivity()).setRightSideIcons(0);
        ((MainActivity) getActivity()).setLeftSideIcons(1);
        // Kept hidden until updateListView finds contacts to show.
        gridLayoutBack.setVisibility(View.GONE);
        // Tile size depends on screenWidth, which initAdapter set in onCreate before this method
        // runs.
        setGridLayoutBack(v);

        initProgressDialog();

        listScanst = (GridView) v.findViewById(R.id.grid_view);
        listScanst.setColumnWidth(3);
        listScanst.setAdapter(adapter);
        listScanst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                relativeLayoutRequest = (RelativeLayout) view.findViewById(R.id.includeMatchRequestBackGround);
                relativeLayoutMatches = (RelativeLayout) view.findViewById(R.id.includeMatchBackGround);

                // The position indexes listContactForScans directly, the same list the adapter
                // draws, so both must change together.
                addressBookContactClick = listContactForScans.get(position);
                // Type 1 means no request is pending yet: a match request is sent with only the
                // name and id, and matches_request later moves the contact to type 2.
                if (addressBookContactClick.type == 1) {
                    flagMatchRequest = true;

                    progressDialog.show();
                    provider.matchesReqest(addressBookContactClick.name,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            String.valueOf(addressBookContactClick.renrilioId),
                            false);
                }

                // Type 2 is a pending request: contactId holds the match_request_id stored by
                // matches_request, and delete_request resets the type to 1.
                if (addressBookContactClick.type == 2) {
                    flagMatchRequest = true;
                    progressDialog.show();
                    provider.requestDelete(addressBookContactClick.contactId);

                }

                // Type 3 is an accepted match. The chat id is refreshed from ContactFragmnent's
                // shared list by renrilioId, and if no entry matches, the chat value set by
                // checkMeta is used.
                if (addressBookContactClick.type == 3) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);

                    for (int i = 0; i < ContactFragmnent.addressBookContactsFromInternet.size(); i++) {
                        if (addressBookContactClick.renrilioId.equals(ContactFragmnent.addressBookContactsFromInternet.get(i).renrilioId)) {
                            addressBookContactClick.chat = ContactFragmnent.addressBookContactsFromInternet.get(i).chat;
                        }
                    }
                    intent.putExtra("chat_id", addressBookContactClick.chat);
                    intent.putExtra("user_name", addressBookContactClick.name);
                    intent.putExtra("user_avatar", addressBookContactClick.avatar);
                    BaseActivity.START_ACTIVITY = true;
                    startActivity(new Intent(intent));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }

        });

        return v;
    }

    /**
     * Adds 21 square tiles, each one third of the screen width; for example, a 1080 px wide screen
     * gives 360 by 360 px tiles.
     */
    private void setGridLayoutBack(View v) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int dip = (int) Math.ceil(px);
        for (int i = 0; i < 21; i++) {
            RelativeLayout view = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, (screenWidth / 3));
            view.setBackgroundResource(R.drawable.background_scans);
            view.setLayoutParams(params);
            gridLayoutBack.addView(view);
        }
    }


    /**
     * Registers with the provider once per fragment instance, paired with deleteObserver in
     * onDestroy, and prepares the adapter before onCreateView needs it.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        provider = RenrilioProvider.getInstance(getActivity());
        provider.addObserver(this);
        // Created on the main thread, where onCreate runs, so runnables posted by the server timer
        // execute there.
        mHandler = new Handler();
        initAdapter();
        ((MainActivity) getActivity()).setDeviceFound(this);

        FlurryAgent.logEvent("scans screen");

    }

    /**
     * Reads the default display size once; the adapter and the tile size both use these values.
     */
    private void initAdapter() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        adapter = new ScansAdapter(this.getActivity(),listContactForScans,screenWidth,screenHeight);
    }


    protected static final String TAG = "RangingActivity";
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    private boolean isBleScan = false;
    Timer myTimer;
    Timer myGeoTimer;
    Timer myTimerServer;
    /**
     * One full turn around the image's own centre; updateListView sets it to repeat forever at one
     * second per turn.
     */
    Animation rotateAnimation = new RotateAnimation(
            0.0f, 360.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);


    /**
     * With these periods, the geo request fires at 0 s and then every 20 s, while the id send
     * fires at 2 s, 22 s, 42 s and so on.
     */
    private static final long SCAN_PERIOD = 1000 * 20;
    private static final long SERVER_PERIOD = 1000 * 20;
    private static final long SERVER_PERIOD_OFFSET = 1000 * 2;

    /**
     * Runs at once and then every 20 seconds on the Timer's own thread. cancelDiscovery before
     * startDiscovery restarts a discovery that is still running, and found devices reach
     * onRenrilioDeviceFound through MainActivity.
     */
    private void startTimer() {
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            public void run() {
                Log.e("scan", "start timer");
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.cancelDiscovery();
                    bluetoothAdapter.startDiscovery();
                    isBleScan = false;
                }

            }
        }, 0, SCAN_PERIOD);
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startTimer creates a new one on
     * each resume; any running discovery is stopped too.
     */
    private void stopTimer() {
        try {
            Log.e("scan", "stop timer");
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The Timer thread only posts to mHandler, so sendArrayToServer and everything it calls run on
     * the main thread.
     */
    private void startServerTimer() {
        myTimerServer = new Timer();
        myTimerServer.schedule(new TimerTask() {
            public void run() {
                Log.e("scan", "start server sending");
                mHandler.post(new Runnable() { // on the UI thread, which changes the device sets and the grid's list too
                    public void run() {
                        sendArrayToServer();
                    }
                });

            }
        }, SERVER_PERIOD_OFFSET, SERVER_PERIOD);
    }

    private void stopServerTimer() {
        try {
            Log.e("scan", "stop server timer");
            if (myTimerServer != null) {
                myTimerServer.cancel();
                myTimerServer.purge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the list of nearby ids from the server; the reply comes back to update() as
     * GEO_USER_LIST. If the fragment has no activity when the task fires, the exception is caught
     * and printed, and later runs still happen.
     */
    private void startGeoTimer() {
        myGeoTimer = new Timer();
        myGeoTimer.schedule(new TimerTask() {
            public void run() {

                try {
                    Log.e("scan", "start geo timer");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (provider != null) {
                                provider.geoLocationUserList();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, SCAN_GEO_PERIOD);
    }

    private void stopGeoTimer() {
        try {
            Log.e("scan", "stop geo server timer");
            if (myGeoTimer != null) {
                myGeoTimer.cancel();
                myGeoTimer.purge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops provider replies from reaching this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RenrilioProvider.getInstance(getActivity()).deleteObserver(this);
    }

    /**
     * Starts the three timers on each resume, after the profile is requested and the Bluetooth
     * discoverable prompt has been checked; onPause stops all three.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Requests the full profile with the stored token on every resume.
        provider.getProfile(RenrilioProvider.getInstance(getActivity()).restoreToken(getActivity()),"full");
        if (isActiveFragment) {
            Log.e("SCANS", "on resume");
            MixpanelHelper.getInstance(getActivity()).openScansAction();
            PreferencesUtils.setGeoServiceTime(getActivity(),20);
            PreferencesUtils.setScansFragment(getActivity(),true);
        }
        isActiveFragment = true;


        // Taken from the application object; when it is null, both the prompt and the discovery
        // steps in startTimer are skipped.
        bluetoothAdapter = ((StartApplication) getActivity().getApplication()).bluetoothAdapter;
        if (bluetoothAdapter != null) {
            if (ifUserAsked == false) {
                // Asks when the user cancelled last time, when the adapter is not both connectable
                // and discoverable, or when the application has not asked yet.
                if (ifUserCanceled || bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE || ((StartApplication) getActivity().getApplication()).isBluetoothAskedUser == false) {
                    ((StartApplication) getActivity().getApplication()).isBluetoothAskedUser = true;
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    // Requests 1200 seconds, which is 20 minutes, of discoverability.
                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 1200);
                    BaseActivity.BLUETOOTH_START = true;
                    startActivityForResult(discoverableIntent, REQUEST_ENABLE_BT);
                    ifUserCanceled = false;
                }
                // Set even when no prompt was shown, so the check runs once per resume.
                ifUserAsked = true;
            }
        }

        ((MainActivity) getActivity()).setRightSideIcons(0);
        startTimer();
        startServerTimer();
        startGeoTimer();


    }

    /**
     * Any result for the prompt marks the user as asked; a cancel shows a toast and arms
     * ifUserCanceled so the next resume prompts again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            ifUserAsked = true;
        }
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), getResources().getString(R.string.scans_cancel), Toast.LENGTH_SHORT).show();
            ifUserCanceled = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stops discovery and all timers, then empties the seen ids and the grid so the next resume
     * starts from a blank radar. The ids already sent remain in ids.
     */
    @Override
    public void onPause() {
        super.onPause();
        ifUserAsked = false;
        stopTimer();
        stopServerTimer();
        stopGeoTimer();

        showenDevices.clear();
        listContactForScans.clear();
        adapter.notifyDataSetChanged();

        PreferencesUtils.setScansFragment(getActivity(),false);
        Log.e("SCANS", "on pause");


    }

    /**
     * Static, so it counts calls across every instance of this fragment; it is used only in the
     * log line.
     */
    private static int count = 1;

    /**
     * Chooses between the grid and the radar on the UI thread. With contacts, the list is sorted,
     * neighbours with the same renrilioId are collapsed, and the grid is shown; with none, the
     * radar spins and shows the scanning help text.
     */
    private void updateListView() {
        Log.i("LOG", "Count = " + count);
        count++;

        if (listContactForScans.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listScanst.setVisibility(View.VISIBLE);
                    if (scansRadar != null) {
                        scansRadar.setVisibility(View.INVISIBLE);
                        scansRadarImage.clearAnimation();
                    }
                    //remove deplicate
                    HashSet<String> ids = new HashSet<String>();
                    int size = listContactForScans.size();
                    // Sorting uses ScansContact's natural order, and the loop below compares only
                    // neighbours in that order.
                    Collections.sort(listContactForScans);
                    Log.e("scan1", "size  = " + String.valueOf(size));
                    // When neighbours share an id, the later one is removed and size shrinks so
                    // the bound follows the shorter list.
                    for (int i = 1; i < size;i++) {
                        if (listContactForScans.get(i-1).renrilioId.equals(listContactForScans.get(i).renrilioId)) {
                            Log.e("scan1", "from database remove "+ listContactForScans.get(i).name);
                            listContactForScans.remove(i);
                            size--;
                        }
                    }
                    if (listContactForScans.size() == 0) {
                        gridLayoutBack.setVisibility(View.GONE);
                    } else {
                        gridLayoutBack.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();

                }
            });
            startCount = 100;

        } else {
            // Repeat and duration are set before the animation is attached in the runnable below.
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);
            if (scansRadar != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scansRadar.setVisibility(View.VISIBLE);
                        scansRadarImage.setAnimation(rotateAnimation);
                        listScanst.setVisibility(View.GONE);
                        if (listContactForScans.size() == 0) {
                            gridLayoutBack.setVisibility(View.GONE);
                        } else {
                            gridLayoutBack.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        scansRadarText.setText(R.string.scans_help_scanning);
                    }
                });
            }
            startCount += 1;

        }
    }

    /**
     * MainActivity calls this with each found id. The set is changed on the UI thread, the same
     * thread where sendArrayToServer iterates it.
     */
    @Override
    public void onRenrilioDeviceFound(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("RangingActivity", "find renrilio id in fragment " + message);
                    showenDevices.add(message);
            }
        });
    }



    /**
     * Runs on the main thread every 20 seconds. It copies seen ids into ids, sends them with the
     * user's age and gender filter when any exist, and then shows stored contacts while the reply
     * is awaited.
     */
    private void sendArrayToServer() {

        serverTimerCount++;
        for (String mess:showenDevices) {
            // Skips the literal text "null" that a device may report instead of an id.
            if (!mess.equals("null")) {
                ids.add(mess);
            }
        }
        if (ids.size() > 0) {
            String gender = "";
            int ageFrom;
            int ageTo;
            try {
                // If no stored user exists, the field access throws, the exception is caught and
                // nothing is sent, but showFromDatabase below still runs.
                User user = PreferencesUtils.getComplexObject(getActivity());
                ageFrom = user.ageFrom;
                ageTo = user.ageTo;

                boolean male = user.matchMale;
                boolean female = user.matchFemale;
                // Gender is "male" when only male matching is on and "female" when only female is
                // on; when both or neither are on, it stays "" and no gender is sent.
                if (male) {
                    if (!female) {
                        gender = "male";
                    }
                }
                if (!male) {
                    if (female) {
                        gender = "female";
                    }
                }
                final String finalGender = gender;
                final int finalAgeFrom = ageFrom;
                final int finalAgeTo = ageTo;
                // Called from the main thread here, so runOnUiThread runs the request immediately.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("scan", "server: " + ids.toString());
                        provider.findProfiles(ids, finalGender, finalAgeFrom, finalAgeTo);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (serverTimerCount > 4) {
        }

        showFromDatabase();
    }


    /**
     * Merges the latest profile reply into the database inside one transaction: ids already stored
     * are updated and new ones are created. It then empties the pending list and runs the expiry
     * pass. After replies that added nothing, only the expiry pass has an effect.
     */
    private void updateDatabase() {
        try {
            final ArrayList<ScansContact> contacts = new ArrayList<ScansContact>();
            contacts.addAll(HelperFactory.getHelper().getScansContactDAO().getScansContactsAll(System.currentTimeMillis()));
            final HashSet<String> sIds = new HashSet<String>();
            for (int i = 0; i < contacts.size(); i++) {
                sIds.add(contacts.get(i).renrilioId);
            }
            TransactionManager.callInTransaction(HelperFactory.getHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    int size = responselistContactForScans.size();
                    for (int i = 0; i < size; i++) {
                        if (sIds.contains(responselistContactForScans.get(i).renrilioId)) {
                            Log.e("scan s","update database: "+ responselistContactForScans.get(i).name+"  "+responselistContactForScans.get(i).renrilioId +"  time = "+String.valueOf(responselistContactForScans.get(i).timestamp));
                            HelperFactory.getHelper().getScansContactDAO().update(responselistContactForScans.get(i));
                        } else {
                            Log.e("scan s","create database: "+ responselistContactForScans.get(i).name+"  "+responselistContactForScans.get(i).renrilioId);
                            HelperFactory.getHelper().getScansContactDAO().createIfNotExists(responselistContactForScans.get(i));
                        }
                    }

                    return null;
                }
            });
            responselistContactForScans.clear();
            clearDatabase();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes stored contacts whose timestamp plus 30000 ms is before now and drops them from the
     * grid list, then refreshes the view. For example, a timestamp of 100000 is deleted at now =
     * 131000 because 130000 < 131000, but kept at now = 130000.
     */
    private void clearDatabase() {
        try {
            final ArrayList<ScansContact> contacts = new ArrayList<ScansContact>();
            contacts.addAll(HelperFactory.getHelper().getScansContactDAO().getScansContactsAll(System.currentTimeMillis()));
            Log.e("scan s", "clear database");
                    TransactionManager.callInTransaction(HelperFactory.getHelper().getConnectionSource(), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            int size = contacts.size();
                            long time = System.currentTimeMillis();
                            for (int i = 0; i < size; i++) {
                                Log.e("scan s","check item "+String.valueOf(contacts.get(i).timestamp+TIME_DIFF)+"   vs   "+String.valueOf(time));
                                if (contacts.get(i).timestamp+TIME_DIFF < time) {
                                    Log.e("scan s","clear item "+contacts.get(i).renrilioId);

                                    HelperFactory.getHelper().getScansContactDAO().delete(contacts.get(i));
                                    listContactForScans.remove(contacts.get(i));
                                    if (listContactForScans.size() == 0) {
                                        gridLayoutBack.setVisibility(View.GONE);
                                    } else {
                                        gridLayoutBack.setVisibility(View.VISIBLE);
                                    }
                                    adapter.notifyDataSetChanged();
                                    ArrayList<ScansContact> c = new ArrayList<ScansContact>();
                                    c.addAll(HelperFactory.getHelper().getScansContactDAO().getScansContactsAll(67890));
                                    Log.e("scan"," size from base = "+String.valueOf(c.size()));
                                }
                            }

                            return null;
                        }
                    });
                updateListView();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Appends the stored contacts to the grid list, which may already hold the same people from
     * the last profile reply, then sorts and collapses entries that share a renrilioId.
     */
    private void showFromDatabase() {
        try {
            listContactForScans.addAll(HelperFactory.getHelper().getScansContactDAO().getScansContactsAll(System.currentTimeMillis()));
            //remove deplicate
            int size = listContactForScans.size();
            Log.e("scan", "from database "+ String.valueOf(size));
            Collections.sort(listContactForScans);
            Log.e("scan", "from database "+ String.valueOf(size));
            // Entries with a null id are skipped, not compared.
            for (int i = 1; i < size;i++) {
                if (listContactForScans.get(i-1).renrilioId == null
                        || listContactForScans.get(i)==null
                        || listContactForScans.get(i).renrilioId == null) {
                    continue;
                }
                if (listContactForScans.get(i-1).renrilioId.equals(listContactForScans.get(i).renrilioId)) {
                    Log.e("scan", "from database remove "+ listContactForScans.get(i).name);
                    listContactForScans.remove(i);
                    // Stepping back makes the element that moved into position i get compared
                    // again; for ids A, A, A, the first pass removes one, the repeat removes the
                    // next, and one A remains.
                    i--;
                    size--;
                }
            }
            updateListView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the server's nearby ids to showenDevices so the next send includes them alongside
     * Bluetooth finds. If reading an element fails, the loop stops there and keeps the ids already
     * added.
     */
    private void parseGeoRenrilioIds(JSONArray ids) {

        int size = ids.length();
        HashSet<String> geoIds = new HashSet<String>();
        try {
            for (int i =0; i< size;i++) {
                showenDevices.add(ids.get(i).toString());
                geoIds.add(ids.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("geo parse",geoIds.toString());

    }

    /**
     * Handles every provider reply, including ones this screen did not request. After dispatching
     * on the type, it always refreshes the grid, merges pending profiles into the database,
     * dismisses the progress dialog and scans the reply for new matches.
     */
    @Override
    public void update(Observable o, Object arg) {

        final RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) arg;
        switch (response.type) {
            case GEO_USER_LIST: {
                geo_user_list(response);
                break;
            }
            case FIND_PROFILES_SUCCESS: {
                find_profiles_success(response);
                break;
            }
            case MATCHES_REQUEST: {
                matches_request(response);
                break;
            }
            case DELETE_REQUEST: {
                delete_request(response);
                break;
            }
            case CONNECTION_ERROR:{
                flagMatchRequest = false;
                break;
            }
            default:
                break;
        }
        updateListView();
        updateDatabase();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }


        checkMeta(response);
    }

    /**
     * Looks for a meta object holding a matches array. Each grid contact whose renrilioId matches
     * an entry becomes type 3 with that chat id, so tapping it opens the chat. A missing field
     * throws and ends the scan of the remaining matches.
     */
    private void checkMeta(RenrilioProvider.DataResponse response) {
        JSONObject jsonObject = response.jsonObject;
        try {
            if (jsonObject != null && !jsonObject.isNull("meta")) {
                if (jsonObject.get("meta") instanceof JSONObject) {
                    JSONObject metaObj = jsonObject.getJSONObject("meta");
                    if (metaObj != null && metaObj.length() != 0) {
                        JSONArray array = metaObj.getJSONArray("matches");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject responseObject = new JSONObject();
                                responseObject = array.getJSONObject(i);
                                // All six fields are required by getString, even though only
                                // renrilio_id and chat_id are used below.
                                String matchRequestId = responseObject.getString("match_request_id");
                                String renrilioId = responseObject.getString("renrilio_id");
                                String name = responseObject.getString("name");
                                String chatId = responseObject.getString("chat_id");
                                String avatar = responseObject.getString("avatar");
                                String date = responseObject.getString("date");

                                for (int j = 0; j < listContactForScans.size(); j++) {
                                    if (listContactForScans.get(j).renrilioId.equals(renrilioId)) {
                                        listContactForScans.get(j).chat = chatId;
                                        listContactForScans.get(j).type = 3;
                                        updateListView();
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to deleting a pending request. It removes the tapped contact from
     * ContactFragmnent's shared list and the address book table, then sets the contact back to
     * type 1 so a new request can be sent.
     */
    private void delete_request(RenrilioProvider.DataResponse response) {
        if (ContactFragmnent.addressBookContactsFromInternet != null) {
            for (int i = 0; i < ContactFragmnent.addressBookContactsFromInternet.size(); i++) {
                if (addressBookContactClick.contactId.equals(ContactFragmnent.addressBookContactsFromInternet.get(i).contactId)) {
                    if (ContactFragmnent.addressBookContactsFromInternet != null) {
                        ContactFragmnent.addressBookContactsFromInternet.remove(i);
                    }
                }
                try {
                    HelperFactory.getHelper().getAddresBookContactDAO().deleteContactRenrilioId(new AddressBookContact(addressBookContactClick));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        addressBookContactClick.type = 1;
        updateListView();
        flagMatchRequest = false;
        progressDialog.dismiss();
    }

    /**
     * Counts geo replies in an analytics super property, so a stored 4 becomes 5 and a missing
     * value becomes 1. It then records the last result time and passes the renrilio_ids array
     * under response to parseGeoRenrilioIds.
     */
    private void geo_user_list(RenrilioProvider.DataResponse response) {
        try {
            MixpanelAPI mp = MixpanelAPI.getInstance(getActivity(), "MIXPANEL_TOKEN_PLACEHOLDER");
            JSONObject pproperties = mp.getSuperProperties();
            int countNum = 0;
            if (pproperties.has(Constants.MP_SP_SCAN_RESULT_COUNT)) {
                countNum = pproperties.getInt(Constants.MP_SP_SCAN_RESULT_COUNT);
                countNum = countNum + 1;
            } else {
                countNum = countNum + 1;
            }

            JSONObject props = new JSONObject();
            pproperties.put(Constants.MP_SP_SCAN_RESULT_COUNT, countNum);
            mp.registerSuperProperties(pproperties);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);

            props.put(Constants.MP_SP_SCAN_RESULT_COUNT, countNum);
            props.put(Constants.MP_PP_SCAN_RESULT_LAST_TIME, df.format(c.getTime()));
            mp.getPeople().identify(mp.getDistinctId());
            mp.getPeople().set(props);
            mp.track(Constants.GET_SCAN_RESULT, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("geo", response.jsonObject.toString());

        try {
            JSONArray ids = response.jsonObject.getJSONObject("response").getJSONArray("renrilio_ids");
            parseGeoRenrilioIds(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the grid list from a profile reply, but only while no match or delete request is
     * pending. Each profile is also queued in responselistContactForScans for updateDatabase.
     */
    private void find_profiles_success(RenrilioProvider.DataResponse response) {
        if (flagMatchRequest == false) {
            String avatar;
            String name;
            String renrilioId;
            int type;
            String matchRequestId;

            Log.e("TAG 4", response.jsonObject.toString());
            try {

                // Emptying ids here means the next send carries only what showenDevices still
                // holds.
                serverTimerCount =0;
                ids.clear();
                JSONArray array = response.jsonObject.getJSONArray("response");
                int size = array.length();
                try {
                    MixpanelAPI mp = MixpanelAPI.getInstance(getActivity(), "MIXPANEL_TOKEN_PLACEHOLDER");
                    JSONObject pproperties = mp.getSuperProperties();
                    int countNum = 0;
                    // With a stored count, it grows by the number of profiles, so 5 with 3
                    // profiles gives 8; without one, it starts at 1.
                    if (pproperties.has(Constants.MP_SP_SCAN_RESULT_COUNT)) {
                        countNum = pproperties.getInt(Constants.MP_SP_SCAN_RESULT_COUNT);
                        countNum = countNum + size;
                    } else {
                        countNum = countNum + 1;
                    }

                    JSONObject props = new JSONObject();
                    props.put(Constants.MP_PP_SCAN_RESULT, countNum);
                    mp.registerSuperProperties(props);

                    mp.getPeople().identify(mp.getDistinctId());
                    mp.getPeople().set(props);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cleared before parsing; if parsing throws partway, the entries added before the
                // failure stay in both lists.
                listContactForScans.clear();

                for (int i = 0; i < size; i++) {
                    JSONObject responseObject = new JSONObject();
                    responseObject = array.getJSONObject(i);
                    avatar = responseObject.getString("avatar");
                    name = responseObject.getString("name");
                    renrilioId = responseObject.getString("renrilio_id");
                    // The server's status becomes the contact's type, which the tap handler reads
                    // as 1 for no request, 2 for pending and 3 for a match.
                    type = responseObject.getInt("status");
                    matchRequestId =null;
                    try {
                        if (responseObject.has("match_request_id")) {
                            matchRequestId = responseObject.getString("match_request_id");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ScansContact addressBookContactTempScans = new ScansContact(matchRequestId,avatar,name,renrilioId,1,null,System.currentTimeMillis(),0);
                    addressBookContactTempScans.type = type;


                    responselistContactForScans.add(addressBookContactTempScans);
                    listContactForScans.add(addressBookContactTempScans);
                    Log.e("TAG 4", " user " + String.valueOf(i));
                }
                Log.e("TAG 4", " user parse done");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles the reply to a match request. It counts the event in analytics and confirms with a
     * toast, stores the returned match_request_id on the tapped contact and moves it to type 2,
     * then adds a matching address book entry, and finally reports the pending match count.
     */
    private void matches_request(RenrilioProvider.DataResponse response) {
        try {
            MixpanelAPI mp = MixpanelAPI.getInstance(getActivity(), "MIXPANEL_TOKEN_PLACEHOLDER");
            JSONObject pproperties = mp.getSuperProperties();
            int countNum = 0;
            if (pproperties.has(Constants.MP_SP_ADD_NEW_MATCH_COUNT)) {
                countNum = pproperties.getInt(Constants.MP_SP_ADD_NEW_MATCH_COUNT);
                countNum = countNum + 1;
            } else {
                countNum = countNum + 1;
            }

            JSONObject props = new JSONObject();
            pproperties.put(Constants.MP_SP_ADD_NEW_MATCH_COUNT, countNum);
            mp.registerSuperProperties(pproperties);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);

            props.put(Constants.MP_SP_ADD_NEW_MATCH_COUNT, countNum);
            props.put(Constants.MP_PP_OPEN_PROFILE_LAST_TIME, df.format(c.getTime()));
            mp.getPeople().identify(mp.getDistinctId());
            mp.getPeople().set(props);
            mp.track(Constants.ADD_NEW_MATCH, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomToastView customToastView = new CustomToastView(getActivity());
        customToastView.showToastMessage(getResources().getString(R.string.toast_success));
        try {
            JSONObject responseObject = new JSONObject();
            responseObject = response.jsonObject.getJSONObject("response");
            String matchRequestId = responseObject.getString("match_request_id");
            String createDate = response.jsonObject.getString("generated");
            // The id stored here is what a later type 2 tap sends to requestDelete.
            addressBookContactClick.contactId = matchRequestId;
            addressBookContactClick.type = 2;
            updateListView();
            AddressBookContact addressBookContactTemp = new AddressBookContact();
            try {
                AddressBookContact contact = new AddressBookContact(addressBookContactClick.contactId,
                        addressBookContactClick.avatar,
                        false,
                        addressBookContactClick.name,
                        addressBookContactClick.renrilioId,
                        ContactFragmnent.MATCH_REQUEST,
                        null,
                        0,
                        null,
                        null,
                        null,
                        null,
                        new ArrayList<ContactEmail>(),
                        new ArrayList<ContactPhone>(),
                        createDate,
                        0);
                contact.type = ContactFragmnent.MATCH_REQUEST;
                // The entry is written and added to the shared list only when contains finds no
                // equal entry already there.
                if (!ContactFragmnent.addressBookContactsFromInternet.contains(contact)) {
                    HelperFactory.getHelper().getAddresBookContactDAO().createOrUpdate(contact);
                    ContactFragmnent.addressBookContactsFromInternet.add(contact);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
            // This dismiss runs only when parsing succeeds; update() also dismisses the dialog
            // after every reply.
            progressDialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cleared even when parsing failed, so profile replies can replace the list again.
        flagMatchRequest = false;

        try {
            final ArrayList<AddressBookContact> contacts = new ArrayList<AddressBookContact>();
            contacts.addAll(HelperFactory.getHelper().getAddresBookContactDAO().getPendingContacts());
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), "MIXPANEL_TOKEN_PLACEHOLDER");
            JSONObject props = new JSONObject();
            props.put(Constants.MP_PP_NUMBER_OF_PENDING_MATCH, contacts.size());
            mixpanel.getPeople().identify(mixpanel.getDistinctId());
            mixpanel.getPeople().set(props);

            mixpanel.getSuperProperties()
                    .put(Constants.MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT, contacts.size());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Passes the match count change on to MainActivity's notification badge.
     */
    @Override
    public void updateCount() {
        ((MainActivity) getActivity()).updateNotificationCount();
    }
}
