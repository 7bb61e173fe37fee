/*
 * Shows the user's stored address-book contacts two ways: an alphabetic list with a touchable
 * letter strip beside it, and a pager that walks the same contacts in a random order. On the first
 * visit, every device contact is read on a background thread inside one database transaction and
 * merged into stored records. After that, the lists are built on the main thread; later visits and
 * pull-to-refresh reload from the database. Match, block, delete and invite actions go through a
 * shared provider, whose results return through the Observer update callback, which dispatches on
 * the response type. The static contact list backs both the list adapter and the pager, with
 * positions mapping pages to list indices, so the pager must be rebuilt whenever that list
 * changes.
 */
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
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.j256.ormlite.misc.TransactionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.CustomViews.CustomToastView;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.Utils.OnCustomClickContactFrontListener;
import com.renrilio.android.Utils.OnCustomClickContactListener;
import com.renrilio.android.activities.InviteActivity;
import com.renrilio.android.adapters.ContactsFromAddressBookAdapter;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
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
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the row and pager-item click listener, observes the provider for network results, and
 * handles pull-to-refresh.
 */
public class MatchYouKnow extends Fragment implements OnCustomClickContactListener,
        OnCustomClickContactFrontListener, Observer, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These views are injected by ButterKnife.bind in onCreateView and stay null until that call,
     * which is why hideAllLists checks each one.
     */
    @Bind(R.id.list_layout) RelativeLayout listLayout;
    @Bind(R.id.random_layout) RelativeLayout randomLayout;
    @Bind(R.id.button_layout) LinearLayout buttonLayout;
    @Bind(R.id.contact_swipe_list_from_notebook) public ListView listViewContactFromBook;
    @Bind(R.id.empty_list) RelativeLayout emptyList;
    @Bind(R.id.pager) ViewPager pager;
    @Bind(R.id.sideIndex) public LinearLayout sideIndex;

    /**
     * Static, so its contents outlive this fragment instance. The list adapter and the pager
     * adapter both read this same list object. initLists clears and refills it, onRefresh replaces
     * its contents in place, and the match, block and remove paths take entries out of it.
     */
    public static ArrayList<AddressBookContact> addressBookContactsFromContact = new ArrayList<>();
    /**
     * Set to 1 when a match request is sent from this screen, and reset to 0 by
     * updateMatchesRequest. A MATCHES_REQUEST response writes the returned id onto
     * addressBookContactForMatch only while this is 1.
     */
    public static int flagMatchFromContact = 0;
    /**
     * A random ordering of indices into addressBookContactsFromContact: pager page p shows contact
     * positions.get(p). initRandomViewPager rebuilds it. It must be rebuilt after the list grows,
     * shrinks or is re-sorted, or a page can point at the wrong contact or past the end.
     */
    public ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Side-index entries in list order, each an Object[3] of {upper-case letter, first list index,
     * last list index}, built by updateListAlpha.
     */
    private List<Object[]> alphabet = new ArrayList<>();
    /**
     * Maps each upper-case index letter to the list position of its first contact; touching that
     * letter scrolls the ListView there.
     */
    private HashMap<String, Integer> sections = new HashMap<>();
    /**
     * Number of side-index entries when the strip was last drawn; the touch code divides the strip
     * height by it to find the touched entry.
     */
    private int indexListSize;
    /**
     * The contact whose match request is awaiting a response; updateMatchesRequest writes the
     * returned request id onto it.
     */
    private AddressBookContact addressBookContactForMatch;
    /**
     * Target of the block and delete actions, read again by updateBlockContact and
     * updateRequestDelete when the provider answers.
     */
    private AddressBookContact contactFromClick = null;
    private ContactsFromAddressBookAdapter addressBookAdapter;
    /**
     * List index of the contact being blocked from the pager; updateBlockContact removes that
     * index from the list.
     */
    int selectPosition;
    private GestureDetector mGestureDetector;
    /**
     * Last touch point inside the side index, in the strip's own coordinates. The touch listener
     * sets it, and SideIndexGestureListener moves it during scrolls.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    private int sideIndexHeight;
    private ProgressDialog progressDialog;
    private RenrilioProvider provider;
    PagerAdapter pagerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the random pager is showing; the invite button acts only in that mode.
     */
    boolean isRandomVisible = true;

    /**
     * INVISIBLE, rather than GONE, keeps the hidden layout measured and in place, so switching
     * back does not re-lay out the screen.
     */
    @OnClick(R.id.button_random)
    public  void showRandomLayout()
    {
        isRandomVisible = true;
        randomLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.INVISIBLE);

    }

    @OnClick(R.id.button_list)
    public  void showListLayout()
    {
        isRandomVisible = false;
        randomLayout.setVisibility(View.INVISIBLE);
        listLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Stops at page 0, so the first contact has no previous page.
     */
    @OnClick(R.id.button_left)
    public void clickLeftPagerButton()
    {
        if(pager.getCurrentItem() >0)
        {
            pager.setCurrentItem(pager.getCurrentItem()-1);
        }

    }

    /**
     * The pager's page count equals the list size, so this moves only while a next page exists.
     * For example, with 5 contacts on page 4, 4 + 1 < 5 fails and the pager stays.
     */
    @OnClick(R.id.button_right)
    public void clickRightPagerButton()
    {
        try {
            if(pager.getCurrentItem()+1 < addressBookContactsFromContact.size())
            {
                pager.setCurrentItem(pager.getCurrentItem()+1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the visible page through positions to its contact, sends the match request, and then
     * records the contact and sets the flag so the MATCHES_REQUEST response is applied to it.
     */
    @OnClick(R.id.match_button)
    public void matchButtonClick()
    {
        AddressBookContact bookContactForRequest = addressBookContactsFromContact.get(positions.get(pager.getCurrentItem()));
        matchRequest(bookContactForRequest);
        addressBookContactForMatch = bookContactForRequest;
        flagMatchFromContact = 1;
    }

    /**
     * The list index is stored in selectPosition so that updateBlockContact removes the same entry
     * when the block response arrives. The size check keeps the lookup inside the list.
     */
    @OnClick(R.id.block_button)
    public void blockButtonClick()
    {
        selectPosition = positions.get(pager.getCurrentItem());
        if(addressBookContactsFromContact.size()>selectPosition) {
            contactFromClick = addressBookContactsFromContact.get(selectPosition);
            customClickBlockInItem();
        }
    }

    /**
     * Offers invitation only, with no match entry, for the contact on the current page; nothing
     * happens while the list view is showing.
     */
    @OnClick(R.id.invite_button)
    public void inviteThisContact()
    {
        if(isRandomVisible)
        {
            final AddressBookContact bookContactForRequest = addressBookContactsFromContact.get(positions.get(pager.getCurrentItem()));
            List<ContactPhone> contactPhone = new ArrayList<>();
            List<ContactEmail> contactEmail = new ArrayList<>();
            List<String> contactPhoneString = new ArrayList<>();
            List<String> contactEmailString = new ArrayList<>();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder((MainActivity)getActivity());
            AlertDialog.Builder alertDialogEmail = new AlertDialog.Builder((MainActivity)getActivity());
            AlertDialog.Builder alertDialogPhone = new AlertDialog.Builder((MainActivity)getActivity());
            AlertDialog.Builder alertDialogEmailAndPhone = new AlertDialog.Builder((MainActivity)getActivity());

            contactPhone.clear();
            contactEmail.clear();

            contactPhone.addAll(bookContactForRequest.contactPhones);
            contactEmail.addAll(bookContactForRequest.contactEmails);

            contactPhoneString.clear();
            contactEmailString.clear();

            for(int i=0;i<contactPhone.size();i++)
            {
                contactPhoneString.add(contactPhone.get(i).phone.toString());
            }

            contactEmailString.clear();

            for(int i=0;i<contactEmail.size();i++)
            {
                contactEmailString.add(contactEmail.get(i).email.toString());
            }


            // The click handler maps menu index 0 to the named invitation and 1 to the anonymous
            // one, so the items in this string array must stay in that order.
            String[] names = getResources().getStringArray(R.array.contacts_menu_without_match);
            alertDialog.setCancelable(true);
            alertDialog.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.menu_adapter,names),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            if(position ==0)
                            {
                                openInviteActivityToRenrilio(bookContactForRequest);
                            }
                            if(position == 1)
                            {
                                openInviteActivityAnonymously(bookContactForRequest);
                            }
                        }
                    });
            // A null listener makes the button simply dismiss the dialog.
            alertDialog.setPositiveButton(getString(R.string.chat_will_be_charged_cancel), null);

            alertDialog.create();
            alertDialog.show();
        }
    }

    /**
     * Both invite helpers start InviteActivity with the contact, a prompt text and the "anonymous"
     * extra as the string "0" or "1", not as a boolean. Passing the contact through putExtra means
     * AddressBookContact travels as a Serializable or Parcelable.
     */
    private void openInviteActivityToRenrilio(AddressBookContact bookContactForRequest) {
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        intent.putExtra("contact", bookContactForRequest);
        intent.putExtra("text", getString(R.string.invite_activity_main_text2));
        intent.putExtra("anonymous", "0");
        startActivity(intent);
    }

    private void openInviteActivityAnonymously(AddressBookContact bookContactForRequest) {
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        intent.putExtra("contact", bookContactForRequest);
        intent.putExtra("text", getString(R.string.invite_activity_main_text));
        intent.putExtra("anonymous", "1");
        startActivity(intent);
    }


    /**
     * Inflates the screen, binds the views, sets up the MainActivity action bar, registers with
     * the provider and loads the data. The casts require the host activity to be a MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_match_you_know, null);
        ButterKnife.bind(this, v);

        ((MainActivity)getActivity()).setTitleForActionBar(null);
        ((MainActivity)getActivity()).setRightSideIcons(1);
        ((MainActivity)getActivity()).setLeftSideIcons(1);

        provider = RenrilioProvider.getInstance(getActivity());
        // Each call adds this fragment as an observer; onDestroyView removes it, so at most one
        // registration exists per view.
        provider.addObserver(this);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);

        // Takes color resource ids; the refresh spinner cycles through the four given.
        swipeRefreshLayout.setColorScheme(R.color.contacts_grin,R.color.register_step3_nophoto, R.color.contacts_grin, R.color.register_step3_nophoto);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs after binding because it sets adapters on the injected views.
        initData();

        return v;
    }

    /**
     * A stored flag of 0 means the device contacts were never imported, so they are read in the
     * background first; otherwise the lists come straight from the database.
     */
    private void initData() {
        if(isFirstTime()) {
            readAllContactsFromPhone();
        } else {
            initLists();
            updateListAlpha();
        }
    }

    /**
     * Clears and reloads the list from the database. If the query throws, the list stays empty and
     * the empty state is shown. Sorting comes before the adapter so that list positions match the
     * ranges updateListAlpha computes. When the list is empty no adapter is created, which is why
     * onRefresh checks for a null adapter.
     */
    private void initLists() {
        try {
            addressBookContactsFromContact.clear();
            addressBookContactsFromContact.addAll(HelperFactory.getHelper().getAddresBookContactDAO().getContactAddressBook());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(addressBookContactsFromContact.size() == 0) {
            hideAllLists();
        } else {
            Collections.sort(addressBookContactsFromContact);
            addressBookAdapter = new ContactsFromAddressBookAdapter(
                    getActivity(), addressBookContactsFromContact, this, this);
            listViewContactFromBook.setAdapter(addressBookAdapter);
            addressBookAdapter.notifyDataSetChanged();
            initRandomViewPager();
        }
    }

    /**
     * Hides the list, the pager and the buttons and shows the empty placeholder; each view is
     * null-checked so this does nothing for views that are not bound.
     */
    private void hideAllLists() {
        if(buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if(randomLayout != null) {
            randomLayout.setVisibility(View.GONE);
        }
        if(listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }
        if(emptyList != null) {
            emptyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a random order by repeatedly taking a random element out of the remaining indices.
     * For example, with 3 contacts, numbers starts as [0,1,2]; drawing slot 1 gives positions [1]
     * and numbers [0,2]; slot 0 gives [1,0] and [2]; slot 0 gives [1,0,2]. A new adapter is then
     * set, so every page is rebuilt for the new order.
     */
    private void initRandomViewPager() {

        ArrayList<Integer> numbers = new ArrayList<>();
        positions.clear();
        int length = addressBookContactsFromContact.size();

        for(int i = 0; i<length;i++)
            numbers.add(i);

        Random r = new Random();

        for (int i = 0; i < length; i++) {
            int nPos = r.nextInt(numbers.size());
            positions.add(numbers.get(nPos));
            numbers.remove(nPos);
        }
        if (numbers.size() > 0) {
            positions.add(numbers.get(0));
            numbers.remove(0);
        }

        // Uses the activity's support FragmentManager because the page fragments are
        // support-library fragments.
        pagerAdapter = new MyFragmentPagerAdapter(((MainActivity)getActivity()).getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps up to 10 pages on each side of the current one alive.
        pager.setOffscreenPageLimit(10);

    }

    /**
     * Non-cancelable, so the user waits until hideProgressDialog runs on a result, an error toast,
     * or the end of the import.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The null check allows calls before any dialog was shown; update calls this for every
     * response.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * PreferencesUtils stores 0 until the first import completes.
     */
    private boolean isFirstTime() {
        return  PreferencesUtils.getFlagFirstGetContact(getActivity()) ==0;
    }

    /**
     * The Handler is created on the calling main thread, so the posted runnable rebuilds the lists
     * there. The import runs in one ORMLite transaction, and the flag is set inside it only after
     * readContacts returns. If anything throws, the flag stays 0 and the import runs again next
     * visit. The finally block rebuilds the UI whether or not the import succeeded.
     */
    private void readAllContactsFromPhone() {
        final Handler myHandler = new Handler();
        showProgressDialog();
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TransactionManager.callInTransaction(HelperFactory.getHelper().getConnectionSource(), new Callable<Void>() {
                        public Void call() throws Exception {
                            readContacts();
                            PreferencesUtils.setFlagFirstGetContact(getActivity());
                            return null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return; // the screen was left meanwhile
                            hideProgressDialog();
                            initLists();
                            updateListAlpha();
                        }
                    });
                }
            }
        });
        myThread.start();
    }

    /**
     * Runs on a background thread from both callers. It loads the stored contacts once, then walks
     * every device contact. For each one with a phone number it queries that contact's phones and
     * e-mails by id and hands them to saveContactsFromBookInDataBase. Device contacts without a
     * phone number are skipped, even if they have e-mails. getActivity must be non-null when this
     * starts.
     */
    public void readContacts(){
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        ArrayList<AddressBookContact> addressList = new ArrayList<>();
        try {
            // Stored records are loaded once, before the loop, and every device contact is matched
            // against this snapshot. On SQLException the snapshot stays empty, so each contact
            // takes the create path.
            addressList.addAll(HelperFactory.getHelper().getAddresBookContactDAO().getContactFromCheckContacts());
        } catch (SQLException ignore) {}
        Collections.sort(addressList);
        ArrayList<ContactPhone> phoneContact = new ArrayList<>();
        ArrayList<ContactEmail> emailContact = new ArrayList<>();

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String unicId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String image_uri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                // The same two buffers are reused for every contact and emptied at the start of
                // each one.
                phoneContact.clear();
                emailContact.clear();

                // HAS_PHONE_NUMBER comes back as a numeric string, "0" or "1", so it is parsed
                // before the comparison; e-mails are also queried only inside this branch.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    // The "?" placeholder binds the contact id from the selection arguments,
                    // limiting the rows to this contact.
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        phoneContact.add(new ContactPhone(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                    }
                    pCur.close();

                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (emailCur.moveToNext()) {
                        emailContact.add(new ContactEmail((emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)))));
                    }
                    emailCur.close();

                    Log.e("TAG", String.valueOf(phoneContact.size())+"  =  "+String.valueOf(emailContact.size()));

                    // Contacts whose display name is an e-mail address are skipped
                    Pattern mPattern = Pattern.compile("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+");
                    Matcher matcher = mPattern.matcher(name);
                    if(matcher.matches())
                    {
                        Log.e("TAG 2",name);
                    }
                    else
                    {
                        saveContactsFromBookInDataBase(addressList, image_uri, name, unicId, phoneContact, emailContact);

                    }
                }
            }
            phoneContact.clear();
            emailContact.clear();
        }
        cur.close();
    }

    /**
     * Builds a candidate record keyed by the hash of the device lookup key, then updates the
     * stored record with the same key or creates a new one. If construction throws, for example
     * because the lookup key is null and hashCode fails, the contact is skipped without saving.
     * Any database error on the create path is swallowed, so one failing contact does not stop the
     * import.
     */
    private void saveContactsFromBookInDataBase(ArrayList<AddressBookContact> addressList,
                                                String image_uri, String name, String unicId,
                                                ArrayList<ContactPhone> phoneContact,
                                                ArrayList<ContactEmail> emailContact) {
        boolean isEmpty = true;
        AddressBookContact addressBookContact;

        try {
            addressBookContact = new AddressBookContact(null, image_uri, false, name, null, 0,null, unicId.hashCode(), null, null, null, null, emailContact, phoneContact, null, 0);
        } catch (Exception e) {
            return;
        }

        try {

            for (int i = 0; i < addressList.size(); i++) {
                // Identity across imports is the lookup-key hash held in addressBookId, so a
                // contact whose display name changed still updates its old record.
                if (addressBookContact.addressBookId == addressList.get(i).addressBookId) {
                    try {
                        HelperFactory.getHelper().getAddresBookContactDAO().updateForId(addressBookContact);
                        // The stored record's current phones and e-mails are copied out and
                        // removed, then the newly read ones added, so the stored collections are
                        // replaced by what the device holds now.
                        ArrayList<ContactPhone> tempPhone = new ArrayList<>();
                        ArrayList<ContactEmail> tempEmail = new ArrayList<>();
                        tempPhone.addAll(addressList.get(i).contactPhones);
                        tempEmail.addAll(addressList.get(i).contactEmails);
                        addressList.get(i).removeCollectionPhone(tempPhone);
                        addressList.get(i).removeCollectionEmail(tempEmail);
                        addressList.get(i).addCollectionPhone(phoneContact);
                        addressList.get(i).addCollectionEmail(emailContact);
                       HelperFactory.getHelper().getAddresBookContactDAO().update(addressList.get(i));
                        isEmpty = false;
                    } catch (Exception e) {
                        e.printStackTrace();

                        }
                    // Only the first stored record with this id is considered. If its update
                    // throws, isEmpty stays true and the code below creates a new record for the
                    // contact.
                    break;
                }
            }
            // The record is created first, and only then are its phone and e-mail collections
            // attached and saved with a second update.
            if (isEmpty) {
                HelperFactory.getHelper().getAddresBookContactDAO().create(addressBookContact);
                addressBookContact.addCollectionPhone(phoneContact);
                addressBookContact.addCollectionEmail(emailContact);
                HelperFactory.getHelper().getAddresBookContactDAO().update(addressBookContact);            }
        } catch (Exception ignore) {}
    }

        /**
         * Sorts the list, then groups consecutive names by their first character, folding '+' and
         * digits into '#', to fill alphabet and sections. Every name must be non-null and
         * non-empty. For example, the sorted names "+12", "Al", "Ann", "Bo" give sections {#:0,
         * A:1, B:3} and the entries {#,0,0}, {A,1,2} and {B,3,3}.
         */
        private void updateListAlpha () {
            Collections.sort(addressBookContactsFromContact);
            List<String> alphaList = new ArrayList<>();
            for (int i = 0; i < addressBookContactsFromContact.size(); i++) {
                alphaList.add(addressBookContactsFromContact.get(i).name);
            }

            String previousLetter = null;
            Object[] tmpIndexItem;
            Pattern numberPattern = Pattern.compile("[+0-9]");

            int tempSize = 0;
            int start = 0;
            int end = 0;

            alphabet.clear();

            mGestureDetector = new GestureDetector(getActivity(),
                    new SideIndexGestureListener());

            for (String alpha : alphaList) {
                // Index of the previous name, which is the last index of the group about to close
                // if this name starts a new letter.
                end = tempSize - 1;
                String firstLetter = alpha.substring(0, 1);

                // Group numbers together in the scroller
                if (numberPattern.matcher(firstLetter).matches()) {
                    firstLetter = "#";
                }

                // If we've changed to a new letter, add the previous letter to the
                // indexlist
                if (previousLetter != null
                        && !firstLetter.equalsIgnoreCase(previousLetter)) {

                    tmpIndexItem = new Object[3];
                    tmpIndexItem[0] = previousLetter.toUpperCase();
                    tmpIndexItem[1] = start;
                    tmpIndexItem[2] = end;
                    alphabet.add(tmpIndexItem);
                    start = end + 1;
                }

                // Set up the index item for the new letter
                if (!firstLetter.equalsIgnoreCase(previousLetter)) {
                    // Keys are stored upper-case to match the letters kept in alphabet entries,
                    // which the touch code uses for lookups.
                    sections.put(firstLetter.toUpperCase(), start);
                }


                tempSize++;
                previousLetter = firstLetter;
            }

            // Save the last letter
            if (previousLetter != null) {
                // The last group is never closed inside the loop, so it is added here; it ends at
                // the final list index.
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = previousLetter.toUpperCase();
                tmpIndexItem[1] = start;
            tmpIndexItem[2] = end = tempSize - 1;
                alphabet.add(tmpIndexItem);
            }

            // Redraws the side strip from the freshly built entries.
            updateList();
        }
    /**
     * Rebuilds the side strip with one TextView per index entry and installs the touch handling.
     * Font size shrinks as the entry count grows: under 12 entries uses 14, under 20 uses 12,
     * under 31 uses 10, under 40 uses 9, and otherwise 8. For example, 26 letters give size 10. An
     * empty index leaves the strip blank and returns early.
     */
    private void updateList() {
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;

        int fontSizeDivider = alphabet.size() < 12 ? 14 : alphabet.size() < 20 ? 12 : alphabet.size() < 31 ? 10 : alphabet.size() < 40 ? 9 : 8;

        for (double i = 1; i <= indexListSize; i = i + 1.0) {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();
            TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(fontSizeDivider);
            tmpTV.setTextColor(Color.parseColor("#bc0042"));
            // A weight of 1 gives every letter an equal share of the strip, which is what the
            // touch code assumes when it divides the height by the entry count.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }

        // getHeight is 0 before the strip is laid out, which is why each touch handler reads the
        // height again.
        sideIndexHeight = sideIndex.getHeight();

        sideIndex.setOnTouchListener(new View.OnTouchListener() {

            // Consuming ACTION_DOWN is what makes Android deliver the following ACTION_MOVE events
            // to this listener.
            public boolean onTouch(View v, MotionEvent event) {
                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();

                // and can display a proper item it listview

                boolean consumed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        displayListItem();
                        consumed = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        sideIndexHeight = sideIndex.getHeight();

                        // For example, with a strip 520 px high and 26 entries, each entry spans
                        // 20 px, so Y = 130 gives index 6, the seventh letter.
                        double pixelPerIndexItem = (double) sideIndexHeight
                                / indexListSize;
                        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
                        // The range check drops drags above or below the strip. Y = -25 gives
                        // -1.25, truncated to -1 and rejected, while small negative values
                        // truncate to 0.
                        if (itemPosition < alphabet.size() && itemPosition > -1) {
                            // and select  the proper item in adapter
                            Object[] indexItem = alphabet.get(itemPosition);
                            // The unboxing cannot fail here because updateListAlpha puts every
                            // letter it adds to alphabet into sections as well.
                            int subitemPosition = sections.get(indexItem[0]);

                            listViewContactFromBook.setSelection(subitemPosition);
                            consumed = true;
                        }

                        break;
                    }
                    default:
                        break;
                }

                return consumed;
            }
        });


    }

    /**
     * Receives provider results. Every response first hides the progress dialog, then is
     * dispatched on its type; types not listed do nothing. The data argument must be a
     * RenrilioProvider.DataResponse, or the cast throws.
     */
    @Override
    public void update(Observable observable, Object data) {
        hideProgressDialog();

        RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
        switch (response.type) {
            case MATCHES_REQUEST:
                hideProgressDialog();
                // Adds one to the match-count super property, starting at 1 when it is absent,
                // stores it on the Mixpanel profile, and records the time of this match before
                // tracking the event. Any analytics failure is caught so that updateMatchesRequest
                // still runs.
                try {
                    MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
                    JSONObject jsonObject = mixpanelAPI.getSuperProperties();

                    int counter = 0;

                    if (jsonObject.has(Constants.MP_SP_ADD_NEW_MATCH_COUNT)) {
                        counter = jsonObject.getInt(Constants.MP_SP_ADD_NEW_MATCH_COUNT);
                        counter++;

                    } else {
                        counter++;
                    }

                    JSONObject property = new JSONObject();
                    property.put(Constants.MP_SP_ADD_NEW_MATCH_COUNT, counter);
                    mixpanelAPI.registerSuperProperties(property);

                    mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
                    mixpanelAPI.getPeople().set(property);

                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.MP_DATE_FORMATE);

                    JSONObject property1 = new JSONObject();
                    property1.put(Constants.MP_PP_ADD_NEW_MATCH_LAST_TIME, dateFormat.format(calendar.getTime()));

                    mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
                    mixpanelAPI.getPeople().set(property1);
                    mixpanelAPI.track(Constants.ADD_NEW_MATCH, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateMatchesRequest(response);

                // Publishes the number of pending contacts from the database to the Mixpanel
                // profile; errors are printed and ignored.
                try {
                    ArrayList<AddressBookContact> contacts = new ArrayList<>();
                    contacts.addAll(HelperFactory.getHelper().getAddresBookContactDAO().getPendingContacts());
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");

                    JSONObject property = new JSONObject();
                    property.put(Constants.MP_PP_NUMBER_OF_PENDING_MATCH, contacts.size());

                    mixpanel.getPeople().identify(mixpanel.getDistinctId());
                    mixpanel.getPeople().set(property);

                    mixpanel.getSuperProperties().put(Constants.MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT, contacts.size());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BLOCK_CONTACTS:
                updateBlockContact();
                break;
            case DELETE_REQUEST:
                updateRequestDelete();
                break;
            // SMS and e-mail invitations end with the same confirmation dialog.
            case SEND_ANONYMOUS_SMS:
                sendAnonymousEmailOrSMS();
                break;
            case SEND_ANONYMOUS_EMAIL:
                sendAnonymousEmailOrSMS();
                break;
        }
    }

    private void sendAnonymousEmailOrSMS() {
        AlertDialog.Builder alertDialogEmailOrSMS = new AlertDialog.Builder(getActivity());
        alertDialogEmailOrSMS.setMessage(R.string.invite_success_message);
        alertDialogEmailOrSMS.setPositiveButton(getString(R.string.ok), null);
        alertDialogEmailOrSMS.show();
    }

    /**
     * Always shows the success toast. Only for a request sent from this screen does it read
     * response.match_request_id and store it on the contact. The contact is then marked as a match
     * request with chat "123" and hidden, removed from the list, saved, and the pager is
     * reshuffled because the list shrank. The flag is cleared even when parsing or saving fails.
     */
    private void updateMatchesRequest(RenrilioProvider.DataResponse response) {
        CustomToastView toast = new CustomToastView(getActivity());
        toast.showToastMessage(getResources().getString(R.string.toast_success));

        if (flagMatchFromContact == 1) {
            try {
                JSONObject json = response.jsonObject.getJSONObject("response");
                String matchRequestId = json.getString("match_request_id");
                addressBookContactForMatch.contactId = matchRequestId;
                addressBookContactForMatch.type = ContactFragmnent.MATCH_REQUEST;
                addressBookContactForMatch.chat = "123";
                addressBookContactForMatch.isShow = false;
                addressBookContactsFromContact.remove(addressBookContactForMatch);
                HelperFactory.getHelper().getAddresBookContactDAO().update(addressBookContactForMatch);
                addressBookAdapter.notifyDataSetChanged();
                initRandomViewPager();
            } catch (Exception e) {
                e.printStackTrace();
            }
            flagMatchFromContact = 0;
        }
        hideProgressDialog();
        checkEmptyList();
    }

    /**
     * When no clicked contact is set, the contact at selectPosition is used. It is marked blocked
     * and hidden, handed to BlockFragment's list, removed by index, and saved. initLists then
     * reloads the list and pager from the database, and updateListAlpha redraws the index.
     */
    private void updateBlockContact() {
        if (contactFromClick == null) {
            contactFromClick = addressBookContactsFromContact.get(selectPosition);
        }
        contactFromClick.isBlocked = true;
        contactFromClick.isShow = false;
        BlockFragment.addressBookContactsBlock.add(contactFromClick);
        if (addressBookContactsFromContact.size() > selectPosition) {
            addressBookContactsFromContact.remove(selectPosition);
        }
        addressBookAdapter.notifyDataSetChanged();

        try {
            HelperFactory.getHelper().getAddresBookContactDAO().update(contactFromClick);
        } catch (SQLException ignore) {}
        hideProgressDialog();
        initLists();
        updateListAlpha();
        checkEmptyList();
    }

    /**
     * A contact whose chat is empty or "123", the value updateMatchesRequest writes, is reset to
     * type 0 with no contact id and put back into the list. Any other contact's record is deleted.
     * A null chat takes the delete path.
     */
    private void updateRequestDelete() {
        if (contactFromClick != null) {
            if (contactFromClick.chat != null && (contactFromClick.chat.isEmpty() || contactFromClick.chat.equals("123"))) {
                try {
                    contactFromClick.type = 0;
                    contactFromClick.isShow = false;
                    contactFromClick.contactId = null;
                    HelperFactory.getHelper().getAddresBookContactDAO().update(contactFromClick);
                    addressBookContactsFromContact.add(contactFromClick);
                } catch (Exception ignore) {}
            } else {
                try {
                    HelperFactory.getHelper().getAddresBookContactDAO().delete(contactFromClick);
                } catch (SQLException ignore) {}
            }
            checkEmptyList();
        }
    }

    /**
     * Uses the same height-to-entry mapping as ACTION_MOVE. Only the upper bound is checked,
     * because callers pass a Y that is already non-negative.
     */
    private void displayListItem() {
        sideIndexHeight = sideIndex.getHeight();
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            int subitemPosition = sections.get(indexItem[0]);

            listViewContactFromBook.setSelection(subitemPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops provider callbacks once the views are gone, matching the addObserver in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        provider.deleteObserver(this);
    }

    /**
     * Row callback from the list adapter; position indexes addressBookContactsFromContact
     * directly, not through positions. The menu from R.array.contacts_menu maps 0 to a match
     * request, 1 to a named invitation and 2 to an anonymous one.
     */
    @Override
    public void registr(int position) {
        final AddressBookContact bookContactForRequest = addressBookContactsFromContact.get(position);
        List<ContactPhone> contactPhone = new ArrayList<>();
        List<ContactEmail> contactEmail = new ArrayList<>();
        List<String> contactPhoneString = new ArrayList<>();
        List<String> contactEmailString = new ArrayList<>();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder((MainActivity)getActivity());
        AlertDialog.Builder alertDialogEmail = new AlertDialog.Builder((MainActivity)getActivity());
        AlertDialog.Builder alertDialogPhone = new AlertDialog.Builder((MainActivity)getActivity());
        AlertDialog.Builder alertDialogEmailAndPhone = new AlertDialog.Builder((MainActivity)getActivity());

        contactPhone.clear();
        contactEmail.clear();

        contactPhone.addAll(bookContactForRequest.contactPhones);
        contactEmail.addAll(bookContactForRequest.contactEmails);

        contactPhoneString.clear();
        contactEmailString.clear();

        for(int i=0;i<contactPhone.size();i++)
        {
            contactPhoneString.add(contactPhone.get(i).phone.toString());
        }

        contactEmailString.clear();

        for(int i=0;i<contactEmail.size();i++)
        {
            contactEmailString.add(contactEmail.get(i).email.toString());
        }


        String[] names = getResources().getStringArray(R.array.contacts_menu);
        alertDialog.setCancelable(true);
        alertDialog.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.menu_adapter,names),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        if(position ==0)
                        {
                            // Records the contact and sets the flag so the MATCHES_REQUEST
                            // response updates this contact.
                            matchRequest(bookContactForRequest);
                            addressBookContactForMatch = bookContactForRequest;
                            flagMatchFromContact = 1;
                        }
                        if(position == 1)
                        {
                            openInviteActivityToRenrilio(bookContactForRequest);
                        }
                        if(position == 2)
                        {
                            openInviteActivityAnonymously(bookContactForRequest);
                        }
                    }
                });
        alertDialog.setPositiveButton(getString(R.string.chat_will_be_charged_cancel), null);

        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Position is a list index. Type 1 blocks and type 2 removes; any other type only records the
     * clicked contact.
     */
    @Override
    public void OnCustomContactClick(View view, int position, int type, RelativeLayout relativeLayout) {
        contactFromClick = addressBookContactsFromContact.get(position);
        if (type == 1) {
            customClickBlockInItem();
        }
        if (type == 2) {
            customClickRemoveInItem();
        }
    }

    /**
     * Joins the phone numbers with commas, so "111" and "222" become "111,222"; with no phones the
     * value stays null. At least one of phone, contactId or renrilioId is needed, otherwise an
     * insufficient-data toast appears. Without a connection an error toast appears. Otherwise
     * blockContacts is called, and the dialog stays up until the provider's response reaches
     * update.
     */
    private void customClickBlockInItem() {
        showProgressDialog();

        List<ContactPhone> contactPhone = new ArrayList<>();
        contactPhone.clear();
        contactPhone.addAll(contactFromClick.contactPhones);
        StringBuilder stringBuilderPhone = null;
        String phone = null;
        if(contactPhone.size() !=0) {
            stringBuilderPhone = new StringBuilder();
            for (int i=0;i<contactPhone.size();i++)
            {
                stringBuilderPhone.append(contactPhone.get(i).phone);
                if(i!=contactFromClick.contactPhones.size()-1)
                {
                    stringBuilderPhone.append(",");
                }
            }
            phone = stringBuilderPhone.toString();
        }

        String contactId = null;
        try {
            contactId = contactFromClick.contactId;
        } catch (Exception ignore) {}

        String renrilioId = null;
        try {
            renrilioId = contactFromClick.renrilioId;
        } catch (Exception ignore) {}


        if (phone ==null && contactId==null && renrilioId==null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.insufficient_data), Toast.LENGTH_SHORT).show();
            hideProgressDialog();
        } else {
            if (RenrilioProvider.checkInternetConnection(getActivity()))
                provider.blockContacts(contactId, phone, renrilioId);
            else {
                Toast.makeText(getActivity(), getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        }
    }

    /**
     * A contact of type 0 is removed locally: it becomes type -1 with no phones or e-mails, is
     * saved, and leaves the list, and the index and pager are rebuilt. Any other type needs a
     * server delete by contactId, whose result arrives in updateRequestDelete. A null contactId
     * makes toString throw; the exception is caught and leads to the insufficient-data toast.
     */
    private void customClickRemoveInItem() {
        showProgressDialog();
        if (contactFromClick.type == 0) {
            contactFromClick.type = -1;
            contactFromClick.contactEmails.clear();
            contactFromClick.contactPhones.clear();
            try {
                HelperFactory.getHelper().getAddresBookContactDAO().update(contactFromClick);
            } catch (SQLException ignore) {
                ignore.printStackTrace();
            }
            addressBookContactsFromContact.remove(contactFromClick);
            updateListAlpha();
            addressBookAdapter.notifyDataSetChanged();
            initRandomViewPager();
            hideProgressDialog();
            checkEmptyList();
        } else {
            String contactIdRemove = null;
            try {
                contactIdRemove = contactFromClick.contactId.toString();
            } catch (Exception ignore) {}
            if (contactIdRemove != null) {
                if (RenrilioProvider.checkInternetConnection(getActivity()))
                    provider.requestDelete(contactIdRemove);
                else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }
            }
            else {
                Toast.makeText(getActivity(), getResources().getString(R.string.insufficient_data), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        }
    }

    public void checkEmptyList() { }

    /**
     * Needs a name and at least one phone or e-mail, each joined with commas, before calling the
     * provider; the remaining request arguments are null and false. The parameter hides the field
     * of the same name, so callers set the field themselves. The dialog shown here is hidden on
     * the failure paths, or by update once the response arrives.
     */
    public void matchRequest(AddressBookContact addressBookContactForMatch) {
        showProgressDialog();
        String name = null;


        try {
            // A null name makes toString throw; the exception is caught and name stays null, which
            // leads to the insufficient-data toast.
            name = addressBookContactForMatch.name.toString();
        } catch (Exception ignore) {}
        List<ContactPhone> contactPhone = new ArrayList<>();
        contactPhone.clear();
        contactPhone.addAll(addressBookContactForMatch.contactPhones);
        StringBuilder stringBuilderPhone = null;
        String phone = null;
        if(contactPhone.size() !=0) {
            stringBuilderPhone = new StringBuilder();
            for (int i=0;i<contactPhone.size();i++)
            {
                stringBuilderPhone.append(contactPhone.get(i).phone);
                if(i!=addressBookContactForMatch.contactPhones.size()-1)
                {
                    stringBuilderPhone.append(",");
                }
            }
        phone = stringBuilderPhone.toString();
        }

        List<ContactEmail> contactEmail = new ArrayList<>();
        contactEmail.clear();
        contactEmail.addAll(addressBookContactForMatch.contactEmails);
        StringBuilder stringBuilderEmail = null;
        String email = null;
        if(contactEmail.size() !=0) {
            stringBuilderEmail = new StringBuilder();
            for (int i=0;i<contactEmail.size();i++)
            {
                stringBuilderEmail.append(contactEmail.get(i).email);
                if(i!=addressBookContactForMatch.contactEmails.size()-1)
                {
                    stringBuilderEmail.append(",");
                }
            }
            email = stringBuilderEmail.toString();
        }

        if (name != null &&(email != null || phone != null)) {
            if (RenrilioProvider.checkInternetConnection(getActivity()))
                provider.matchesReqest(name, phone, email, null, null, null, null, null, null, null, false);
            else {
                Toast.makeText(getActivity(), getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.insufficient_data), Toast.LENGTH_SHORT).show();
            hideProgressDialog();
        }
    }

    /**
     * Re-reads the device contacts on a new thread, without the transaction used by the first
     * import, and then rebuilds the screen on the UI thread. The activity is captured first
     * because getActivity can return null later. readContacts still calls getActivity itself.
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
                        // The list object is refilled in place, so both adapters keep the same
                        // reference. For example, with 3 old and 5 new rows, the list grows to 8
                        // and the first 3 are removed. If the query throws, the removal is skipped
                        // and the old contents remain.
                        int size = addressBookContactsFromContact.size();
                        try {
                            addressBookContactsFromContact.addAll(HelperFactory.getHelper().getAddresBookContactDAO().getContactAddressBook());
                            for( int i = 0;i<size;i++)
                            {
                                addressBookContactsFromContact.remove(0);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        Collections.sort(addressBookContactsFromContact);
                        updateListAlpha();
                        // The pager is reshuffled because the refreshed list may differ in size
                        // and order.
                        initRandomViewPager();
                        if (addressBookAdapter == null) { // the address book was empty when the screen opened
                            addressBookAdapter = new ContactsFromAddressBookAdapter(
                                    getActivity(), addressBookContactsFromContact, MatchYouKnow.this, MatchYouKnow.this);
                            listViewContactFromBook.setAdapter(addressBookAdapter);
                        }
                        addressBookAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(),getString(R.string.updated_successfully),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Page p shows the contact at positions.get(p), and the page count is the list size, so
     * positions needs at least that many entries. Returning POSITION_NONE makes the ViewPager
     * recreate every page when the data changes, so no page keeps showing a contact from before.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int pos) {
            return MatchYouKnowPagerFragment.newInstance(addressBookContactsFromContact.get(positions.get(pos)));
        }

        @Override
        public int getCount() {
            return addressBookContactsFromContact.size();
        }
    }

    /**
     * GestureDetector reports scroll distances as the previous point minus the current one, so
     * subtracting them moves the stored touch point along with the finger. The list is scrolled
     * only while the point stays at or right of and below the strip's origin.
     */
    class SideIndexGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

}
