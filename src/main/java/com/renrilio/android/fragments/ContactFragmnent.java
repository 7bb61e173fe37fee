package com.renrilio.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.misc.TransactionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.CustomViews.CustomToastView;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.Utils.OnCustomClickContactFrontListener;
import com.renrilio.android.Utils.OnCustomClickContactListener;
import com.renrilio.android.activities.AddContactForMatchActivity;
import com.renrilio.android.activities.BaseActivity;
import com.renrilio.android.activities.ChatActivity;
import com.renrilio.android.adapters.ContactsAdapter;
import com.renrilio.android.adapters.ContactsFromAddressBookAdapter;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Chat;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Observer receives provider responses in update; OnCustomContactClick and registr are the row
 * callbacks the two adapters invoke with this fragment; onRefresh serves pull-to-refresh on the
 * contacts tab; onTouch forwards to the side-index gesture detector; updateCount serves
 * BaseActivity's match-count callback.
 */
public class ContactFragmnent extends Fragment implements Observer, OnCustomClickContactListener,
        OnCustomClickContactFrontListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        BaseActivity.MatchCountCallback{

    /**
     * Type value for rows built from the server's contacts array in updateGetContact; registr
     * opens a chat only for rows whose type is above 1, which this value is.
     */
    public static final int MATCHES = 2;
    /**
     * Type value for pending requests from the server's requests array, and for address-book
     * contacts once updateMatchesRequest records their request; registr opens no chat for them.
     * Address-book rows use 0, and customClickRemoveInItem marks locally removed ones -1.
     */
    public static final int MATCH_REQUEST = 1;
    /**
     * Passed to every MixpanelAPI.getInstance call in this class.
     */
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Row layout handed in by the most recent OnCustomContactClick, kept alongside
     * contactFromClick.
     */
    private RelativeLayout relativeLayoutMatch;
    /**
     * Adapter for the matches tab, bound to the static addressBookContactsFromInternet list object
     * itself, so changing that list in place and calling notifyDataSetChanged refreshes the rows.
     * It is created lazily by whichever path first has data.
     */
    private ContactsAdapter adapter;
    /**
     * Shown in init and by the block, remove and match actions; dismissed by the response handlers
     * or by the local failure branches.
     */
    private ProgressDialog progressDialog;
    private RenrilioProvider provider;
    /**
     * Static and reassigned by each init, so they point at the views of the most recently inflated
     * layout.
     */
    public static ListView listViewContacts;
    public static ListView listViewContactFromBook;
    private TextView textViewButtonContacts;
    private TextView textViewButtonMatches;
    private TextView textViewContactsAdd;
    private TextView textViewActionBar;
    private RelativeLayout relativeLayoutEmptyList;
    private RelativeLayout relativeLayoutSideIndexShow;
    private RelativeLayout relativeLayoutaddMatchrequestButton;
    private RelativeLayout relativeLayoutContactFragment;
    Typeface typeface;
    /**
     * Set to 1 while the fragment is hidden and back to 0 when it is shown; onResume re-registers
     * as observer only while it is 0.
     */
    public static int fragmentIsVisibleAll = 0;
    /**
     * Wraps the contacts-tab list only; it is hidden on the matches tab.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private int currentList = 0; //On what list you are· 0 from Matches· 1 From Contacts
    private LinearLayout sideIndex;
    /**
     * Number of side-index sections, set in updateList and used as the divisor that turns a touch
     * height into a section.
     */
    private int indexListSize;
    /**
     * Set from total_count in each GET_CONTACTS response; when it is 0 the contacts array is not
     * read at all.
     */
    private int totalCount = 0;
    /**
     * Becomes 1 after the first GET_CONTACTS merge, which alone seeds its working copy from the
     * database.
     */
    private int firstLoad = 0;
    /**
     * Lets the first onResume after creation skip the list refresh, since onCreateView has just
     * filled the lists.
     */
    private int flagFirstStart = 0;
    /**
     * Created in updateListAlpha; null until that method first runs.
     */
    private GestureDetector mGestureDetector;
    /**
     * Last touch position on the side index, shared by the touch listener in updateList, which
     * sets it, and SideIndexGestureListener, which shifts it by scroll deltas.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    /**
     * Height of the side-index column in pixels, read again before each position calculation
     * because a view reports 0 until it has been laid out.
     */
    private int sideIndexHeight;
    /**
     * True while the contacts tab is selected; updateBlockContact rebuilds the side index only
     * then.
     */
    private boolean flagContactFromBook = false;
    public static int flagMatchFromContact = 0;   // 0 from matches //1 from contact
    /**
     * One entry per run of equal first letters in the sorted contacts list: {uppercase letter,
     * first row index, last row index}, in list order. The position in this list is what a touch
     * on the side index selects.
     */
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * Uppercase section letter mapped to the row where that section starts, used to scroll
     * listViewContactFromBook.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();
    /**
     * Row chosen by the last OnCustomContactClick; the block and delete response handlers act on
     * it once the server replies.
     */
    private AddressBookContact contactFromClick = null;
    /**
     * Address-book contact whose match request is pending; updateMatchesRequest moves it to the
     * matches list when the answer arrives.
     */
    private AddressBookContact addressBookContactForMatch;
    /**
     * Rows of the matches tab, shared with ContactsAdapter; updateSetContactInList reloads them
     * from the database and onCreate replaces the list with an empty one.
     */
    public static ArrayList<AddressBookContact> addressBookContactsFromInternet = new ArrayList<>();
    /**
     * Rows of the contacts tab, shared with ContactsFromAddressBookAdapter and the side index;
     * filled from the stored address book.
     */
    public static ArrayList<AddressBookContact> addressBookContactsFromContact =
            new ArrayList<>();
    /**
     * Created in createViewNotFirst or on the first switch to the contacts tab, whichever runs
     * first.
     */
    private ContactsFromAddressBookAdapter addressBookAdapter;
    /**
     * Display names of this shape (letters, digits or ._- then @, lowercase letters, one or more
     * dots, lowercase letters) are not stored by readContacts.
     */
    static final String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Index of the last clicked row within the list that currentList selected at click time; the
     * block and delete handlers remove that index.
     */
    private int selectPosition;

    /**
     * Forwards to the detector created in updateListAlpha, so it needs that method to have run
     * once.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Refreshes the notification badge through the host, which must be a MainActivity or the cast
     * throws.
     */
    @Override
    public void updateCount() {
        ((MainActivity)getActivity()).updateNotificationCount();
    }

    /**
     * Moves the stored touch point by each scroll delta and jumps the list while both coordinates
     * stay non-negative. Example: sideIndexY 100 with distanceY -20 gives 120, one section lower
     * when sections are 20 pixels tall.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            if (sideIndexX >= 0 && sideIndexY >= 0)
            {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Maps the stored touch height to a section and scrolls the contacts list to that section's
     * first row. Example: a 520-pixel column with 26 sections gives 20 pixels each; y 130 gives
     * position 6, the seventh section, and sections supplies the row where its letter starts.
     */
    private void displayListItem() {
        sideIndexHeight = sideIndex.getHeight();
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
        // The cast truncates, so any y inside a section's band picks that section.
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            int subitemPosition = sections.get(indexItem[0]);
            listViewContactFromBook.setSelection(subitemPosition);
        }
    }

    /**
     * Rebuilds the side-index column from alphabet: one centred blue TextView per section, each
     * with layout weight 1 so the sections share the column height evenly, then installs the touch
     * handler. With no sections the column is left empty and no handler is installed.
     */
    private void updateList() {
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        int tmpIndexListSize = (int)Math.floor(sideIndex.getHeight()/20);
        int extraItems = indexListSize;

        int textSize;
        // More sections get smaller text so they fit: fewer than 12 use 14, 12 to 19 use 12, 20 to
        // 30 use 10, 31 to 39 use 9, and 40 or more use 8. Example: 15 sections give 12.
        if(alphabet.size()<12){
            textSize = 14;
        }else if(alphabet.size()<20){
            textSize = 12;
        }else if(alphabet.size()<31){
            textSize = 10;
        }else if(alphabet.size()<40){
            textSize = 9;
        }else{
            textSize = 8;
        }

        // Counts from 1, so i-1 is the alphabet index.
        for (double i = 1; i <= indexListSize; i++) {
            String tmpLetter = alphabet.get((int)i-1)[0].toString();
            TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(textSize);
            tmpTV.setTextColor(Color.BLUE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,1);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }
        sideIndexHeight = sideIndex.getHeight();
        // ACTION_DOWN jumps at once and returns true, so the view keeps receiving the gesture's
        // later events; ACTION_MOVE repeats the lookup with a range check. A move outside the
        // sections falls through to the ACTION_UP case and returns false.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        displayListItem();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The column may have been resized since the last event, so the height is
                        // read again.
                        sideIndexHeight = sideIndex.getHeight();
                        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
                        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
                        if(itemPosition < alphabet.size() && itemPosition > -1){
                            Object[] indexItem = alphabet.get(itemPosition);
                            int subitemPosition = sections.get(indexItem[0]);
                            listViewContactFromBook.setSelection(subitemPosition);
                            return true;
                        }
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Sorts the contacts list and groups consecutive names by first character, ignoring case, with
     * a digit first character grouped under #. Example: Adam, Amy, Ben gives {A,0,1} when Ben
     * arrives and {B,2,2} after the loop, and sections maps A to 0 and B to 2. Finishes by
     * redrawing the column through updateList.
     */
    private void updateListAlpha() {
        Collections.sort(addressBookContactsFromContact);
        List<String> alphaList = new ArrayList<>();
        for(int i = 0; i < addressBookContactsFromContact.size(); i++){
            alphaList.add(addressBookContactsFromContact.get(i).name);
        }
        int start = 0;
        int tempSize = 0;
        alphabet.clear();
        String prevLetter = null;
        // A fresh detector per rebuild, feeding scroll gestures to SideIndexGestureListener.
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        // matches() needs the whole one-character string to be a digit, so only digit first
        // characters become #.
        Pattern pattern = Pattern.compile("[0-9]");
        for (String alpha : alphaList) {
            // Index of the previous row, that is, the last row of the section a letter change
            // would close.
            int end = tempSize - 1;
            String curLetter = alpha.substring(0, 1);
            Matcher matcher = pattern.matcher(curLetter);
            if(matcher.matches()){
                curLetter = "#";
            }
            // A letter change closes the previous section, running from start to the previous row,
            // and the new one begins right after it.
            if (prevLetter != null && !curLetter.equalsIgnoreCase(prevLetter)) {
                Object[] tmpIndexItem = new Object[3];
                tmpIndexItem[0] = prevLetter.toUpperCase();
                tmpIndexItem[1] = start;
                tmpIndexItem[2] = end;
                alphabet.add(tmpIndexItem);
                start = end + 1;
            }
            // Records the new section's start row; equalsIgnoreCase with a null prevLetter is
            // false, so the first name also lands here.
            if (!curLetter.equalsIgnoreCase(prevLetter)){
                sections.put(curLetter.toUpperCase(), start);
            }
            tempSize++;
            prevLetter = curLetter;
        }

        // Closes the last section, which no letter change follows; skipped for an empty list.
        if(prevLetter!=null){
            Object[] tmpIndexItem = new Object[3];
            tmpIndexItem[0]=prevLetter.toUpperCase();
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = tempSize - 1;
            alphabet.add(tmpIndexItem);
        }
        updateList();
    }

    /**
     * Replaces both static lists with empty ones so a new instance starts without rows from an
     * earlier one; click and the createView methods then see empty lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressBookContactsFromContact = new ArrayList<>();
        addressBookContactsFromInternet = new ArrayList<>();
        addressBookContactsFromInternet.clear();
        addressBookContactsFromContact.clear();
    }

    /**
     * Binds the views, shows the blocking progress dialog, sets up the host's action bar and
     * installs the click handlers. It has to run before createViewFirst or createViewNotFirst,
     * which use the bound views and the dialog.
     */
    public void init(View v){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // Not cancelable, so it stays up until a response handler or a failure branch dismisses
        // it.
        progressDialog.show();
        relativeLayoutEmptyList = (RelativeLayout) v.findViewById(R.id.relativeLayoutEmptyList);
        relativeLayoutSideIndexShow = (RelativeLayout) v.findViewById(R.id.sideIndexShow);
        relativeLayoutaddMatchrequestButton = (RelativeLayout) v.findViewById(
                R.id.addMatchrequestButton);
        relativeLayoutContactFragment = (RelativeLayout) v.findViewById(R.id.relativeLayoutContactFragment);
        listViewContacts = (ListView) v.findViewById(R.id.contact_swipe_list);
        listViewContactFromBook = (ListView) v.findViewById(R.id.contact_swipe_list_from_notebook);
        // The matches tab is the one shown first, matching currentList 0.
        listViewContacts.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorScheme(
                R.color.contacts_grin,
                R.color.add_event_activity_add_event,
                R.color.contacts_grin,
                R.color.add_event_activity_add_event);
        // Pull-to-refresh re-reads the device address book in onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        textViewButtonContacts = (TextView) v.findViewById(R.id.textViewButtonContacts);
        textViewButtonMatches = (TextView) v.findViewById(R.id.textViewButtonMatches);
        textViewContactsAdd = (TextView) v.findViewById(R.id.textViewContactsAdd);
        // Looked up in the host activity's layout, not in this fragment's view.
        textViewActionBar = (TextView)getActivity().findViewById(R.id.actionBarTextView);

        if(PreferencesUtils.getTotalUnreadMessageCount(getActivity())!=0){
            if(Integer.parseInt(String.valueOf(PreferencesUtils.getTotalUnreadMessageCount
                    (getActivity())))>99){
            }
        }
        ((MainActivity)getActivity()).setTitleForActionBar(null);
        ((MainActivity)getActivity()).setRightSideIcons(0);
        ((MainActivity)getActivity()).setLeftSideIcons(1);
        // A missing font asset is ignored and the tabs keep the default typeface.
        try {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf");
            textViewButtonContacts.setTypeface(typeface);
            textViewButtonMatches.setTypeface(typeface);
            textViewContactsAdd.setTypeface(typeface);
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");
        }catch (Exception e){}
        click();
    }

    /**
     * Wires both tab buttons and the add-match button, then sets the initial matches state. Right
     * after onCreate the list is empty, so the placeholder shows until a response fills it.
     */
    public void click(){
        clickListContactFromMatches();
        clickListContactFromBook();
        relativeLayoutaddMatchrequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before each startActivity call in this class.
                BaseActivity.START_ACTIVITY = true;
                startActivity(new Intent(getActivity(),
                        AddContactForMatchActivity.class));
            }
        });
        if(addressBookContactsFromInternet.size() == 0) {
            relativeLayoutEmptyList.setVisibility(View.VISIBLE);
        }else{
            relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(
                    R.color.notification_background));
            Collections.sort(addressBookContactsFromInternet);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Selecting matches hides the swipe layout, the contacts list and the side index, and shows
     * the placeholder on a white background when there are no matches.
     */
    private void clickListContactFromMatches() {
        textViewButtonMatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagContactFromBook = false;
                textViewButtonMatches.setTextColor(getResources().getColor(R.color.contacts_matches_menu));
                textViewButtonContacts.setTextColor(getResources().getColor(R.color.contacts_contact_menu));
                listViewContacts.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                listViewContactFromBook.setVisibility(View.GONE);
                relativeLayoutSideIndexShow.setVisibility(View.GONE);
                // Read by checkEmptyList, OnCustomContactClick and the response handlers to pick
                // the list they work on.
                currentList = 0;
                if(addressBookContactsFromInternet.size() == 0){
                    relativeLayoutEmptyList.setVisibility(View.VISIBLE);
                    relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(R.color.white));
                }else{
                    relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(
                            R.color.notification_background));
                    Collections.sort(addressBookContactsFromInternet);
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Selecting contacts shows the contacts list with pull-to-refresh and the side index. The
     * adapter is created here when createViewFirst ran, since that path creates none. The index is
     * rebuilt each time because the list may have changed while the tab was hidden.
     */
    private void clickListContactFromBook() {
        textViewButtonContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagContactFromBook = true;
                textViewButtonMatches.setTextColor(getResources().getColor(R.color.contacts_contact_menu));
                textViewButtonContacts.setTextColor(getResources().getColor(R.color.contacts_matches_menu));
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                listViewContactFromBook.setVisibility(View.VISIBLE);
                relativeLayoutSideIndexShow.setVisibility(View.VISIBLE);
                listViewContacts.setVisibility(View.GONE);
                relativeLayoutEmptyList.setVisibility(View.GONE);
                currentList = 1;
                if(addressBookContactsFromContact.size() != 0){
                    relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(
                            R.color.notification_background));
                }else{
                    relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (addressBookAdapter != null) {
                    Collections.sort(addressBookContactsFromContact);
                    addressBookAdapter.notifyDataSetChanged();
                } else {
                    Collections.sort(addressBookContactsFromContact);
                    addressBookAdapter = new ContactsFromAddressBookAdapter(getActivity(),
                            addressBookContactsFromContact, ContactFragmnent.this,
                            ContactFragmnent.this);
                    listViewContactFromBook.setAdapter(addressBookAdapter);
                    addressBookAdapter.notifyDataSetChanged();
                }
                updateListAlpha();
            }
        });
    }

    /**
     * Registers as observer before any request is sent, so the GET_CONTACTS answer requested by
     * createViewFirst or createViewNotFirst reaches update. The stored first-contact flag chooses
     * between the initial import and the stored path.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        provider = RenrilioProvider.getInstance(getActivity());
        provider.addObserver(this);
        View v = inflater.inflate(R.layout.fragment_contact, null);
        // Bound before init so updateList can fill it later.
        sideIndex = (LinearLayout) v.findViewById(R.id.sideIndex);
        init(v);
        if(PreferencesUtils.getFlagFirstGetContact(getActivity())==0){
            createViewFirst();
        }else{
            createViewNotFirst();
        }
        return v;
    }

    /**
     * First run: sets the flag first, so later creations take createViewNotFirst even if the
     * import fails. readContacts runs inside one ORMLite transaction on the calling thread, then
     * the stored address book is loaded and sorted. Offline, the placeholder is shown on a white
     * background.
     */
    private void createViewFirst() {
        PreferencesUtils.setFlagFirstGetContact(getActivity());
        try {
            // callInTransaction commits all writes readContacts makes together, or rolls them back
            // if call throws.
            TransactionManager.callInTransaction(HelperFactory.getHelper()
                    .getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            readContacts();
                            return null;
                        }
                    });
            addressBookContactsFromContact.addAll(HelperFactory.getHelper()
                    .getAddresBookContactDAO().getContactAddressBook());
            Collections.sort(addressBookContactsFromContact);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(RenrilioProvider.checkInternetConnection(getActivity())){
            getContactsFromServer();
        }else{

            relativeLayoutEmptyList.setVisibility(View.VISIBLE);
            relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Later runs: shows the stored address book at once, then either asks the server for contacts
     * or, offline, shows the matches stored by earlier responses. A SQLException stops at that
     * point, leaving the lists as far as they were filled.
     */
    private void createViewNotFirst() {
        try {
            addressBookContactsFromContact.addAll(HelperFactory.getHelper()
                    .getAddresBookContactDAO().getContactAddressBook());
            Collections.sort(addressBookContactsFromContact);
            addressBookAdapter = new ContactsFromAddressBookAdapter(
                    getActivity(), addressBookContactsFromContact, ContactFragmnent.this, ContactFragmnent.this);
            listViewContactFromBook.setAdapter(addressBookAdapter);
            if(RenrilioProvider.checkInternetConnection(getActivity())){
                getContactsFromServer();
            }else{
                // Offline, the stored server rows stand in for a response.
                addressBookContactsFromInternet.addAll(HelperFactory.getHelper()
                        .getAddresBookContactDAO().getContactFromServer());
                if(addressBookContactsFromInternet.size() != 0){
                    Collections.sort(addressBookContactsFromInternet);
                    relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(
                            R.color.notification_background));
                    adapter = new ContactsAdapter(getActivity(), addressBookContactsFromInternet,
                            ContactFragmnent.this, this);
                    listViewContacts.setAdapter(adapter);
                    // Dismissed only when stored matches exist; the online path leaves it to the
                    // GET_CONTACTS answer.
                    progressDialog.dismiss();
                }else{
                    relativeLayoutEmptyList.setVisibility(View.VISIBLE);
                    relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Hidden: stops observing, so responses are not applied while another fragment is shown.
     * Shown: setVisibleFragmentFromHidden re-registers and refreshes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            fragmentIsVisibleAll = 1;
            provider.deleteObserver(this);
        }else{
            setVisibleFragmentFromHidden();
        }
    }

    /**
     * Re-registers, then refreshes the matches tab from the server when online or re-sorts the
     * stored rows otherwise, and redraws the contacts list and side index.
     */
    private void setVisibleFragmentFromHidden() {
        if(PreferencesUtils.getTotalUnreadMessageCount(getActivity())>0){
            if(Integer.parseInt(String.valueOf(PreferencesUtils.getTotalUnreadMessageCount(
                    getActivity())))>99){
            }
        }
        provider.addObserver(this);
        fragmentIsVisibleAll = 0;
        // Hides the action bar title view looked up in init.
        textViewActionBar.setVisibility(View.GONE);
        checkEmptyList();
        if (RenrilioProvider.checkInternetConnection(getActivity())){
            getContactsFromServer();
        }else {
            Collections.sort(addressBookContactsFromInternet);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
        if(addressBookAdapter != null){
            addressBookAdapter.notifyDataSetChanged();
        }
        Collections.sort(addressBookContactsFromContact);
        updateListAlpha();
    }

    /**
     * Sets the background for the selected tab and, for matches, hides the placeholder when rows
     * exist. Rows give the grey background, none give white; for contacts only the background
     * changes. It never shows the placeholder; callers do that.
     */
    public void checkEmptyList(){
        if (currentList == 0) {
            if (addressBookContactsFromInternet.size() != 0) {
                relativeLayoutEmptyList.setVisibility(View.GONE);
                relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(
                        R.color.notification_background));
            } else {
                relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }else{
            if(addressBookContactsFromContact.size()!=0){
                relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(
                        R.color.notification_background));
            }else{
                relativeLayoutContactFragment.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Only sends the request; the answer arrives in update as GET_CONTACTS.
     */
    private void getContactsFromServer() {
        provider.getContacts();
    }

    /**
     * Imports the device address book into the database. Stored address-book rows are loaded first
     * so saveContactsFromBookInDataBase can update them instead of adding duplicates. Only
     * contacts flagged as having a phone number are handled; for each, all phones and emails are
     * read by contact id and saved unless the display name has the email shape.
     */
    public void readContacts() {
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // Rows stored by earlier imports, compared by addressBookId.
        ArrayList<AddressBookContact> addressList = new ArrayList<>();
        try {
            addressList.addAll(HelperFactory.getHelper()
                    .getAddresBookContactDAO().getContactFromCheckContacts());
        } catch (SQLException e) {}
        Collections.sort(addressList);
        ArrayList<ContactPhone> phoneContact = new ArrayList<>();
        ArrayList<ContactEmail> emailContact = new ArrayList<>();

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                // The lookup key, hashed into addressBookId when saved.
                String unicId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                String image_uri = cur.getString(
                        cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
                // The same two lists are reused for every contact, so they are emptied first.
                phoneContact.clear();
                emailContact.clear();
                // HAS_PHONE_NUMBER holds 1 or 0 as text, hence the parse.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // Binds the contact id to the ? placeholder, so only this contact's phone rows
                    // come back.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        phoneContact.add(new ContactPhone(pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER))));
                    }
                    pCur.close();
                    // Emails are read only inside the phone branch, so a contact with emails but
                    // no phone is not imported.
                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (emailCur.moveToNext()) {
                        emailContact.add(new ContactEmail(emailCur.getString(emailCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Email.DATA))));
                    }
                    emailCur.close();
                    Log.e("TAG", String.valueOf(phoneContact.size()) +
                            "  =  " + String.valueOf(emailContact.size()));
                    Pattern mPattern = Pattern.compile(emailPattern);
                    Matcher matcher = mPattern.matcher(name);
                    // Names shaped like an email address are logged and skipped.
                    if (matcher.matches()) {
                        Log.e("TAG 2", name);
                    } else {
                        saveContactsFromBookInDataBase(addressList, image_uri, name, unicId,
                                phoneContact, emailContact);
                    }
                }
            }
            phoneContact.clear();
            emailContact.clear();
        }
        cur.close();
    }

    /**
     * Stores one device contact. addressBookId is the hash of the lookup key; each stored row with
     * the same id is updated and has its phone and email collections replaced by the fresh ones.
     * With no match the contact is created first and then given its collections, so the row exists
     * before its children are linked. Any failure, including a null lookup key in the constructor,
     * skips the contact without error.
     */
    private void saveContactsFromBookInDataBase(ArrayList<AddressBookContact> addressList,
                                                String image_uri, String name, String unicId,
                                                ArrayList<ContactPhone> phoneContact,
                                                ArrayList<ContactEmail> emailContact) {
        boolean isEmpty = true;
        AddressBookContact addressBookContact;
        try {
            addressBookContact = new AddressBookContact(null,
                    image_uri,
                    false,
                    name,
                    null,
                    0,
                    null,
                    unicId.hashCode(),
                    null,
                    null,
                    null,
                    null,
                    emailContact,
                    phoneContact,
                    null,
                    0);
        } catch (Exception e) {
            return;
        }
        try {
            for (int i = 0; i < addressList.size(); i++) {
                if (addressBookContact.addressBookId == addressList.get(i).addressBookId) {
                    try {
                        HelperFactory.getHelper().getAddresBookContactDAO()
                                .updateForId(addressBookContact);
                        // The old phones and emails are copied out first and then removed as a
                        // batch.
                        ArrayList<ContactPhone> tempPhone = new ArrayList<ContactPhone>();
                        ArrayList<ContactEmail> tempEmail = new ArrayList<ContactEmail>();
                        tempPhone.addAll(addressList.get(i).contactPhones);
                        tempEmail.addAll(addressList.get(i).contactEmails);
                        addressList.get(i).removeCollectionPhone(tempPhone);
                        addressList.get(i).removeCollectionEmail(tempEmail);
                        addressList.get(i).addCollectionPhone(phoneContact);
                        addressList.get(i).addCollectionEmail(emailContact);
                        HelperFactory.getHelper().getAddresBookContactDAO().update(addressList.get(i));
                        // Marks that a stored row was updated, so no new row is created below.
                        isEmpty = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isEmpty) {
                HelperFactory.getHelper().getAddresBookContactDAO().create(addressBookContact);
                addressBookContact.addCollectionPhone(phoneContact);
                addressBookContact.addCollectionEmail(emailContact);
                HelperFactory.getHelper().getAddresBookContactDAO().update(addressBookContact);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes only when MainActivity reports this fragment as current. The first resume after
     * creation only sets flagFirstStart; later ones re-sort the matches or create their adapter.
     * The pending-count tracking runs on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(MainActivity.currentFragment==0){
            if(fragmentIsVisibleAll == 0){
                // Not re-registered while hidden, so onHiddenChanged keeps control of observing.
                provider.addObserver(this);
            }
            if(flagFirstStart == 0){
                flagFirstStart = 1;
            }else{
                if(addressBookContactsFromInternet.size() != 0){
                    relativeLayoutEmptyList.setVisibility(View.GONE);
                    if (adapter != null) {
                        Collections.sort(addressBookContactsFromInternet);
                        adapter.notifyDataSetChanged();
                    } else {
                        Collections.sort(addressBookContactsFromInternet);
                        adapter = new ContactsAdapter(getActivity(), addressBookContactsFromInternet,
                                ContactFragmnent.this, this);
                        listViewContacts.setAdapter(adapter);
                    }
                    if(addressBookContactsFromInternet.size() == 0 && !flagContactFromBook){
                        relativeLayoutEmptyList.setVisibility(View.VISIBLE);
                    }
                }
            }
            if(PreferencesUtils.getTotalUnreadMessageCount(getActivity())>0){
                if(Integer.parseInt(String.valueOf(PreferencesUtils.getTotalUnreadMessageCount(
                        getActivity())))>99){
                }
                // The background is corrected only when unread messages exist.
                checkEmptyList();
            }
        }

        MixpanelHelper.getInstance(getActivity()).trackPendingContactsCount();
    }

    /**
     * Stops observing until onResume or setVisibleFragmentFromHidden registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        provider.deleteObserver(this);
    }

    /**
     * Dispatches provider responses by type. GET_CONTACTS merges the server data into the database
     * on a worker thread and reloads the list on the UI thread; the other types update the
     * selected row, the lists, dialogs or the analytics profile.
     */
    @Override
    public void update(Observable observable, Object o) {
        final RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) o;
        switch (response.type) {
            case GET_CONTACTS:
                // The worker gets a snapshot, so the adapter's list is touched only on the UI
                // thread.
                final ArrayList<AddressBookContact> listCopy = new ArrayList<>(addressBookContactsFromInternet);
                // Captured now because getActivity can be null by the time the worker finishes.
                final Activity activity = getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateGetContact(response, listCopy);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return; // the screen was left meanwhile
                                updateSetContactInList();
                            }
                        });
                    }
                }).start();
                // Dismissed right away, without waiting for the worker.
                progressDialog.dismiss();
                break;
            // Counts match requests in a super property: a stored 3 becomes 4, an absent one
            // becomes 1. The same value and the current time go to the people profile before the
            // event is tracked.
            case MATCHES_REQUEST:
                progressDialog.dismiss();
                try {
                    MixpanelAPI mMixpanel =
                            MixpanelAPI.getInstance(getActivity(),
                                    MIXPANEL_TOKEN);
                    JSONObject property = mMixpanel.getSuperProperties();
                    int counter = 0;
                    if (property.has(Constants.MP_SP_ADD_NEW_MATCH_COUNT)) {
                        counter = property.getInt(Constants.MP_SP_ADD_NEW_MATCH_COUNT) + 1;
                    } else {
                        counter++;
                    }
                    property = new JSONObject();
                    property.put(Constants.MP_SP_ADD_NEW_MATCH_COUNT, counter);
                    mMixpanel.registerSuperProperties(property);
                    mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
                    mMixpanel.getPeople().set(property);
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                    property = new JSONObject();
                    property.put(Constants.MP_PP_ADD_NEW_MATCH_LAST_TIME,
                            simpleDateFormat.format(calendar.getTime()));
                    mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
                    mMixpanel.getPeople().set(property);
                    mMixpanel.track(Constants.ADD_NEW_MATCH, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after tracking; analytics failures are caught and do not stop it.
                updateMatchesRequest(response);
                try {
                    // The pending-request count is reported after the new request has been stored
                    // by updateMatchesRequest.
                    ArrayList<AddressBookContact> contacts = new ArrayList<>();
                    contacts.addAll(HelperFactory.getHelper().getAddresBookContactDAO()
                            .getPendingContacts());
                    MixpanelAPI mMixpanel =
                            MixpanelAPI.getInstance(getActivity(),
                                    MIXPANEL_TOKEN);
                    JSONObject property = new JSONObject();
                    property.put(Constants.MP_PP_NUMBER_OF_PENDING_MATCH, contacts.size());
                    mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
                    mMixpanel.getPeople().set(property);
                    property = mMixpanel.getSuperProperties();
                    property.put(Constants.MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT, contacts.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // SMS and email invites confirm with the same dialog.
            case SEND_ANONYMOUS_SMS:
                sendAnonymousEmailOrSMS();
                break;
            case SEND_ANONYMOUS_EMAIL:
                sendAnonymousEmailOrSMS();
                break;
            case CONNECTION_ERROR:
                updateConnectionError();
                break;
            case DELETE_REQUEST:
                updateRequestDelete();
                break;
            case BLOCK_CONTACTS:
                updateBlockContact();
                break;
        }
    }

    /**
     * Informational dialog whose OK button only closes it.
     */
    private void sendAnonymousEmailOrSMS() {
        AlertDialog.Builder alertDialogEmailOrSMS =
                new AlertDialog.Builder(getActivity());
        alertDialogEmailOrSMS.setMessage(R.string.invite_success_message);
        alertDialogEmailOrSMS.setPositiveButton(getString(R.string.ok), null);
        alertDialogEmailOrSMS.show();
    }

    /**
     * Clears flagMatchFromContact so a later MATCHES_REQUEST answer is not applied to the waiting
     * contact. Shows stored matches if any, otherwise the placeholder on the matches tab, and ends
     * the progress dialog.
     */
    private void updateConnectionError() {
        flagMatchFromContact = 0;
        if(addressBookContactsFromInternet.size() == 0 && currentList==0){
            relativeLayoutEmptyList.setVisibility(View.VISIBLE);
        }
        if(addressBookContactsFromInternet.size() != 0){
            if(adapter == null){
                adapter = new ContactsAdapter(getActivity(), addressBookContactsFromInternet,
                        ContactFragmnent.this, this);
                Collections.sort(addressBookContactsFromInternet);
                listViewContacts.setAdapter(adapter);
            }
        }
        checkEmptyList();
        progressDialog.dismiss();
    }

    /**
     * Applies a confirmed block to contactFromClick: marks it blocked and hidden, hands it to
     * BlockFragment's list, removes row selectPosition from the list chosen by currentList, and
     * stores it. The side index is rebuilt only while the contacts tab is selected.
     */
    private void updateBlockContact() {
        contactFromClick.isBlocked = true;
        contactFromClick.isShow = false;
        BlockFragment.addressBookContactsBlock.add(contactFromClick);
        if (currentList == 0)
        {
            // selectPosition must still index the same row; it was set when the block was
            // requested.
            addressBookContactsFromInternet.remove(selectPosition);
            adapter.notifyDataSetChanged();
        } else {
            addressBookContactsFromContact.remove(selectPosition);
            addressBookAdapter.notifyDataSetChanged();
        }
        try {
            HelperFactory.getHelper().getAddresBookContactDAO().update(contactFromClick);
        } catch (SQLException e) {}
        progressDialog.dismiss();
        if (addressBookContactsFromInternet.size() == 0) {
            relativeLayoutEmptyList.setVisibility(View.VISIBLE);
        }
        if (flagContactFromBook) {
            updateListAlpha();
        }
        checkEmptyList();
    }

    /**
     * A contact turned into a request from the address book carries the chat marker that
     * updateMatchesRequest sets; deleting it turns it back into a plain address-book row (type 0,
     * no contactId) and moves it from matches to contacts. Any other row is deleted from the
     * database and, when the index is in range, from the matches list.
     */
    private void updateRequestDelete() {
        if(contactFromClick.chat!=null && contactFromClick.chat.equals("123")){
            try {
                contactFromClick.type = 0;
                contactFromClick.isShow = false;
                contactFromClick.contactId = null;
                HelperFactory.getHelper().getAddresBookContactDAO().update(contactFromClick);
                addressBookContactsFromContact.add(contactFromClick);
                addressBookContactsFromInternet.remove(selectPosition);
                adapter.notifyDataSetChanged();
            }catch (Exception e){}
        }else{
            try {
                HelperFactory.getHelper().getAddresBookContactDAO().delete(contactFromClick);
                if(addressBookContactsFromInternet!=null && selectPosition >= 0 &&
                        selectPosition<addressBookContactsFromInternet.size()){
                    addressBookContactsFromInternet.remove(selectPosition);
                }
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }catch (SQLException e){}
        }
        if(addressBookContactsFromInternet.size() == 0){
            relativeLayoutEmptyList.setVisibility(View.VISIBLE);
        }
        progressDialog.dismiss();
        checkEmptyList();
    }

    // works on a copy of the shown list (this parameter): the shown one is reloaded on the UI thread, in updateSetContactInList
    private void updateGetContact(RenrilioProvider.DataResponse response,
                                  ArrayList<AddressBookContact> addressBookContactsFromInternet) {
        // Merges one GET_CONTACTS answer into the database. The list argument only records which
        // rows exist during the merge; updateSetContactInList afterwards reloads the shown list
        // from the database, so the writes here are what count. An exception stops the merge and
        // keeps the rows already written.
        try {
            // Only the first response seeds the copy from the database; later copies are taken
            // from the shown list, which is already loaded.
            if(firstLoad ==0){
                addressBookContactsFromInternet.addAll(HelperFactory.getHelper()
                        .getAddresBookContactDAO().getContactFromServer());
                firstLoad =1;
            }
            List<AddressBookContact> tempListForCheck = new ArrayList<AddressBookContact>();
            tempListForCheck.clear();
            // Server-sourced and blocked rows, searched by contactId to tell existing matches from
            // new ones.
            tempListForCheck.addAll(HelperFactory.getHelper()
                    .getAddresBookContactDAO().getContactFromServerOrBlock());
            // Expected shape: a response object with total_count, updated,
            // total_unread_message_count, contacts and requests; a missing key throws and ends the
            // merge.
            JSONObject responseObject = response.jsonObject.getJSONObject("response");
            totalCount = responseObject.getInt("total_count");
            PreferencesUtils.setUpdated(getActivity(), responseObject.getString("updated"));
            PreferencesUtils.setTotalUnreadMessageCount(getActivity(), responseObject
                    .getInt("total_unread_message_count"));
            JSONArray jsonArrayMatches = responseObject.getJSONArray("contacts");
            if (totalCount != 0) {
                for (int i = 0; i < jsonArrayMatches.length(); i++) {
                    JSONObject jsonObjectMatches = jsonArrayMatches.getJSONObject(i);
                    String requestId = jsonObjectMatches.getString("request_id");
                    String renrilioId = jsonObjectMatches.getString("renrilio_id");
                    String name = jsonObjectMatches.getString("name");
                    String avatar = jsonObjectMatches.getString("avatar");
                    boolean isBlocked = jsonObjectMatches.getBoolean("is_blocked");
                    String chatId = jsonObjectMatches.getString("chat_id");
                    int unreadMessageCount = jsonObjectMatches.getInt("unread_message_count");
                    String lastMessage = jsonObjectMatches.getString("last_message");
                    boolean flagUpdate = false;
                    // Every stored row whose contactId equals this request id gets the new unread
                    // count and last message, and then no new row is made.
                    for(int j = 0; j < tempListForCheck.size(); j++){
                        if(tempListForCheck.get(j).contactId != null){
                            if(requestId.equals(tempListForCheck.get(j).contactId)){
                                tempListForCheck.get(j).totalUnreadMessageCount = unreadMessageCount;
                                tempListForCheck.get(j).lastMessage = lastMessage;
                                HelperFactory.getHelper().getAddresBookContactDAO()
                                        .updateForRenrilioId(tempListForCheck.get(j));
                                flagUpdate = true;
                            }
                        }
                    }
                    // New match: stored with type MATCHES, added to the copy only when not blocked
                    // and not already contained, and its chat stored when a chat id is present.
                    if(!flagUpdate){
                        AddressBookContact addressBookContactContacts = new AddressBookContact(
                                requestId,
                                avatar,
                                isBlocked,
                                name,
                                renrilioId,
                                MATCHES,
                                chatId,
                                0,
                                null,
                                null,
                                null,
                                null,
                                new ArrayList<ContactEmail>(),
                                new ArrayList<ContactPhone>(),
                                lastMessage,
                                unreadMessageCount);
                        try {
                            HelperFactory.getHelper().getAddresBookContactDAO()
                                    .createOrUpdate(addressBookContactContacts);
                            if (!isBlocked &&
                                    !addressBookContactsFromInternet.contains(addressBookContactContacts)) {
                                addressBookContactsFromInternet.add(addressBookContactContacts);
                            }
                            if (chatId != null) {
                                HelperFactory.getHelper().getChatDAO()
                                        .createOrUpdate(new Chat(chatId, name, avatar));
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Requests: one already in the copy is written back unchanged; a new one is stored as
            // MATCH_REQUEST, with create_date in the argument position where matches pass
            // last_message.
            JSONArray jsonArrayRequest = responseObject.getJSONArray("requests");
            if (jsonArrayRequest.length() != 0) {
                for (int i = 0; i < jsonArrayRequest.length(); i++) {
                    JSONObject jsonObjectRequest = jsonArrayRequest.getJSONObject(i);
                    String requestId = jsonObjectRequest.getString("request_id");
                    String createDate = jsonObjectRequest.getString("create_date");
                    String name = jsonObjectRequest.getString("title");
                    boolean flagUpdateRequest = false;
                    for(int j = 0; j < addressBookContactsFromInternet.size(); j++ ){
                        if(requestId.equals(addressBookContactsFromInternet.get(j).contactId)){
                            HelperFactory.getHelper().getAddresBookContactDAO()
                                    .update(addressBookContactsFromInternet.get(j));
                            flagUpdateRequest = true;
                        }
                    }
                    if(!flagUpdateRequest) {
                        AddressBookContact addressBookContactRequest = new AddressBookContact(
                                requestId, null, false, name, null,
                                MATCH_REQUEST, null, 0, null, null, null, null,
                                new ArrayList<ContactEmail>(), new ArrayList<ContactPhone>(),
                                createDate, 0);
                        HelperFactory.getHelper().getAddresBookContactDAO()
                                .createOrUpdate(addressBookContactRequest);
                        if (!addressBookContactsFromInternet.contains(addressBookContactRequest)) {
                            addressBookContactsFromInternet.add(addressBookContactRequest);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the matches list in place from the database, so the adapter bound to it sees the
     * change, and sorts before notifying or attaching. An empty list on the matches tab shows the
     * placeholder; checkEmptyList then sets the background.
     */
    private void updateSetContactInList() {
        addressBookContactsFromInternet.clear();
        try {
            addressBookContactsFromInternet.addAll(HelperFactory.getHelper()
                    .getAddresBookContactDAO().getContactFromServer());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(addressBookContactsFromInternet.size() != 0){
            relativeLayoutEmptyList.setVisibility(View.GONE);
            if (adapter != null) {
                Collections.sort(addressBookContactsFromInternet);
                adapter.notifyDataSetChanged();
            } else {
                adapter =
                        new ContactsAdapter(getActivity(), addressBookContactsFromInternet,
                                ContactFragmnent.this, this);
                Collections.sort(addressBookContactsFromInternet);
                listViewContacts.setAdapter(adapter);
            }
            progressDialog.dismiss();
        }else if(currentList==0){
            relativeLayoutEmptyList.setVisibility(View.VISIBLE);
        }
        if(PreferencesUtils.getTotalUnreadMessageCount(getActivity())!=0){
            if(Integer.parseInt(String.valueOf(PreferencesUtils.getTotalUnreadMessageCount(
                    getActivity())))>99){
            }
        }
        checkEmptyList();
    }

    /**
     * Handles a successful match request. When it came from the contacts tab (flagMatchFromContact
     * 1), the waiting contact gets the returned match_request_id, type MATCH_REQUEST and the chat
     * marker that updateRequestDelete checks, and moves from contacts to matches. The flag is then
     * reset and the matches adapter created if needed.
     */
    private void updateMatchesRequest(RenrilioProvider.DataResponse response) {
        CustomToastView toast = new CustomToastView(getActivity());
        toast.showToastMessage(getResources().getString(R.string.toast_success));
        if(flagMatchFromContact==1){
            try {
                String matchRequestId = response.jsonObject
                        .getJSONObject("response").getString("match_request_id");
                addressBookContactForMatch.contactId = matchRequestId;
                addressBookContactForMatch.type = MATCH_REQUEST;
                addressBookContactForMatch.chat = "123";
                addressBookContactForMatch.isShow = false;
                // contains decides by AddressBookContact equality, so a row already listed is
                // neither stored nor added again.
                if(!addressBookContactsFromInternet.contains(addressBookContactForMatch)){
                    HelperFactory.getHelper().getAddresBookContactDAO()
                            .createOrUpdate(addressBookContactForMatch);
                    addressBookContactsFromInternet.add(addressBookContactForMatch);
                }
                addressBookContactsFromContact.remove(addressBookContactForMatch);
                HelperFactory.getHelper().getAddresBookContactDAO()
                        .update(addressBookContactForMatch);
                addressBookAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
            flagMatchFromContact = 0;
        }
        if (adapter == null) {
            adapter = new ContactsAdapter(getActivity(), addressBookContactsFromInternet, ContactFragmnent.this, this);
            listViewContacts.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        progressDialog.dismiss();
        checkEmptyList();
    }

    /**
     * Adapter row callback: records the row and contact from the current tab's list, then type 1
     * starts a block and type 2 a removal; other types only record.
     */
    @Override
    public void OnCustomContactClick(View aView, int position, int type,
                                     RelativeLayout relativeLayoutMatch) {
        selectPosition = position;
        if(currentList == 0){
            contactFromClick = addressBookContactsFromInternet.get(position);
        }else {
            contactFromClick = addressBookContactsFromContact.get(position);
        }
        this.relativeLayoutMatch = relativeLayoutMatch;
        if (type == 1) {
            customClickBlockInItem();
        }
        if (type == 2) {
            customClickRemoveInItem();
        }
    }

    /**
     * Address-book-only rows (type 0) are removed locally: type -1, phones and emails cleared,
     * stored, dropped from the list and the index rebuilt. Rows known to the server need a
     * contactId and a connection; the server's DELETE_REQUEST answer is handled in
     * updateRequestDelete.
     */
    private void customClickRemoveInItem() {
        progressDialog.show();
        if(contactFromClick.type == 0){
            contactFromClick.type = -1;
            contactFromClick.contactEmails.clear();
            contactFromClick.contactPhones.clear();
            try {
                HelperFactory.getHelper().getAddresBookContactDAO().update(contactFromClick);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            addressBookContactsFromContact.remove(selectPosition);
            updateListAlpha();
            addressBookAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
            checkEmptyList();
        }else{
            String contactIdRemove = null;
            try{
                // A null contactId throws here, is caught, and leads to the insufficient-data
                // toast.
                contactIdRemove = contactFromClick.contactId.toString();
            }catch (Exception e){}
            if (contactIdRemove != null) {
                if(RenrilioProvider.checkInternetConnection(getActivity())){
                    provider.requestDelete(contactIdRemove);
                } else {
                    Toast.makeText(
                            getActivity(), getResources()
                                    .getString(R.string.base_connection_error), Toast.LENGTH_SHORT)
                            .show();
                    progressDialog.dismiss();
                }
            } else {
                Toast.makeText(
                        getActivity(), getResources()
                                .getString(R.string.insufficient_data), Toast.LENGTH_SHORT)
                        .show();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends a block with whatever identifiers the row has: comma-joined phones, contactId and
     * renrilioId, needing at least one of them. Example: phones 111 and 222 give 111,222. The
     * BLOCK_CONTACTS answer is handled in updateBlockContact.
     */
    private void customClickBlockInItem() {
        progressDialog.show();
        String phone = null;
        List<ContactPhone> contactPhone = new ArrayList<>();
        contactPhone.clear();
        contactPhone.addAll(contactFromClick.contactPhones);
        if (contactPhone.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for(int i = 0; i < contactPhone.size(); i++){
                stringBuilder.append(contactPhone.get(i).phone);
                // The comma goes between entries only, never after the last.
                if(i != (contactFromClick.contactPhones.size()-1)){
                    stringBuilder.append(",");
                }
            }
            phone = stringBuilder.toString();
        }
        String contactId = null;
        try{
            contactId = contactFromClick.contactId;
        }catch (Exception e){}
        String renrilioId = null;
        try{
            renrilioId = contactFromClick.renrilioId;
        }catch (Exception e){}
        if (phone != null || contactId != null || renrilioId != null) {
            if(RenrilioProvider.checkInternetConnection(getActivity())){
                provider.blockContacts(contactId, phone ,renrilioId);
            } else {
                Toast.makeText(
                        getActivity(), getResources()
                                .getString(R.string.base_connection_error), Toast.LENGTH_SHORT)
                        .show();
                progressDialog.dismiss();
            }
        } else {
            Toast.makeText(
                    getActivity(), getResources()
                            .getString(R.string.insufficient_data), Toast.LENGTH_SHORT)
                    .show();
            progressDialog.dismiss();
        }
    }

    /**
     * Asks the server to match an address-book contact by name plus comma-joined phones and
     * emails. Without a name, or with neither phones nor emails, it stops with a toast.
     * flagMatchFromContact is set before the request so updateMatchesRequest moves the contact
     * when the answer arrives.
     */
    public void matchRequest(AddressBookContact addressBookContactForMatch) {
        progressDialog.show();
        String name = null;
        try{
            name = addressBookContactForMatch.name.toString();
        }catch (Exception e){}
        String phone = null;
        List<ContactPhone> contactPhone = new ArrayList<>();
        contactPhone.clear();
        contactPhone.addAll(addressBookContactForMatch.contactPhones);
        if (contactPhone.size() != 0) {
            StringBuilder stringBuilderPhone = new StringBuilder();
            for(int i = 0; i < contactPhone.size(); i++){
                stringBuilderPhone.append(contactPhone.get(i).phone);
                if(i != (addressBookContactForMatch.contactPhones.size()-1)){
                    stringBuilderPhone.append(",");
                }
            }
            phone = stringBuilderPhone.toString();
        }
        String email = null;
        List<ContactEmail> contactEmail = new ArrayList<>();
        contactEmail.clear();
        contactEmail.addAll(addressBookContactForMatch.contactEmails);
        if (contactEmail.size() != 0) {
            StringBuilder stringBuilderEmail = new StringBuilder();
            for(int i = 0; i < contactEmail.size(); i++){
                stringBuilderEmail.append(contactEmail.get(i).email);
                if(i != (addressBookContactForMatch.contactEmails.size()-1)){
                    stringBuilderEmail.append(",");
                }
            }
            email = stringBuilderEmail.toString();
        }
        if (name == null ||
                (email == null && phone == null)) {
            Toast.makeText(
                    getActivity(), getActivity().getResources()
                            .getString(R.string.insufficient_data), Toast.LENGTH_SHORT)
                    .show();
            progressDialog.dismiss();
        } else {
            if (RenrilioProvider.checkInternetConnection(getActivity())) {
                flagMatchFromContact = 1;
                provider.matchesReqest(name, phone, email, null,
                        null, null, null, null, null, null ,false);
            } else {
                Toast.makeText(
                        getActivity(), getResources()
                                .getString(R.string.base_connection_error), Toast.LENGTH_SHORT)
                        .show();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Row tap. On matches, rows of type above 1 open their chat with chat id, name and avatar, and
     * requests do nothing. On contacts, a menu offers a match request (0), an SMS invite sent by
     * the user or through the provider (1, 2), and an email invite sent either way (3, 4).
     */
    @Override
    public void registr(int position) {
        if(currentList == 0){
            AddressBookContact bookContactForChat = addressBookContactsFromInternet.get(position);
            if (bookContactForChat.type > 1) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chat_id", bookContactForChat.chat);
                intent.putExtra("user_name", bookContactForChat.name);
                intent.putExtra("user_avatar", bookContactForChat.avatar);
                BaseActivity.START_ACTIVITY = true;
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }else{
            final AddressBookContact bookContactForRequest = addressBookContactsFromContact.get(position);
            List<ContactPhone> contactPhone = new ArrayList<>();
            List<ContactEmail> contactEmail = new ArrayList<>();
            final List<String> contactPhoneString = new ArrayList<>();
            final List<String> contactEmailString = new ArrayList<>();
            final AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder((MainActivity)getActivity());
            final AlertDialog.Builder alertSMS =
                    new AlertDialog.Builder((MainActivity)getActivity());
            final AlertDialog.Builder alertDialogSuccess =
                    new AlertDialog.Builder((MainActivity)getActivity());
            new AlertDialog.Builder((MainActivity)getActivity());
            contactPhone.clear();
            contactEmail.clear();
            contactPhone.addAll(bookContactForRequest.contactPhones);
            contactEmail.addAll(bookContactForRequest.contactEmails);
            contactPhoneString.clear();
            contactEmailString.clear();
            for (int i = 0; i < contactPhone.size(); i++) {
                // Number strings for the SMS chooser, built before the menu opens.
                contactPhoneString.add(contactPhone.get(i).phone.toString());
            }
            contactEmailString.clear();
            for (int i = 0; i < contactEmail.size(); i++) {
                contactEmailString.add(contactEmail.get(i).email.toString());
            }
            String[] names = getResources().getStringArray(R.array.contacts_menu);
            alertDialog.setCancelable(true);
            alertDialog.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.menu_adapter, names),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    if(position == 0){
                        matchRequest(bookContactForRequest);
                        // Stored right after matchRequest sends the request; updateMatchesRequest
                        // reads it when the answer arrives.
                        addressBookContactForMatch = bookContactForRequest;
                        flagMatchFromContact = 1;
                    }
                    if(position == 1 || position == 2) {
                        sendInviteViewSms(contactPhoneString, alertSMS, position, alertDialogSuccess);
                    }
                    if(position == 3 || position == 4){
                        sendInviteViewEmail(contactEmailString, alertSMS, position, alertDialogSuccess);
                    }
                }
            });
            alertDialog.setPositiveButton(getString(R.string.chat_will_be_charged_cancel), null);
            alertDialog.create();
            alertDialog.show();
        }
    }

    /**
     * Without numbers the dialog shows only the no-phone message. Otherwise tapping a number
     * either opens the device's SMS app with the invite text (position 1) or asks for confirmation
     * and sends it through the provider (position 2). Both paths count the invite in analytics.
     */
    private void sendInviteViewSms(List<String> contactPhoneString,
                                   final AlertDialog.Builder alertSMS, final int position,
                                   final AlertDialog.Builder alertDialogSuccess) {
        String notPhone = getResources().getString(R.string.not_phone);
        if(contactPhoneString.size() == 0){
            alertSMS.setMessage(notPhone);
        }else{
            final String[] array =
                    contactPhoneString.toArray(new String[contactPhoneString.size()]);
            alertSMS.setTitle(getString(R.string.select_number));
            alertSMS.setAdapter(
                    new ArrayAdapter<>(getActivity(), R.layout.menu_adapter, array),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, final int positionSms) {
                            if(position == 1){
                                try {
                                    MixpanelAPI mMixpanel =
                                            MixpanelAPI.getInstance(getActivity(),
                                                    MIXPANEL_TOKEN);
                                    JSONObject property = mMixpanel.getSuperProperties();
                                    int counter = 0;
                                    // Same counter rule as match requests: a stored value plus
                                    // one, or 1 when absent.
                                    if(property.has(Constants.MP_SP_INVITE_CONTACT_COUNT)){
                                        counter =
                                                property.getInt(Constants.MP_SP_INVITE_CONTACT_COUNT)+1;
                                    }else{
                                        counter++;
                                    }
                                    property.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                                    mMixpanel.registerSuperProperties(property);
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat =
                                            new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                                    property = new JSONObject();
                                    property.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                                    property.put(Constants.MP_PP_INVITE_CONTACT_LAST_TIME,
                                            simpleDateFormat.format(calendar.getTime()));
                                    mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
                                    mMixpanel.getPeople().set(property);
                                    property = new JSONObject();
                                    property.put("Type", "SMS");
                                    property.put("Anonymous", "0");
                                    mMixpanel.track(Constants.INVITE_CONTACT, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                // The sms: URI targets the chosen number, and sms_body prefills
                                // the message.
                                sendIntent.setData(Uri.parse("sms:" + array[positionSms].toString()));
                                sendIntent.putExtra("sms_body", getResources()
                                        .getString(R.string.invite_own_sms_message_text));
                                BaseActivity.START_ACTIVITY = true;
                                startActivity(sendIntent);
                            }
                            if(position == 2){
                                alertDialogSuccess.setTitle(R.string.invite_sms_enter_title);
                                alertDialogSuccess.setMessage(R.string.invite_sms_enter_text);
                                alertDialogSuccess.setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if(position == 2){
                                                    // Whitespace is removed before sending: 12 34 56
                                                    // becomes 123456.
                                                    String phonesSend = array[positionSms].toString()
                                                            .trim().replaceAll("\\s","");
                                                    String textSend = getResources().getString(R.string.invite_sms_message_text);
                                                    if (RenrilioProvider.checkInternetConnection(getActivity())) {
                                                        try {
                                                            MixpanelAPI mMixpanel =
                                                                    MixpanelAPI.getInstance(
                                                                            getActivity(), MIXPANEL_TOKEN);
                                                            JSONObject property = mMixpanel.getSuperProperties();
                                                            int counter = 0;
                                                            if (property.has(
                                                                    Constants.MP_SP_INVITE_CONTACT_COUNT)) {
                                                                counter = property.getInt(
                                                                        Constants.MP_SP_INVITE_CONTACT_COUNT) + 1;
                                                            } else {
                                                                counter++;
                                                            }
                                                            property.put(Constants.MP_SP_INVITE_CONTACT_COUNT,
                                                                    counter);
                                                            mMixpanel.registerSuperProperties(
                                                                    property);
                                                            Calendar calendar =
                                                                    Calendar.getInstance();
                                                            SimpleDateFormat simpleDateFormat =
                                                                    new SimpleDateFormat(
                                                                            Constants.MP_DATE_FORMATE);
                                                            property = new JSONObject();
                                                            property.put(
                                                                    Constants.MP_SP_INVITE_CONTACT_COUNT,
                                                                    counter);
                                                            property.put(
                                                                    Constants.MP_PP_INVITE_CONTACT_LAST_TIME,
                                                                    simpleDateFormat.format(
                                                                            calendar.getTime()));
                                                            mMixpanel.getPeople()
                                                                    .identify(mMixpanel.getDistinctId());
                                                            mMixpanel.getPeople().set(property);
                                                            property = new JSONObject();
                                                            property.put("Type", "SMS");
                                                            property.put("Anonymous", "1");
                                                            mMixpanel.track(Constants.INVITE_CONTACT, null);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The SEND_ANONYMOUS_SMS answer shows the success
                                                        // dialog in update.
                                                        provider.sendAnonymousSms(
                                                                phonesSend, textSend);
                                                    }else{
                                                        Toast.makeText(
                                                                getActivity(), getResources()
                                                                        .getString(R.string.base_connection_error),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }
                                            }
                                        });
                                alertDialogSuccess.setNegativeButton(getString(R.string.chat_will_be_charged_cancel), null);
                                alertDialogSuccess.show();
                            }
                        }
                    });
        }
        // Added after the list, so the cancel button appears in both cases.
        alertSMS.setPositiveButton(getString(R.string.chat_will_be_charged_cancel), null);
        alertSMS.create();
        alertSMS.show();
    }

    /**
     * Without emails, opens a mail composer with the own-invite text and no recipient taken from
     * the contact. Otherwise tapping an address either opens the composer addressed to it
     * (position 3) or confirms and sends through the provider (position 4), whose
     * SEND_ANONYMOUS_EMAIL answer shows the success dialog.
     */
    private void sendInviteViewEmail(List<String> contactEmailString,
                                     final AlertDialog.Builder alertSMS, final int position,
                                     final AlertDialog.Builder alertDialogSuccess) {
        getResources().getString(R.string.not_email);
        if(contactEmailString.size() == 0){
            try {
                MixpanelAPI mMixpanel =
                        MixpanelAPI.getInstance(getActivity(),
                                MIXPANEL_TOKEN);
                JSONObject property = mMixpanel.getSuperProperties();
                int counter = 0;
                if(property.has(Constants.MP_SP_INVITE_CONTACT_COUNT)){
                    counter = property.getInt(Constants.MP_SP_INVITE_CONTACT_COUNT)+1;
                }else{
                    counter++;
                }
                property.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                mMixpanel.registerSuperProperties(property);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                property = new JSONObject();
                property.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                property.put(Constants.MP_PP_INVITE_CONTACT_LAST_TIME,
                        simpleDateFormat.format(calendar.getTime()));
                mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
                mMixpanel.getPeople().set(property);
                property = new JSONObject();
                property.put("Type", "Email");
                property.put("Anonymous", "0");
                mMixpanel.track(Constants.INVITE_CONTACT, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String emailSend = "";
            String textSend = getResources().getString(
                    R.string.invite_own_mail_message_text);
            String titleSend = getResources().getString(
                    R.string.invite_own_mail_message_title);
            Intent mail = new Intent(Intent.ACTION_SEND);
            // message/rfc822 limits the chooser to apps that handle email messages.
            mail.setType("message/rfc822");
            mail.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSend});
            mail.putExtra(Intent.EXTRA_SUBJECT, titleSend);
            mail.putExtra(Intent.EXTRA_TEXT, textSend);
            BaseActivity.START_ACTIVITY = true;
            startActivity(mail);
        }else{
            final String[] array = contactEmailString.toArray(new String[contactEmailString.size()]);
            alertSMS.setTitle(getString(R.string.select_email));
            alertSMS.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.menu_adapter, array),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, final int positionEmail) {
                            if(position == 3){
                                try {
                                    MixpanelAPI mMixpanel =
                                            MixpanelAPI.getInstance(getActivity(),
                                                    MIXPANEL_TOKEN);
                                    JSONObject property = mMixpanel.getSuperProperties();
                                    int counter = 0;
                                    if(property.has(Constants.MP_SP_INVITE_CONTACT_COUNT)){
                                        counter =
                                                property.getInt(Constants.MP_SP_INVITE_CONTACT_COUNT)+1;
                                    }else{
                                        counter++;
                                    }
                                    property.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                                    mMixpanel.registerSuperProperties(property);
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat =
                                            new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                                    property = new JSONObject();
                                    property.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                                    property.put(Constants.MP_PP_INVITE_CONTACT_LAST_TIME,
                                            simpleDateFormat.format(calendar.getTime()));
                                    mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
                                    mMixpanel.getPeople().set(property);
                                    property = new JSONObject();
                                    property.put("Type", "Email");
                                    property.put("Anonymous", "0");
                                    mMixpanel.track(Constants.INVITE_CONTACT, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String emailSend = array[positionEmail];
                                String textSend = getResources().getString(
                                        R.string.invite_own_mail_message_text);
                                String titleSend = getResources().getString(
                                        R.string.invite_own_mail_message_title);
                                Intent mail = new Intent(Intent.ACTION_SEND);
                                mail.setType("message/rfc822");
                                mail.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSend});
                                mail.putExtra(Intent.EXTRA_SUBJECT, titleSend);
                                mail.putExtra(Intent.EXTRA_TEXT, textSend);
                                BaseActivity.START_ACTIVITY = true;
                                startActivity(mail);
                            }
                            if(position == 4){
                                alertDialogSuccess.setTitle(R.string.invite_email_enter_title);
                                alertDialogSuccess.setMessage(R.string.invite_email_enter_text);
                                alertDialogSuccess.setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if(position == 4){
                                                    String phonesSend = array[positionEmail];
                                                    String textSend =
                                                            getResources().getString(R.string.invite_mail_message_text);
                                                    if (RenrilioProvider.checkInternetConnection(getActivity())) {
                                                        try {
                                                            MixpanelAPI mMixpanel =
                                                                    MixpanelAPI.getInstance(
                                                                            getActivity(), MIXPANEL_TOKEN);
                                                            JSONObject property = mMixpanel.getSuperProperties();
                                                            int counter = 0;
                                                            if (property.has(Constants.MP_SP_INVITE_CONTACT_COUNT)) {
                                                                counter = property.getInt(Constants.MP_SP_INVITE_CONTACT_COUNT) + 1;
                                                            } else {
                                                                counter++;
                                                            }
                                                            property.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                                                            mMixpanel.registerSuperProperties(property);
                                                            Calendar calendar = Calendar.getInstance();
                                                            SimpleDateFormat simpleDateFormat =
                                                                    new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                                                            property = new JSONObject();
                                                            property.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                                                            property.put(Constants.MP_PP_INVITE_CONTACT_LAST_TIME, simpleDateFormat.format(calendar.getTime()));
                                                            mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
                                                            mMixpanel.getPeople().set(property);
                                                            property = new JSONObject();
                                                            property.put("Type", "Email");
                                                            property.put("Anonymous", "1");
                                                            mMixpanel.track(Constants.INVITE_CONTACT, null);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The chosen address and the invite text go to the
                                                        // provider.
                                                        provider.sendAnonymousEmail(phonesSend, textSend);
                                                    }else{
                                                        Toast.makeText(
                                                                getActivity(), getResources()
                                                                        .getString(R.string.base_connection_error),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }
                                            }
                                        });
                                alertDialogSuccess.setNegativeButton(getString(R.string.chat_will_be_charged_cancel), null);
                                alertDialogSuccess.show();
                            }
                        }
                    });

            // Cancel and show happen only on the address-list branch; the no-address branch opens
            // the composer directly.
            alertSMS.setPositiveButton(getString(R.string.chat_will_be_charged_cancel), null);
            alertSMS.create();
            alertSMS.show();
        }
    }

    /**
     * Pull-to-refresh on the contacts tab: the device address book is imported on a worker thread,
     * then on the UI thread the stored rows replace the list contents in place, so the bound
     * adapter and side index keep working on the same list. Example: 40 old rows plus 42 loaded
     * give 82, and 40 removals from the front leave the 42.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                readContacts();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return; // the screen was left meanwhile
                        // Count of old rows taken before appending, so exactly that many are
                        // removed.
                        final int size = addressBookContactsFromContact.size();
                        try {
                            addressBookContactsFromContact
                                    .addAll(HelperFactory.getHelper()
                                    .getAddresBookContactDAO().getContactAddressBook());
                            // drop the previous entries, keeping only the freshly loaded ones
                            for(int i = 0; i < size; i++){
                                addressBookContactsFromContact.remove(0);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        Collections.sort(addressBookContactsFromContact);
                        // The index is rebuilt because rows may have been added or renamed.
                        updateListAlpha();
                        addressBookAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(),
                                getString(R.string.updated_successfully), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
