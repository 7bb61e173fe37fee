/*
 * Shows the user's events in a list and lets the user delete one or open its participants. With no
 * connection, location and flight events are read from the local database. When online, that table
 * is cleared and a page of events is requested from RenrilioProvider. This fragment observes the
 * provider, and update() handles each reply. Event replies are parsed on a worker thread, merged
 * into eventTempList without duplicate event_ids, written back to the database, and then copied to
 * eventList on the UI thread. The static fields eventList, eventUsers, eventClick and the two
 * flags are public and shared outside this instance.
 */
package com.renrilio.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.Utils.OnCustomClickEventListener;
import com.renrilio.android.Utils.OnCustomClickFrontEventListener;
import com.renrilio.android.activities.BaseActivity;
import com.renrilio.android.activities.EventsDetailsActivity;
import com.renrilio.android.adapters.EventsAdapter;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AbstractEvent;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.FlightEvent;
import com.renrilio.android.database.models.LocationEvent;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment implements Observer, OnCustomClickEventListener, OnCustomClickFrontEventListener {

    /**
     * Public and static, so it outlives this fragment and can be changed outside it; the adapter
     * is built over this same list object, so changes show after notifyDataSetChanged.
     */
    public static List<AbstractEvent> eventList = null;
    /**
     * Paging window passed to getEvents; offset is never advanced here, so every request asks for
     * the first 1000 events.
     */
    int offset = 0;
    int limit = 1000;
    int totalCount;
    String eventId;
    /**
     * Set by OnCustomEventClick before the delete request and read back when the DELETE_EVENT
     * reply arrives, so only one delete at a time is tracked.
     */
    int deleteEventPosition;
    EventsAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Checked and reset to 0 in onResume.
     */
    public static int flagNewData = 0;
    public static int flagLocationData = 0;
    public static List<AddressBookContact> eventUsers;
    ListView swipeListView;
    RenrilioProvider provider;
    public static AbstractEvent eventClick;
    TextView textViewAddEvent;
    TextView textViewAddEventSubText;
    int totalCountEventContact;
    /**
     * Holds every event parsed from server replies across loads, used to skip event_ids already
     * seen; it is synchronized because the parsing thread and the UI thread both touch it.
     */
    List<AbstractEvent> eventTempList = Collections.synchronizedList(new ArrayList<AbstractEvent>());
    List<LocationEvent> eventSubListLocation;
    List<FlightEvent> eventSubListFlight;
    RelativeLayout relativeLayoutEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event, null);
        init(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is shown before any view exists and stays up until the offline load finishes
        // or a provider reply dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Returns the screen width minus dp converted to pixels at 160 dpi per dp unit; e.g. dp 16 at
     * densityDpi 320 gives px 32, so a 720-pixel-wide display returns 688.
     */
    public int convertDpToPixel(float dp) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (display.getWidth() - (int) px);
    }


    void init(View v) {
        provider = RenrilioProvider.getInstance(getActivity());
        // Registering here means replies to the requests made below reach update();
        // onHiddenChanged and onDestroy remove the registration.
        provider.addObserver(this);
        relativeLayoutEmpty = (RelativeLayout) v.findViewById(R.id.relativeLayoutEventList);
        ((MainActivity) getActivity()).setRightSideIcons(1);
        ((MainActivity) getActivity()).setLeftSideIcons(1);
        ((MainActivity) getActivity()).setTitleForActionBar( getString(R.string.home_tabbar_text_events));

        swipeListView = (ListView) v.findViewById(R.id.listViewEvent);
        textViewAddEvent = (TextView) v.findViewById(R.id.textViewAddEvent);
        textViewAddEventSubText = (TextView) v.findViewById(R.id.textViewAddEventSubText);

        textViewAddEvent.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
        textViewAddEventSubText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));

        // Each init starts from empty lists; any list obtained from a previous instance through
        // the static fields is dropped.
        eventList = new ArrayList<>();
        adapter = null;
        eventSubListLocation = new ArrayList<>();
        eventSubListFlight = new ArrayList<>();
        eventUsers = new ArrayList<>();

        // Offline path: cached location and flight events are merged, sorted by AbstractEvent's
        // natural order and shown, or the empty layout is shown if none exist.
        if (!provider.checkInternetConnection(getActivity())) {
            try {
                eventSubListLocation = HelperFactory.getHelper().getLocationEventDAO().queryForAll();
                eventSubListFlight = HelperFactory.getHelper().getFlightEventDAO().queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            eventList.addAll(eventSubListLocation);
            eventList.addAll(eventSubListFlight);

            if (!eventList.isEmpty()) {
                Collections.sort(eventList);
                swipeListView.setVisibility(View.VISIBLE);
                adapter = new EventsAdapter(getActivity(), eventList, this, this);
                swipeListView.setAdapter(adapter);
            } else {
                relativeLayoutEmpty.setVisibility(View.VISIBLE);
            }
            progressDialog.dismiss();
        } else {
            try {
                // Online path: the local event table is cleared and eventTempList reset, so the
                // server reply rebuilds both the cache and the list from scratch.
                HelperFactory.getHelper().clearEvent();
                eventTempList = Collections.synchronizedList(new ArrayList<AbstractEvent>());
                getEventsFromServer(limit, offset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the fragment stops observing so provider replies do not touch its views;
        // when shown again it re-registers and refetches if online.
        if (hidden) {
            progressDialog.dismiss();
            provider.deleteObserver(this);
        } else {
            provider.addObserver(this);
            if (provider.checkInternetConnection(getActivity())) {
                getEventsFromServer(limit, offset);
            }
        }
    }

    void getUsersFromEvent(String eventId) {
        provider.eventGetUsers(eventId);
    }

    void getEventsFromServer(int limit, int offset) {
        provider.getEvents(limit, offset);
    }

    /**
     * Dispatches provider replies by type. GET_EVENTS and EVENTS_GET_USERS parse on a new thread
     * and return to the UI thread through the Activity captured before the thread starts.
     */
    @Override
    public void update(Observable observable, Object data) {

        final RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
        final Activity activity = getActivity();

        switch (response.type) {
            case DELETE_EVENT:
                try {
                    HelperFactory.getHelper().getFlightEventDAO().deleteEvent(eventId);
                } catch (SQLException e) {
                }
                // List.remove(int) returns the removed event, which is then removed from
                // eventTempList by equality, keeping both lists in step.
                eventTempList.remove(eventList.remove(deleteEventPosition));
                progressDialog.dismiss();
                adapter.notifyDataSetChanged();
                if (eventList.size() == 0) {
                    relativeLayoutEmpty.setVisibility(View.VISIBLE);
                }

                break;
            case CONNECTION_ERROR:
                if (eventList.size() == 0) {
                    relativeLayoutEmpty.setVisibility(View.VISIBLE);
                }
                progressDialog.dismiss();
                break;
            case GET_EVENTS:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        JSONObject responseObject;
                        try {
                            responseObject = response.jsonObject.getJSONObject("response");
                            // An empty response object marks a failed request; if no error object
                            // is present either, getJSONObject throws, the toast is skipped, and
                            // the catch below handles it.
                            if (responseObject.length() == 0) {
                                response.jsonObject.getJSONObject("error");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Written on this worker thread and read later on the UI thread;
                                // if parsing throws before this point, the previous value remains.
                                totalCount = responseObject.getInt("total_count");
                                jsonArray = responseObject.getJSONArray("events");

                                if (totalCount != 0) {

                                    // The lock is taken per array element, so another load or the
                                    // UI thread can run between elements.
                                    for (int i = 0; i < jsonArray.length(); i++) synchronized (eventTempList) { // against another load and the UI thread
                                        jsonObject = jsonArray.getJSONObject(i);
                                        int type = Integer.parseInt(jsonObject.getString("event_type").toString());
                                        String eventId = jsonObject.getString("event_id").toString();

                                        try {
                                            // Type 1 becomes a LocationEvent and type 2 a
                                            // FlightEvent; other types are skipped. An event_id
                                            // already in eventTempList is neither stored again nor
                                            // re-added, even if its fields changed.
                                            if (type == 1) {
                                                boolean flagUpdateLocation = false;
                                                for (int j = 0; j < eventTempList.size(); j++)
                                                    if (eventId.equals(eventTempList.get(j).event_id)) {
                                                        flagUpdateLocation = true;
                                                    }

                                                if (flagUpdateLocation == false) {
                                                    // Two objects are built from the same JSON, one
                                                    // saved to the database and one kept in memory.
                                                    HelperFactory.getHelper().getLocationEventDAO().createOrUpdate(new LocationEvent(jsonObject));
                                                    eventTempList.add(new LocationEvent(jsonObject));
                                                }

                                            }

                                            if (type == 2) {
                                                boolean flagUpdateFlight = false;
                                                for (int j = 0; j < eventTempList.size(); j++)
                                                    if (eventId.equals(eventTempList.get(j).event_id)) {
                                                        flagUpdateFlight = true;
                                                    }

                                                if (flagUpdateFlight == false) {
                                                    HelperFactory.getHelper().getFlightEventDAO().createOrUpdate(new FlightEvent(jsonObject));
                                                    eventTempList.add(new FlightEvent(jsonObject));
                                                }
                                            }


                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply can arrive after the fragment is detached, when
                                // getActivity() returns null and the views can no longer be
                                // updated.
                                if (getActivity() == null) return; // the screen was left meanwhile
                                // A total of 0 shows the empty layout; otherwise eventList is
                                // rebuilt from everything accumulated, sorted, and bound to an
                                // adapter created on the first load.
                                if (totalCount != 0) {
                                    eventList.clear();
                                    eventList.addAll(eventTempList);

                                    Collections.sort(eventList);

                                    if (adapter == null) {
                                        adapter = new EventsAdapter(getActivity(), eventList, EventsFragment.this, EventsFragment.this);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    swipeListView.setAdapter(adapter);
                                    swipeListView.setVisibility(View.VISIBLE);
                                } else {
                                    relativeLayoutEmpty.setVisibility(View.VISIBLE);
                                }
                                progressDialog.dismiss();
                            }
                        });
                    }
                }).start();
                break;
            case EVENTS_GET_USERS:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray = null;
                        JSONObject jsonObject;
                        JSONObject responseObject;
                        try {
                            responseObject = response.jsonObject.getJSONObject("response");
                            totalCountEventContact = responseObject.getInt("total_count");

                            // Each user becomes an AddressBookContact with status stored as its
                            // type. Status 2 also carries match_request_id as contactId. Status 4
                            // users are not added.
                            if (totalCountEventContact != 0) {
                                jsonArray = responseObject.getJSONArray("users");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String renrilioId;
                                    String name;
                                    String avatar;
                                    String matchRequestId = null;
                                    int status;

                                    jsonObject = jsonArray.getJSONObject(i);
                                    renrilioId = jsonObject.getString("renrilio_id").toString();
                                    name = jsonObject.getString("name").toString();
                                    avatar = jsonObject.getString("avatar").toString();
                                    status = Integer.parseInt(jsonObject.getString("status").toString());
                                    if (status == 2) {
                                        matchRequestId = jsonObject.getString("match_request_id");
                                    }

                                    AddressBookContact addressBookContact = new AddressBookContact();
                                    addressBookContact.renrilioId = renrilioId;
                                    addressBookContact.name = name;
                                    addressBookContact.type = status;
                                    addressBookContact.avatar = avatar;
                                    if (status == 2) {
                                        addressBookContact.contactId = matchRequestId;
                                    }
                                    if (status != 4) {
                                        // eventUsers is static and cleared by registr before the
                                        // request, so it holds only this event's participants.
                                        eventUsers.add(addressBookContact);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return; // the screen was left meanwhile
                                progressDialog.dismiss();
                                // The flag is set just before the details screen starts; that
                                // screen reads its data from eventClick and eventUsers.
                                BaseActivity.START_ACTIVITY = true;
                                getActivity().startActivity(new Intent(getActivity(), EventsDetailsActivity.class));
                            }
                        });
                    }
                }).start();
                break;
        }

    }

    /**
     * Delete callback from the adapter: if online and the position is still within the list, the
     * event's id and position are stored and a delete request is sent. The list changes only when
     * the DELETE_EVENT reply arrives.
     */
    @Override
    public void OnCustomEventClick(View aView, int position) {
        if (provider.checkInternetConnection(getActivity())) {
            deleteEventPosition = position;

            if (eventList.size() > position) {
                eventId = eventList.get(position).event_id.toString();
                progressDialog.show();
                provider.eventDelete(eventId);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles events added to the shared eventList while this fragment was not resumed. With
        // exactly one event, the list may have just gone from empty, so a new adapter is attached
        // and the empty layout hidden. In every case the list is re-sorted and refreshed.
        if (flagNewData != 0) {
            if (eventList.size() == 1) {
                adapter = new EventsAdapter(getActivity(), eventList, EventsFragment.this, EventsFragment.this);
                swipeListView.setAdapter(adapter);
                relativeLayoutEmpty.setVisibility(View.GONE);
            }
            Collections.sort(eventList);
            adapter.notifyDataSetChanged();
            swipeListView.setVisibility(View.VISIBLE);
            flagNewData = 0;
        }
        if (flagLocationData != 0) {
            if (eventList.size() == 1) {
                adapter = new EventsAdapter(getActivity(), eventList, EventsFragment.this, EventsFragment.this);
                swipeListView.setAdapter(adapter);
                relativeLayoutEmpty.setVisibility(View.GONE);
            }
            Collections.sort(eventList);
            adapter.notifyDataSetChanged();
            swipeListView.setVisibility(View.VISIBLE);
            flagLocationData = 0;
        }
    }

    /**
     * Item-click callback from the adapter: it stores the clicked event in eventClick, clears
     * eventUsers and requests that event's participants. The EVENTS_GET_USERS reply then opens the
     * details screen.
     */
    @Override
    public void registr(int position) {
        if (provider.checkInternetConnection(getActivity())) {
            eventClick = eventList.get(position);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            eventUsers.clear();
            getUsersFromEvent(eventList.get(position).event_id);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this observer even if onHiddenChanged already did so.
        RenrilioProvider.getInstance(getActivity()).deleteObserver(this);
    }
}
