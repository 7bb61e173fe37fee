/*
 * Shows the signed-in user's profile and lets the user edit it: a swipe list of phones, emails and
 * license plates, four social-network toggles, an avatar photo and a logout link. The stored User
 * object fills the header views and the list, whose rows live in static lists on User and
 * ProfileAdapter. A row or toggle tap sets clickable to false and opens NewDataMatchActivity for a
 * result. onActivityResult then sends the matching request to the RenrilioProvider singleton. The
 * provider answers through update(), which edits the static list or the User fields, records
 * Mixpanel properties, re-enables taps and refreshes the adapter. The avatar path reads a camera
 * or gallery image, fixes its rotation, scales it down, writes it to a cache file and uploads that
 * file.
 */
package com.renrilio.android.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.UserInfo.Email;
import com.renrilio.android.UserInfo.License;
import com.renrilio.android.UserInfo.Phone;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.activities.AddContactForMatchActivity;
import com.renrilio.android.activities.BaseActivity;
import com.renrilio.android.activities.IntroActivity;
import com.renrilio.android.activities.NewDataMatchActivity;
import com.renrilio.android.adapters.ProfileAdapter;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import fortysevendeg.swipelistview.BaseSwipeListViewListener;
import fortysevendeg.swipelistview.SwipeListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as adapter row-button callback, provider observer and click listener for its own views, so
 * each route back into the fragment passes through the clickable gate or through update().
 */
public class ProfileFragment extends Fragment implements ProfileAdapter.AdapterClickCallbacks, Observer, View.OnClickListener{

    /**
     * Request codes for the phone and email editor screens. They come back in onActivityResult and
     * choose between an add request and an edit request.
     */
    public static final int ADD_PHONE = 0,
                            EDIT_PHONE = 1,
                            ADD_EMAIL = 10,
                            EDIT_EMAIL = 11;

    /**
     * More request codes: CAMERA and GALLERY are the avatar sources, ADD_AUTO and EDIT_AUTO are
     * the license-plate editor. RESULT_OK is -1, the same value as Android's Activity.RESULT_OK,
     * and is the result code tested in the photo branch.
     */
    public static final int CAMERA = 8,
            GALLERY = 9,
            ADD_AUTO = 20,
            EDIT_AUTO = 21,
            RESULT_OK = -1;

    /**
     * Token passed to every MixpanelAPI.getInstance call in this class.
     */
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Filled from a string resource in init(), because resources can't be read before the fragment
     * is attached. It is the title extra sent to the phone editor.
     */
    public String ADD_PHONE_TITLE = "";

    /**
     * Passed as both swipe actions on the list, so left and right swipes use the same mode.
     */
    private static final int THREE_BUTTONS = 0;

    ImageView imageViewActionBar;

    private ProgressDialog progressDialog;
    public SwipeListView list;
    private BaseAdapter adapter;

    private ImageView addButton;
    private ImageView editButton;
    private ImageView deleteButton;

    private ImageView addPhoto;
    private InternetImageView userPhoto;
    private ImageView gender;

    private TextView logout;

    TextView textBar;
    TextView name, age, credits;

    private CheckBox profile_facebook, profile_twitter, profile_instagram, profile_linkedin;
    private ImageView facebookLogo, twitterLogo, instagramLogo, linkedinLogo;

    private Typeface typefaceBold, typefaceRegular;

    /**
     * Values kept between starting a request and getting its answer: update() reads them to build
     * the new Phone, Email or License, or to store the linked social id on user.
     */
    private String  currentSocialNetworkId = "",
                    currentCountryId = "",
                    currentInfo = "";

    /**
     * Gate for all taps: it becomes true in onResume (while the profile tab is the current one),
     * in showImageDialog, and on every provider response in update(). It becomes false when a
     * request or editor starts, so a second tap is ignored until the first one finishes.
     */
    private boolean clickable = false;

    /**
     * Replaced from PreferencesUtils in init(), onResume and after an avatar upload, so this
     * initial instance is only a default.
     */
    User user = new User();

    /**
     * Photo state shared by onActivityResult and getScaledImage: the image URI to decode, the file
     * path to write and upload, and the rotation in degrees from EXIF.
     */
    Uri selectedImageUri = Uri.parse("");
    String path;
    int cameraRotate = 0;

    RenrilioProvider provider;

    /**
     * Ids of the header text views that get the regular Roboto typeface in init().
     */
    ArrayList<Integer> textId = new ArrayList<>(Arrays.asList(R.id.user_name, R.id.user_age, R.id.user_credits));


    /**
     * Inflates the layout and builds all views in init(). It then registers as observer on the
     * provider singleton, so responses reach update(), and sets the social checkboxes from the
     * stored ids. The observer is removed again in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.profile_layout, null);

        init(v);

        //==============PROVIDER======================
        provider = RenrilioProvider.getInstance(getActivity());
        // Registration must come before any request can be sent, or the response would reach no
        // one and taps would stay blocked.
        provider.addObserver(this);
        //=============================================
        enableCheck();

        // Only these six views use the fragment as click listener; row buttons reach
        // onListItemSelected through the adapter instead.
        logout.setOnClickListener(this);
        addPhoto.setOnClickListener(this);
        profile_facebook.setOnClickListener(this);
        profile_twitter.setOnClickListener(this);
        profile_instagram.setOnClickListener(this);
        profile_linkedin.setOnClickListener(this);

        return v;

    }

    /**
     * Taps are enabled only while MainActivity.currentFragment is 4, and the credits line is built
     * again from the stored user. Because the editor screens return through onResume, the gate
     * opens again even when an editor is cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.currentFragment == 4) {
            clickable = true;
            user = PreferencesUtils.getComplexObject(getActivity().getApplicationContext());
            if (user != null) {
                // Builds the full string from the number and a resource. init() instead appends
                // the layout's own text, so a second onResume won't stack the label.
                credits.setText(String.valueOf(user.credits) + " " + getActivity().getResources().getString(R.string.navigation_credits));
            }
        }
    }

    /**
     * Gets the shared activity action bar ready for this screen each time the fragment is shown:
     * the center logo is hidden and the profile title is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            imageViewActionBar.setVisibility(View.GONE);
            textBar.setText(getResources().getString(R.string.profile_title));
            textBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after inflation and before enableCheck, because it looks up every view field the
     * rest of the class uses. It also sets up the swipe list with its header and footer and binds
     * the adapter to the list from user.initProfileList(). It fills the header from the stored
     * User and styles the logout text.
     */
    public void init(LinearLayout v){

        user = PreferencesUtils.getComplexObject(getActivity().getApplicationContext());

        ADD_PHONE_TITLE = getResources().getString(R.string.new_data_add_phone);

        //init listView
        list = (SwipeListView) v.findViewById(R.id.contact_swipe_list);

        //set Swipe behavioural properties
        list.setSwipeOpenOnLongPress(false);
        // Both offsets come from convertDpToPixel, which returns screen width minus the dp size. A
        // left offset of 120dp therefore leaves a 120dp strip visible; at 320dpi on a 1080px
        // screen it is 1080 - 240 = 840. A right offset of 0dp gives the full width.
        list.setSwipeActionLeft(THREE_BUTTONS);
        list.setSwipeActionRight(THREE_BUTTONS);
        list.setOffsetLeft(convertDpToPixel(120f));
        list.setOffsetRight(convertDpToPixel(0f));

        //init list view header/footer
        View footerView =  ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.profile_listview_footer, null, false);
        // Header and footer are added before setAdapter. List positions therefore include the
        // header, which the swipe listener below removes again by subtracting
        // getHeaderViewsCount().
        View headerView =  ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.profile_listview_header, null, false);
        list.addFooterView(footerView);
        list.addHeaderView(headerView);

        // Returns 3 for rows whose item reports getShowEdit() and 0 for the rest, reading the
        // static ProfileAdapter.data list.
        list.setSwipeListViewListener(new BaseSwipeListViewListener(){
            @Override
            public int onChangeSwipeMode(int position) {
                // only editable items may be swiped open
                return ProfileAdapter.data.get(position - list.getHeaderViewsCount()).getShowEdit() ? 3 : 0;
            }
        });

        ((MainActivity) getActivity()).setTitleForActionBar(getResources().getString(R.string.profile_title));
        // These are activity views, not fragment views; onHiddenChanged changes them later.
        imageViewActionBar = (ImageView) getActivity().findViewById(R.id.actionBarLogoCenter);
        textBar = (TextView) getActivity().findViewById(R.id.actionBarTextView);

        //get views control items & listeners in adapater class
        addButton           = (ImageView)v.findViewById(R.id.add_button);
        editButton          = (ImageView)v.findViewById(R.id.edit_button);
        deleteButton        = (ImageView)v.findViewById(R.id.profile_delete);
        addPhoto            = (ImageView)v.findViewById(R.id.add_photo_icons);
        facebookLogo        = (ImageView)v.findViewById(R.id.facebookLogo);
        twitterLogo         = (ImageView)v.findViewById(R.id.twitterLogo);
        instagramLogo       = (ImageView)v.findViewById(R.id.instagramLogo);
        linkedinLogo        = (ImageView)v.findViewById(R.id.linkedinLogo);
        userPhoto           = (InternetImageView)v.findViewById(R.id.user_photo);
        gender              = (ImageView)v.findViewById(R.id.user_gender_logo);
        profile_facebook    = (CheckBox) v.findViewById(R.id.profile_facebook);
        profile_twitter     = (CheckBox) v.findViewById(R.id.profile_twitter);
        profile_instagram   = (CheckBox) v.findViewById(R.id.profile_instagram);
        profile_linkedin    = (CheckBox) v.findViewById(R.id.profile_linkedin);

        logout              = (TextView)v.findViewById(R.id.logout);

        name                = (TextView)v.findViewById(R.id.user_name);
        credits             = (TextView)v.findViewById(R.id.user_credits);
        age                 = (TextView)v.findViewById(R.id.user_age);

        // ProfileAdapter receives this fragment as its callback, so row buttons call
        // onListItemSelected with a button key and position.
        adapter = new ProfileAdapter(user.initProfileList(), getActivity(), this);
        list.setAdapter(adapter);


        progressDialog = new ProgressDialog(getActivity());

        // If the font assets fail to load, the exception is printed and the text views keep their
        // default typeface; the rest of init still runs.
        try {
            typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");
            typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
            TextView text;
            for (int i = 0; i < textId.size(); i++) {
                text = (TextView) v.findViewById(textId.get(i));
                text.setTypeface(typefaceRegular);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The header is filled only when a stored user exists; otherwise the layout text stays as
        // it is.
        if (user != null) {
            name.setText(user.name);
            // The number goes in front of the text already in the layout, for example 25 and the
            // layout label give "25 " plus that label.
            credits.setText(String.valueOf(user.credits) + " " + credits.getText());
            // The age line joins the layout text, the birth date, a separator character from an
            // HTML entity, and the profile id label followed by renrilioId.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(age.getText());
            stringBuilder.append(user.birthDate + " ");
            stringBuilder.append(Html.fromHtml("&#149"));
            stringBuilder.append(" " + Html.fromHtml("<font color ='white'>" + getResources().getString(R.string.profile_id) + user.renrilioId + "</font>"));
            age.setText(stringBuilder);


            String url = user.url;
            // The stored avatar URL holds a %@ placeholder that is replaced with a size, here
            // 150x150, before loading.
            url = url.replace("%@", "150x150");
            userPhoto.setImageFromInternet(url);
            // Only a non-null gender other than "male" shows the female icon; a null gender shows
            // the male icon.
            if (user.gender != null && (user.gender == null || !user.gender.equals("male"))) {
                gender.setImageDrawable(getResources().getDrawable(R.drawable.profile_female));
            } else {
                gender.setImageDrawable(getResources().getDrawable(R.drawable.profile_male));
            }
        }

        // Three leading spaces give room for the icon: the ImageSpan replaces only the first
        // character, and the other two stay as a gap before the logout label.
        SpannableString spannableString = new SpannableString("   "+logout.getText().toString());
        Drawable d = getResources().getDrawable(R.drawable.profile_logout);
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        // Bounds put the icon's bottom edge on y = 0 and center it across x = 0, using the
        // drawable's intrinsic size.
        d.setBounds(-w/2, -h, w/2, 0);
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logout.setText(spannableString);

        ((MainActivity) getActivity()).setRightSideIcons(-1);
        ((MainActivity) getActivity()).setLeftSideIcons(0);

    }

    /**
     * Turns dp into pixels with densityDpi / 160 and returns the display width minus that amount,
     * not the pixel value itself. For example, 120dp at 480dpi is 360px, and on a 1440px-wide
     * display it returns 1080.
     */
    public int convertDpToPixel(float dp) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return display.getWidth() - (int) px;
    }

    /**
     * Called by the adapter for a row button; buttonKey picks the item kind (0 phone, 1 email, 2
     * license plate) and the view id picks the action. Nothing happens while clickable is false.
     * The position is stored in User.arrayPosition before each action, so that the result handling
     * can find the row again.
     */
    @Override
    public void onListItemSelected(int position, int buttonKey, View v) {
        if (clickable == true) {
            switch (v.getId()) {
                // A delete sends the request at once, using the row's own id from
                // ProfileAdapter.data; the row itself is removed only when the provider reports
                // success.
                case R.id.profile_delete:
                    User.arrayPosition = position;
                    // Closes any swiped-open row before the request, so that the row doesn't stay
                    // open over a list that changes when the answer arrives.
                    list.closeOpenedItems();
                    clickable = false;
                    switch (buttonKey) {
                        case 0:
                            deletePhone(ProfileAdapter.data.get(position).getUserInfo().id);
                            break;

                        case 1:
                            deleteEmail(ProfileAdapter.data.get(position).getUserInfo().id);
                            break;

                        case 2:
                            deleteLicense(ProfileAdapter.data.get(position).getUserInfo().id);
                            break;

                        default:
                            break;
                    }
                    break;

                // Add opens the editor empty; its request code tells onActivityResult to send an
                // add request with the entered value.
                case R.id.add_button:
                    User.arrayPosition = position;
                    clickable = false;
                    switch (buttonKey) {
                        case 0:
                            Intent addPhone = new Intent(getActivity(), NewDataMatchActivity.class);
                            addPhone.putExtra("data", AddContactForMatchActivity.REQUEST_PHONE);
                            addPhone.putExtra("title", ADD_PHONE_TITLE);
                            addPhone.putExtra("titleInfo", getActivity().getResources().getString(R.string.new_data_add_phone_description));
                            startActivityForResult(addPhone, ADD_PHONE);
                            break;

                        case 1:
                            Intent addMail = new Intent(getActivity(), NewDataMatchActivity.class);
                            addMail.putExtra("data", AddContactForMatchActivity.REQUEST_EMAIL);
                            addMail.putExtra("titleInfo", getActivity().getResources().getString(R.string.new_data_email_description));
                            startActivityForResult(addMail, ADD_EMAIL);
                            break;

                        case 2:
                            User.arrayPosition = position;
                            Intent addAuto = new Intent(getActivity(), NewDataMatchActivity.class);
                            addAuto.putExtra("data", AddContactForMatchActivity.REQUEST_AUTO);
                            addAuto.putExtra("titleInfo", getActivity().getResources().getString(R.string.new_data_auto_description));
                            startActivityForResult(addAuto, ADD_AUTO);
                            break;

                        default:
                            break;
                    }
                    break;
                // Edit fills the editor's "text" extra with the current value, read from
                // User.profileListItems at the same position. The license plate also passes its
                // country_id.
                case R.id.edit_button:
                    User.arrayPosition = position;
                    clickable = false;
                    switch (buttonKey) {
                        case 0:
                            Phone phone = new Phone();
                            phone = (Phone) User.profileListItems.get(position).getUserInfo();
                            Intent addPhone = new Intent(getActivity(), NewDataMatchActivity.class);
                            addPhone.putExtra("data", AddContactForMatchActivity.REQUEST_PHONE);
                            addPhone.putExtra("title", ADD_PHONE_TITLE);
                            addPhone.putExtra("text", phone.info);
                            addPhone.putExtra("titleInfo", getActivity().getResources().getString(R.string.new_data_add_phone_description));
                            startActivityForResult(addPhone, EDIT_PHONE);
                            break;

                        case 1:
                            Email mail = new Email();
                            mail = (Email) User.profileListItems.get(position).getUserInfo();
                            Intent addMail = new Intent(getActivity(), NewDataMatchActivity.class);
                            addMail.putExtra("data", AddContactForMatchActivity.REQUEST_EMAIL);
                            addMail.putExtra("text", mail.info);
                            addMail.putExtra("titleInfo", getActivity().getResources().getString(R.string.new_data_email_description));
                            startActivityForResult(addMail, EDIT_EMAIL);
                            break;

                        case 2:
                            License license = new License();
                            license = (License) User.profileListItems.get(position).getUserInfo();
                            Intent addAuto = new Intent(getActivity(), NewDataMatchActivity.class);
                            addAuto.putExtra("data", AddContactForMatchActivity.REQUEST_AUTO);
                            addAuto.putExtra("text", license.info);
                            addAuto.putExtra("titleInfo", getActivity().getResources().getString(R.string.new_data_auto_description));
                            addAuto.putExtra("currentCountry", license.country_id);
                            startActivityForResult(addAuto, EDIT_AUTO);
                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles two kinds of results. A result equal to AddContactForMatchActivity.RESULT_OK carries
     * editor data and starts a provider request behind a blocking progress dialog. Otherwise a
     * result of -1 means an avatar image was picked. Any other result code does nothing, and
     * clickable stays false until onResume or a later response sets it again.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == AddContactForMatchActivity.RESULT_OK) {
            // The progress dialog is shown before the request and closed in update() when any
            // response arrives.
            showDialog();
            switch (requestCode) {
                case ADD_PHONE:
                    currentInfo = data.getStringExtra("number");
                    currentCountryId = data.getStringExtra("countryId");
                    addPhone(currentInfo, currentCountryId);
                    break;

                case EDIT_PHONE:
                    currentInfo = data.getStringExtra("number");
                    currentCountryId = data.getStringExtra("countryId");
                    // Edits send the id from User.getId(). User.arrayPosition was set to the
                    // tapped row before the editor opened.
                    editPhone(currentInfo, User.getId(), currentCountryId);
                    break;

                case ADD_EMAIL:
                    currentInfo = data.getStringExtra("email");
                    addEmail(currentInfo);
                    break;

                case EDIT_EMAIL:
                    currentInfo = data.getStringExtra("email");
                    editEmail(currentInfo, User.getId());
                    break;

                case ADD_AUTO:
                    currentInfo = data.getStringExtra("auto");
                    currentCountryId = data.getStringExtra("codeAuto");
                    addLicense(currentInfo, currentCountryId);
                    break;

                case EDIT_AUTO:
                    currentInfo = data.getStringExtra("auto");
                    currentCountryId = data.getStringExtra("codeAuto");
                    editLicense(currentInfo, User.getId(), currentCountryId);
                    break;

                // Request codes 4 to 7 are the social editors opened in onClick; each returns its
                // id under its own extra key, which is "in" for LinkedIn.
                case 4:
                    String facebook = data.getStringExtra("facebook");
                    link(4, facebook);

                    break;

                case 5:

                    String twitter_id = data.getStringExtra("twitter");
                    link(5, twitter_id);

                    break;

                case 6:

                    String instagram_id = data.getStringExtra("instagram");
                    link(6, instagram_id);

                    break;

                case 7:

                    String linkedin_id = data.getStringExtra("in");
                    link(7, linkedin_id);

                    break;

                default:
                    break;
            }

        } else if (resultCode == RESULT_OK) {
            Bitmap imageBitmap;
            switch (requestCode) {
                // The camera result is the Bitmap in the "data" extra. It is written as JPEG
                // quality 90 to tmp.JPG in the external cache, and the URI and path point to that
                // file. The rotation is then read from that file's EXIF data.
                case CAMERA:
                    Bundle extras = data.getExtras();
                    imageBitmap = (Bitmap) extras.get("data");

                    try {
                        FileOutputStream out = new FileOutputStream(getActivity().getExternalCacheDir().toString() + "/tmp.JPG");
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                        out.flush();
                        out.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectedImageUri = Uri.fromFile(new File(getActivity().getExternalCacheDir().toString() + "/tmp.JPG"));
                    path = getActivity().getExternalCacheDir().toString() + "/tmp.JPG";

                    cameraRotate = getCameraPhotoOrientation(getActivity().getApplicationContext(), selectedImageUri,
                            path);
                    break;

                // The rotation is read from the gallery image's own file path before the image is
                // re-encoded. The copy in tmp.JPG is written from a decoded Bitmap, which keeps no
                // EXIF orientation.
                case GALLERY:
                    selectedImageUri = data.getData();

                    cameraRotate = getCameraPhotoOrientation(getActivity().getApplicationContext(), selectedImageUri,
                            getRealPathFromURI(getActivity().getApplicationContext(), selectedImageUri));
                    path = getRealPathFromURI(getActivity().getApplicationContext(), data.getData());

                    // The picked image is copied to tmp.JPG at JPEG quality 100. From then on, URI
                    // and path name that copy, so the scaled result overwrites the cache file,
                    // never the gallery file.
                    try {
                        InputStream picked = getActivity().getContentResolver().openInputStream(selectedImageUri);
                        Bitmap image = BitmapFactory.decodeStream(picked);
                        picked.close();
                        FileOutputStream outGallery = new FileOutputStream(getActivity().getExternalCacheDir()
                                .toString() + "/tmp.JPG");
                        image.compress(Bitmap.CompressFormat.JPEG, 100, outGallery);
                        outGallery.flush();
                        outGallery.close();

                        selectedImageUri = Uri.fromFile(new File(getActivity().getExternalCacheDir().toString() + "/tmp.JPG"));
                        path = getActivity().getExternalCacheDir().toString() + "/tmp.JPG";

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }

            // getScaledImage returns null on a file or IO error, and then nothing is shown or
            // uploaded.
            imageBitmap = getScaledImage(getActivity(), selectedImageUri);
            if (imageBitmap == null) {
                return;
            }

            try {
                // The scaled, rotated bitmap overwrites the file at path at quality 90. That file
                // is what uploadPhoto sends, so the preview and the upload match.
                FileOutputStream out = new FileOutputStream(path);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                out.flush();
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            userPhoto.setImageBitmap(imageBitmap);

            uploadPhoto(path);
        }
    }

    /**
     * Stores the id first, because the LINK_*_SUCCESS case in update() copies
     * currentSocialNetworkId into the matching user field. Numbers 4 to 7 match the request codes
     * used in onClick; any other number sends nothing.
     */
    public void link (int number, String id) {
        currentSocialNetworkId = id;
        switch (number) {
            case 4:
                //===========Provider==========================
                provider.getInstance(getActivity());
                provider.linkWithFacebook(provider.restoreToken(getActivity()), id);
                //=============================================
                break;

            case 5:
                //===========Provider==========================
                provider.getInstance(getActivity());
                provider.linkWithTwitter(provider.restoreToken(getActivity()), id);
                //=============================================
                break;

            case 6:
                //===========Provider==========================
                provider.getInstance(getActivity());
                provider.linkWithInstagram(provider.restoreToken(getActivity()), id);
                //=============================================
                break;

            case 7:
                //===========Provider==========================
                provider.getInstance(getActivity());
                provider.linkWithLinkedin(provider.restoreToken(getActivity()), id);
                //=============================================
                break;
        }
    }

    /**
     * Unsubscribes through MainActivity, then sends the logout request with the saved token. Local
     * data is cleared only when USER_LOGOUT_SUCCESS arrives in update().
     */
    public void logoutUser() {
        //===========Provider==========================
        provider.getInstance(getActivity());
        ((MainActivity) getActivity()).unSubscribeToBackend();
        provider.userLogout(provider.restoreToken(getActivity()));
        //=============================================
    }

    /**
     * Pairs with addObserver in onCreateView so the provider stops calling update() on a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RenrilioProvider.getInstance(getActivity()).deleteObserver(this);
    }

    /**
     * Receives every provider response as a DataResponse. It re-enables taps and closes the
     * progress dialog on the UI thread. It then applies the change for the response type, and the
     * adapter is refreshed at the end because the list rows live in static lists that the cases
     * change.
     */
    @Override
    public void update(Observable observable, Object data) {
        RenrilioProvider.DataResponse res = (RenrilioProvider.DataResponse) data;
        clickable = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });

        switch (res.type) {
            case CONNECTION_ERROR:
                // If the error message is exactly "Login Required", the session counts as ended
                // and the same teardown as logout runs; other errors only re-enable taps.
                if (res.jsonObject != null) {
                    String errorMessage = "";
                    try {
                        if (!res.jsonObject.isNull("error")) {
                            JSONObject errorObject = res.jsonObject.getJSONObject("error");
                            if (errorObject.has("message")) {
                                errorMessage = errorObject.getString("message");
                            }
                        }
                        if (errorMessage.equals("Login Required")) {
                            Intent logout = new Intent(getActivity(), IntroActivity.class);
                            logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            clearData();
                            BaseActivity.START_ACTIVITY = true;
                            getActivity().finish();
                            startActivity(logout);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Counts logouts in Mixpanel the same way track() counts profile updates, then clears
            // the super properties. The whole metrics block is inside try, so a Mixpanel failure
            // still lets the logout finish.
            case USER_LOGOUT_SUCCESS:
                try {
                    MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getActivity(), MIXPANEL_TOKEN);
                    JSONObject superProperties = mixpanelAPI.getSuperProperties();
                    int updateCount = 0;
                    if (superProperties.has(Constants.MP_SP_LOGOUT_COUNT)) {
                        updateCount = superProperties.getInt(Constants.MP_SP_LOGOUT_COUNT) + 1;
                    } else {
                        updateCount++;
                    }
                    JSONObject profileProperties = new JSONObject();
                    superProperties.put(Constants.MP_SP_LOGOUT_COUNT, updateCount);
                    mixpanelAPI.registerSuperProperties(superProperties);

                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                    profileProperties.put(Constants.MP_SP_LOGOUT_COUNT, updateCount);
                    profileProperties.put(Constants.MP_PP_LOGOUT_LAST_TIME, dateFormat.format(c.getTime()));
                    mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
                    mixpanelAPI.getPeople().set(profileProperties);

                    mixpanelAPI.track(Constants.LOGOUT, null);
                    mixpanelAPI.clearSuperProperties();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Data is cleared while getActivity() still returns the activity. NEW_TASK with
                // CLEAR_TASK then starts IntroActivity as the only activity in a new task.
                Intent logout = new Intent(getActivity(), IntroActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                clearData();
                BaseActivity.START_ACTIVITY = true;
                getActivity().finish();
                startActivity(logout);
                break;

            // A link success stores the id on the in-memory user and shows the same checked style
            // as enableCheck.
            case LINK_FACEBOOK_SUCCESS:
                track();
                user.facebook_id = currentSocialNetworkId;
                profile_facebook.setChecked(true);
                facebookLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_facebook_green));
                profile_facebook.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
                break;
            case LINK_TWITTER_SUCCESS:
                track();
                user.twitter_id = currentSocialNetworkId;
                profile_twitter.setChecked(true);
                twitterLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_twitter_green));
                profile_twitter.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
                break;
            case LINK_LINKEDIN_SUCCESS:
                track();
                user.linkedin_id = currentSocialNetworkId;
                profile_linkedin.setChecked(true);
                linkedinLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_linkedin_green));
                profile_linkedin.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
                break;
            case LINK_INSTAGRAM_SUCCESS:
                track();
                user.instagram_id = currentSocialNetworkId;
                profile_instagram.setChecked(true);
                instagramLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_instagram_green));
                profile_instagram.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
                break;

            // The new phone takes its id from response.phone_id and its number and country from
            // the values saved when the request was sent. Passing true to User.addprofileListItem
            // is used only for newly added items.
            case ADD_PHONE_SUCCESS:
                try {
                    track();
                    JSONObject jsonObject = res.jsonObject;
                    JSONObject addPhoneRes = jsonObject.getJSONObject("response");
                    Phone phone = new Phone();
                    phone.type = 0;
                    phone.id = addPhoneRes.getString("phone_id");
                    phone.country_id = currentCountryId;
                    phone.info = currentInfo;
                    User.addprofileListItem(phone, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Edits build a new object with the kept id and the new values, and pass it to
            // User.addprofileListItem without the extra flag.
            case EDIT_PHONE_SUCCESS:
                track();
                Phone editedPhone = new Phone();
                editedPhone.type = 0;
                editedPhone.id = User.getId();
                editedPhone.country_id = currentCountryId;
                editedPhone.info = currentInfo;
                User.addprofileListItem(editedPhone);
                break;

            case DELETE_PHONE_SUCCESS:
                track();
                User.deleteCurrentItem();
                break;

            case ADD_EMAIL_SUCCESS:
                track();
                try {
                    JSONObject jsonObject = res.jsonObject;
                    JSONObject addEmailRes = jsonObject.getJSONObject("response");
                    Email email = new Email();
                    email.type = 1;
                    email.id = addEmailRes.getString("email_id");
                    email.info = currentInfo;
                    User.addprofileListItem(email, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case EDIT_EMAIL_SUCCESS:
                track();
                Email editedEmail = new Email();
                editedEmail.type = 1;
                editedEmail.id = User.getId();
                editedEmail.info = currentInfo;
                User.addprofileListItem(editedEmail);
                break;

            case DELETE_EMAIL_SUCCESS:
                track();
                User.deleteCurrentItem();
                break;

            // After a plate is added, User.checkLicense() decides between
            // User.checkLicense(license) and adding the plate as a new list item.
            case ADD_LICENSEPLATE_SUCCESS:
                track();
                try {
                    JSONObject jsonObject = res.jsonObject;
                    JSONObject addLicenseRes = jsonObject.getJSONObject("response");
                    License license = new License();
                    license.type = 2;
                    license.id = addLicenseRes.getString("license_plate_id");
                    license.country_id = currentCountryId;
                    license.info = currentInfo;
                    if (User.checkLicense()) {
                        User.checkLicense(license);
                    } else {
                        User.addprofileListItem(license, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case EDIT_LICENSEPLATE_SUCCESS:
                track();
                License editedLicense = new License();
                editedLicense.type = 2;
                editedLicense.id = User.getId();
                editedLicense.country_id = currentCountryId;
                editedLicense.info = currentInfo;
                User.addprofileListItem(editedLicense);
                break;

            case DELETE_LICENSEPLATE_SUCCESS:
                User.deleteCurrentItem();
                break;

            // The new avatar URL is written into a fresh copy of the stored user, and that copy is
            // saved again. Fields that only live in memory, such as linked social ids, are not
            // part of this write.
            case USER_UPLOADAVATAR_SUCCESS:
                try {
                    track();
                    JSONObject jsonObject = res.jsonObject;
                    JSONObject uploadPhotoRes = jsonObject.getJSONObject("response");
                    user = PreferencesUtils.getComplexObject(getActivity().getApplicationContext());
                    user.url = uploadPhotoRes.getString("avatar_url");
                    userPhoto.setImageFromInternet(user.url.replace("%@", "150x150"));
                    PreferencesUtils.setComplexObject(getActivity().getApplicationContext(), user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        // Runs for every response type, including errors, so the list always shows the static data
        // after any change.
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds one to the update-profile counter in Mixpanel super properties, or starts it at 1 when
     * missing (a stored 3 becomes 4). The same count and a formatted current time go to the people
     * profile, and then an UPDATE_PROFILE event is sent. Errors are printed and ignored.
     */
    private void track() {
        try {
            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getActivity(), MIXPANEL_TOKEN);
            JSONObject superProperties = mixpanelAPI.getSuperProperties();
            int updateCount = 0;
            if (superProperties.has(Constants.MP_SP_UPDATE_PROFILE_COUNT)) {
                updateCount = superProperties.getInt(Constants.MP_SP_UPDATE_PROFILE_COUNT) + 1;
            } else {
                updateCount++;
            }
            JSONObject profileProperties = new JSONObject();
            superProperties.put(Constants.MP_SP_UPDATE_PROFILE_COUNT, updateCount);
            mixpanelAPI.registerSuperProperties(superProperties);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            profileProperties.put(Constants.MP_SP_UPDATE_PROFILE_COUNT, updateCount);
            profileProperties.put(Constants.MP_PP_UPDATE_PROFILE_LAST_TIME, dateFormat.format(c.getTime()));
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(profileProperties);
            mixpanelAPI.track(Constants.UPDATE_PROFILE, null);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each social checkbox opens the editor with the current id as "text" and request codes 4 to
     * 7. Logout asks for confirmation first; the photo icon opens the source picker. Nothing
     * happens while clickable is false.
     */
    @Override
    public void onClick(View v) {
        if (clickable == true) {
            switch (v.getId()) {
                case R.id.profile_facebook:
                    clickable = false;
                    Intent facebook = new Intent(getActivity(), NewDataMatchActivity.class);
                    facebook.putExtra("data", AddContactForMatchActivity.REQUEST_FACEBOOK);
                    facebook.putExtra("text", user.facebook_id);
                    facebook.putExtra("titleInfo",getActivity().getResources().getString(R.string.new_data_add_facebook_description));
                    startActivityForResult(facebook, 4);
                    break;

                case R.id.profile_twitter:
                    clickable = false;
                    Intent twitter = new Intent(getActivity(), NewDataMatchActivity.class);
                    twitter.putExtra("data", AddContactForMatchActivity.REQUEST_TWITTER);
                    twitter.putExtra("text", user.twitter_id);
                    twitter.putExtra("titleInfo",getActivity().getResources().getString(R.string.new_data_twitter_description));
                    startActivityForResult(twitter, 5);
                    break;

                case R.id.profile_instagram:
                    clickable = false;
                    Intent instagram = new Intent(getActivity(), NewDataMatchActivity.class);
                    instagram.putExtra("data", AddContactForMatchActivity.REQUEST_INSTAGRAM);
                    instagram.putExtra("text", user.instagram_id);
                    instagram.putExtra("titleInfo",getActivity().getResources().getString(R.string.new_data_instagram_description));
                    startActivityForResult(instagram, 6);
                    break;

                case R.id.profile_linkedin:
                    clickable = false;
                    Intent linkedin = new Intent(getActivity(), NewDataMatchActivity.class);
                    linkedin.putExtra("data", AddContactForMatchActivity.REQUEST_IN);
                    linkedin.putExtra("text", user.linkedin_id);
                    linkedin.putExtra("titleInfo",getActivity().getResources().getString(R.string.new_data_add_linkedin_description));
                    startActivityForResult(linkedin, 7);
                    break;

                case R.id.logout:
                    showAlertDialog();
                    break;

                case R.id.add_photo_icons:
                    clickable = false;
                    showImageDialog();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Drops the saved token, clears the "data" preferences with commit so they are written before
     * the activity finishes, and clears the database through HelperFactory.
     */
    private void clearData() {
        //===========================================================================================
        RenrilioProvider.getInstance(getActivity());
        RenrilioProvider.saveToken(null, getActivity());
        //=====CLEAR SHARED PREFERENCES=============================================================
        SharedPreferences prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        //==========================================================================================
        //======CLEAR DATABASE======================================================================
        HelperFactory.getHelper().clearAll();
        //==========================================================================================
    }

    /**
     * Offers two choices: item 0 starts the camera (CAMERA) and any other item starts a chooser
     * for image content (GALLERY). Taps are enabled again right after the dialog is shown, so
     * closing it without a choice doesn't leave the screen locked.
     */
    private void showImageDialog() {

        String[] items = {getResources().getString(R.string.register_open_camera, getResources().getString(R.string.register_open_gallery)),
                getResources().getString(R.string.register_open_gallery)};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.register_select_image));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // Starting the camera sits inside try, so a device with no camera app
                        // prints the error instead of crashing.
                        startActivityForResult(intent, CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                    MixpanelHelper.getInstance(getActivity()).delayedSessionTrack();
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string
                            .register_select_image_complete)), GALLERY);
                    MixpanelHelper.getInstance(getActivity()).delayedSessionTrack();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        clickable = true;
    }

    /**
     * Reads the EXIF orientation of the file at imagePath and returns 90, 180 or 270 for the
     * matching rotate tags. Normal, flipped or missing tags give 0, and any exception, such as a
     * null path, also gives 0.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Asks the content resolver for the DATA column of the URI. A null cursor, an empty result or
     * a missing column falls back to the URI's own path; the cursor is closed before returning.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int column_index;
            boolean found = cursor.moveToFirst();

            column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String result = found && column_index >= 0 ? cursor.getString(column_index) : contentUri.getPath();

            cursor.close();
            return result;
        }
    }

    /**
     * Sends the local file at realpath with the saved token; the answer comes back as
     * USER_UPLOADAVATAR_SUCCESS in update().
     */
    public void uploadPhoto (String realpath) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.uploadAvatar(provider.restoreToken(getActivity()), realpath);
        //=============================================
    }

    /**
     * Decodes the image twice: first only the bounds, to pick a sample size for a square of 150dp,
     * then the pixels. The result is rotated by cameraRotate. A second stream is opened because
     * the first one was read through and closed. An IO failure returns null.
     */
    public Bitmap getScaledImage(Context context, Uri uri) {

        try {
            InputStream inStr = context.getContentResolver().openInputStream(uri);
            Log.i("TAG", "File Size: " + inStr.available());

            final float densityMultiplier = getResources().getDisplayMetrics().density;

            final float scaleHeight = densityMultiplier;
            final float scaleWidth = densityMultiplier;

            // The 150dp target is turned into pixels with rounding; at density 2.0 it is (int)(300
            // + 0.5) = 300 for both sides.
            int h=(int) (150*scaleHeight+0.5f);
            int w=(int) (150*scaleWidth+0.5f);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;


            BitmapFactory.decodeStream(inStr, null, options);

            inStr.close();
            // For example, a 4000x3000 image with a 300 target gives ratios 13 and 10, so the
            // sample size is 10. BitmapFactory rounds that down to a power of two, 8, and decodes
            // at 500x375.
            options.inSampleSize = calculateInSampleSize(options, w, h);
            options.inJustDecodeBounds = false;
            inStr = context.getContentResolver().openInputStream(uri);
            Bitmap selectImg = BitmapFactory.decodeStream(inStr, null, options);

            Matrix matrix = new Matrix();
            matrix.postRotate(cameraRotate);

            // After the pixel decode, outWidth and outHeight hold the decoded size, so the whole
            // sampled bitmap is copied through the rotation matrix with filtering on.
            Bitmap selectImgResult = Bitmap.createBitmap(selectImg, 0, 0, options.outWidth, options.outHeight, matrix, true);
            inStr.close();

            return selectImgResult;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sets each social checkbox from the stored ids. A non-empty id shows it checked with a green
     * logo and the highlight color, and an empty id shows it unchecked with a white background.
     * Nothing changes when no user is stored.
     */
    public void enableCheck() {
        if (user != null) {

            if (!user.facebook_id.isEmpty()) {
                profile_facebook.setChecked(true);
                facebookLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_facebook_green));
                profile_facebook.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
            } else {
                profile_facebook.setChecked(false);
                profile_facebook.setBackgroundColor(getResources().getColor(R.color.white));
            }

            if (!user.twitter_id.isEmpty()) {
                profile_twitter.setChecked(true);
                twitterLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_twitter_green));
                profile_twitter.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
            } else {
                profile_twitter.setChecked(false);
                profile_twitter.setBackgroundColor(getResources().getColor(R.color.white));
            }

            if (!user.linkedin_id.isEmpty()) {
                profile_linkedin.setChecked(true);
                linkedinLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_linkedin_green));
                profile_linkedin.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
            } else {
                profile_linkedin.setChecked(false);
                profile_linkedin.setBackgroundColor(getResources().getColor(R.color.white));
            }

            if (!user.instagram_id.isEmpty()) {
                profile_instagram.setChecked(true);
                instagramLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_instagram_green));
                profile_instagram.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
            } else {
                profile_instagram.setChecked(false);
                profile_instagram.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Returns 1 unless the image is taller or wider than requested. Otherwise it returns the
     * smaller of the rounded height and width ratios. For 3000x4000 against 300x300, round(10.0) =
     * 10 and round(13.33) = 13 give 10.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // use the smaller of the two ratios so the image stays at least the requested size
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * The dialog can't be cancelled, so the user waits until update() closes it on the next
     * provider response.
     */
    public void showDialog() {
        progressDialog.setMessage(getResources().getString(R.string.logout_waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Checks isShowing, because update() calls this for every response, also when no dialog is up.
     */
    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Asks before logging out. Confirming shows the progress dialog, disables taps and sends the
     * logout request, and cancelling only closes the dialog.
     */
    private void showAlertDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.profile_logout_attention))
                .setMessage(R.string.profile_logout_sure)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.register_alert_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showDialog();
                        clickable = false;
                        logoutUser();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.register_alert_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog allert = builder.create();
        allert.show();
    }

    /**
     * Each add, edit and delete helper from here on sends one provider request with the token from
     * restoreToken. The answer comes back asynchronously as a matching *_SUCCESS or error type in
     * update().
     */
    public void addPhone(String phone, String country_id) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.addPhone(provider.restoreToken(getActivity()), phone, country_id);
        //=============================================
    }

    /**
     * Sends the new number with the existing phone id and country id; update() handles
     * EDIT_PHONE_SUCCESS.
     */
    public void editPhone(String phone, String phone_id, String country_id) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.editPhone(provider.restoreToken(getActivity()), phone, phone_id, country_id);
        //=============================================
    }

    /**
     * Sends only the phone id; the matching row is removed in update() through
     * User.deleteCurrentItem().
     */
    public void deletePhone(String phone_id) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.deletePhone(provider.restoreToken(getActivity()), phone_id);
        //=============================================
    }

    /**
     * The new email's id comes back in response.email_id and is read in update().
     */
    public void addEmail(String mail) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.addEmail(provider.restoreToken(getActivity()), mail);
        //============================================
    }

    /**
     * Sends the new address with the existing email id; update() handles EDIT_EMAIL_SUCCESS.
     */
    public void editEmail(String mail, String id) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.editEmail(provider.restoreToken(getActivity()), mail, id);
        //=============================================
    }

    /**
     * Sends only the email id; the row is removed in update() on DELETE_EMAIL_SUCCESS.
     */
    public void deleteEmail(String mail_id) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.deleteEmail(provider.restoreToken(getActivity()), mail_id);
        //=============================================
    }

    /**
     * The plate text and its country go out together; update() reads the new id from
     * response.license_plate_id.
     */
    public void addLicense(String license, String country_id) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.addLicensePlate(provider.restoreToken(getActivity()), license, country_id);
        //=============================================
    }

    /**
     * Sends the new plate with the existing id and country id; update() handles
     * EDIT_LICENSEPLATE_SUCCESS.
     */
    public void editLicense(String license, String id, String country_id) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.editLicensePlate(provider.restoreToken(getActivity()), license, id, country_id);
        //=============================================
    }

    /**
     * Sends only the plate id; update() removes the current row on DELETE_LICENSEPLATE_SUCCESS.
     */
    public void deleteLicense(String license_id) {
        //===========Provider==========================
        provider.getInstance(getActivity());
        provider.deleteLicensePlate(provider.restoreToken(getActivity()), license_id);
        //=============================================
    }
}
