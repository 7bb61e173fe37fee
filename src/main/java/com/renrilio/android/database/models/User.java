/*
 * Holds one user's profile and builds it from a server JSON reply whose fields sit under
 * "response". The constructor fills the scalar fields and three lists (emails, phones and license
 * plates), tagging each entry with one of the type constants. initProfileList rebuilds the shared
 * static profileListItems from those lists. The static helpers then edit that same list, and
 * arrayPosition picks the item they act on. Every change re-sorts the list with ProfileComp, so an
 * item's index can change after any call.
 */
package com.renrilio.android.database.models;

import com.renrilio.android.UserInfo.Email;
import com.renrilio.android.UserInfo.License;
import com.renrilio.android.UserInfo.Phone;
import com.renrilio.android.UserInfo.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {


    public String name;
    public String mail;
    public String country;
    public String phone;
    public String password;
    public String gender;
    public String birthDate;
    public String url;
    public int credits;
    /**
     * Tags stored in each entry's type so that a list mixing phones, emails and plates can tell
     * them apart; checkLicense and noLicense match on AUTO_TYPE.
     */
    public static final int EMAIL_TYPE = 1;
    public static final int PHONE_TYPE = 0;
    public static final int AUTO_TYPE = 2;
    public String language;
    public String renrilioId;
    /**
     * Raw server flag. receiveNotifi is true only when this is 1, so 0 or 2 both give false.
     */
    public int receiveNotifications;

    public Boolean matchFemale = true;
    public Boolean matchMale = true;
    public Boolean findBluetooth = true;
    /**
     * Stays true when the server sends no notification flag or sends it as null.
     */
    public Boolean receiveNotifi = true;

    public int ageFrom = 14;
    public int ageTo = 99;

    /**
     * Static, so one list is shared by every User instance; initProfileList clears and refills it
     * and returns this same object, so a caller holding it sees later edits made by the static
     * helpers.
     */
    public static ArrayList<ProfileListItem> profileListItems = new ArrayList<>();
    public ArrayList<Email> emails = new ArrayList<>();
    public ArrayList<License> license_plates = new ArrayList<>();
    public ArrayList<Phone> phones = new ArrayList<>();
    public String code_auto;
    public String license_auto;
    public String facebook_id = "";
    public String twitter_id = "";
    public String linkedin_id = "";
    public String instagram_id = "";
    /**
     * Index into profileListItems used by the one-argument addprofileListItem, deleteCurrentItem
     * and getId; it has no bounds check, so an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public static int arrayPosition;
    public User() {

    }

    /**
     * A JSONException stops parsing at the failing key and is only printed, so fields read before
     * it keep their values and later ones keep their defaults; a missing "emails" array, for
     * example, also leaves phones and plates empty.
     */
    public User(JSONObject user) {
        {
            try {
                JSONArray jsonArray = new JSONArray();
                Phone phone_number = new Phone();
                Email email = new Email();
                License license = new License();
                JSONObject jsonObject = user.getJSONObject("response");
                birthDate = jsonObject.getString("birthday");
                name = jsonObject.getString("first_name");
                url = jsonObject.getString("avatar_url");
                // isNull is true for both a missing key and a JSON null, and both default
                // receiveNotifi to true.
                if (!jsonObject.isNull("is_receive_notifications")) {
                    receiveNotifications = jsonObject.getInt("is_receive_notifications");

                    if (receiveNotifications == 1) {
                        receiveNotifi = true;
                    } else {
                        receiveNotifi = false;
                    }
                } else {
                    receiveNotifi = true;
                }
                mail = jsonObject.getString("account_email");
                phone = jsonObject.getString("account_phone");

                credits = jsonObject.getInt("credits");
                gender = jsonObject.getString("gender");
                renrilioId = jsonObject.getString("renrilio_id");
                // org.json's getString turns a JSON null into the text "null", so that text is
                // compared and stored as Java null; a missing key throws instead. After parsing,
                // each social id is either null or the server's string, never the "" default.
                if (jsonObject.getString("facebook_id").equals("null")) {
                    facebook_id = null;
                } else {
                    facebook_id = jsonObject.getString("facebook_id");
                }
                if (jsonObject.getString("twitter_id").equals("null")) {
                    twitter_id = null;
                } else {
                    twitter_id = jsonObject.getString("twitter_id");
                }

                if (jsonObject.getString("linkedin_id").equals("null")) {
                    linkedin_id = null;
                } else {
                    linkedin_id = jsonObject.getString("linkedin_id");
                }

                if (jsonObject.getString("instagram_id").equals("null")) {
                    instagram_id = null;
                } else {
                    instagram_id = jsonObject.getString("instagram_id");
                }


                // A new entry is made on every pass so that list elements do not share one object;
                // each element must be a JSON object or the cast fails.
                jsonArray = jsonObject.getJSONArray("emails");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject element = (JSONObject) jsonArray.get(i);
                    email = new Email();
                    email.type = User.EMAIL_TYPE;
                    email.info = element.getString("email");
                    email.id = element.getString("id");

                    emails.add(email);
                }
                jsonArray = jsonObject.getJSONArray("phones");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject element = (JSONObject) jsonArray.get(i);
                    phone_number = new Phone();
                    phone_number.type = User.PHONE_TYPE;
                    phone_number.info = element.getString("phone");
                    phone_number.id = element.getString("id");
                    phone_number.country_id = element.getString("country_id");

                    phones.add(phone_number);
                }
                jsonArray = jsonObject.getJSONArray("license_plates");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject element = (JSONObject) jsonArray.get(i);
                    license = new License();
                    license.type = User.AUTO_TYPE;
                    license.info = element.getString("license_plate");
                    license.id = element.getString("id");
                    license.country_id = element.getString("country_id");

                    license_plates.add(license);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: three placeholder rows without edit buttons (the main phone, the main email
     * and an empty plate) go in first. Then LicensetoProfileListItems lets the first stored plate
     * take over the empty plate row rather than adding a new one. With plates A and B, A fills the
     * placeholder and B becomes a new row.
     */
    public ArrayList<ProfileListItem> initProfileList() {
        profileListItems.clear();
        Phone phone = new Phone();
        phone.type = User.PHONE_TYPE;
        phone.info = this.phone;
        ProfileListItem profileListItem = new ProfileListItem(phone, false);
        profileListItems.add(profileListItem);

        Email email = new Email();
        email.info = mail;
        email.type = User.EMAIL_TYPE;
        profileListItem = new ProfileListItem(email, false);
        profileListItems.add(profileListItem);

        License license = new License();
        license.type = User.AUTO_TYPE;
        license.info = "";
        profileListItem = new ProfileListItem(license, false);
        profileListItems.add(profileListItem);

        // The lists start non-null but are public fields, so they are checked before conversion.
        if (license_plates != null) {
            profileListItems.addAll(LicensetoProfileListItems(license_plates, User.AUTO_TYPE));
        }
        if (emails != null) {
            profileListItems.addAll(EmailtoProfileListItems(emails, User.EMAIL_TYPE));
        }
        if (phones != null) {
            profileListItems.addAll(PhonetoProfileListItems(phones, User.PHONE_TYPE));
        }
        Collections.sort(profileListItems, new ProfileComp());
        return profileListItems;
    }

    /**
     * Appends a new row and re-sorts, so the row's index is not known until it is searched for.
     */
    public static void addprofileListItem(UserInfo userInfo, boolean showEdit) {
        ProfileListItem profileListItem = new ProfileListItem(userInfo, showEdit);
        profileListItems.add(profileListItem);
        Collections.sort(profileListItems, new ProfileComp());
    }

    /**
     * Replaces the content of the row at arrayPosition in place; the re-sort may then move that
     * row.
     */
    public static void addprofileListItem(UserInfo userInfo) {
        profileListItems.get(arrayPosition).setUserInfo(userInfo);
        Collections.sort(profileListItems, new ProfileComp());
    }

    /**
     * After removal, an empty plate placeholder is added back if no AUTO_TYPE row remains.
     * Deleting the only plate therefore leaves one empty plate row.
     */
    public static void deleteCurrentItem() {
        profileListItems.remove(arrayPosition);

        if (noLicense()) {
            License license = new License();
            license.type = User.AUTO_TYPE;
            license.info = "";
            ProfileListItem profileListItem = new ProfileListItem(license, false);
            profileListItems.add(profileListItem);
        }
        Collections.sort(profileListItems, new ProfileComp());
    }

    /**
     * True when an empty AUTO_TYPE row exists; info must be non-null on every AUTO_TYPE row, since
     * isEmpty is called on it.
     */
    public static boolean checkLicense() {
        boolean t = false;
        for (int i = 0; i < profileListItems.size(); i++) {
            if (profileListItems.get(i).getUserInfo().type == User.AUTO_TYPE && profileListItems.get(i).getUserInfo().info.isEmpty()) {
                t = true;
                break;
            }
        }
        return t;
    }

    /**
     * Every empty AUTO_TYPE row, not just the first, gets this license and an edit button.
     */
    public static void checkLicense(License license) {
        for (int i = 0; i < profileListItems.size(); i++) {
            if (profileListItems.get(i).getUserInfo().type == User.AUTO_TYPE && profileListItems.get(i).getUserInfo().info.isEmpty()) {
                profileListItems.get(i).setShowEdit(true);
                profileListItems.get(i).setUserInfo(license);
            }
        }
    }

    /**
     * True when no AUTO_TYPE row exists, including when the list is empty.
     */
    public static boolean noLicense() {
        boolean t = true;
        for (int i = 0; i < profileListItems.size(); i++) {
            if (profileListItems.get(i).getUserInfo().type == User.AUTO_TYPE) {
                t = false;
                break;
            }
        }
        return t;
    }


    /**
     * The local list shadows the static field, so the result is added to profileListItems only by
     * the caller; each copy is retagged with the given type and shown with edit on.
     */
    public ArrayList<ProfileListItem> PhonetoProfileListItems(ArrayList<Phone> stringArrayList, int type) {
        ArrayList<ProfileListItem> profileListItems = new ArrayList<>();
        for (int i = 0; i < stringArrayList.size(); i++) {
            Phone phone = new Phone(type, stringArrayList.get(i).id, stringArrayList.get(i).info, stringArrayList.get(i).country_id);
            ProfileListItem profileListItem = new ProfileListItem(phone, true);
            profileListItems.add(profileListItem);
        }
        return profileListItems;
    }

    public ArrayList<ProfileListItem> EmailtoProfileListItems(ArrayList<Email> stringArrayList, int type) {
        ArrayList<ProfileListItem> profileListItems = new ArrayList<>();
        for (int i = 0; i < stringArrayList.size(); i++) {
            Email email = new Email(type, stringArrayList.get(i).id, stringArrayList.get(i).info);
            ProfileListItem profileListItem = new ProfileListItem(email, true);
            profileListItems.add(profileListItem);
        }
        return profileListItems;
    }

    /**
     * Unlike the phone and email versions, this reads and changes the static list. While an empty
     * plate row exists, a plate fills it and is left out of the returned list.
     */
    public ArrayList<ProfileListItem> LicensetoProfileListItems(ArrayList<License> stringArrayList, int type) {
        ArrayList<ProfileListItem> profileListItems = new ArrayList<>();
        for (int i = 0; i < stringArrayList.size(); i++) {
            License license = new License(type, stringArrayList.get(i).id, stringArrayList.get(i).info, stringArrayList.get(i).country_id);
            ProfileListItem profileListItem;
            if (checkLicense()) {
                checkLicense(license);
            } else {
                profileListItem = new ProfileListItem(license, true);
                profileListItems.add(profileListItem);
            }
        }
        return profileListItems;
    }

    /**
     * Reads the row at arrayPosition; since every helper re-sorts, the index must be taken after
     * the last change.
     */
    public static String getId() {
        return profileListItems.get(arrayPosition).getUserInfo().id;
    }

    /**
     * Joins seven fields with no separators; a null field appears as the text "null".
     */
    @Override
    public String toString() {
        String user;
        user = name;
        user += mail;
        user += country;
        user += phone;
        user += password;
        user += gender;
        user += birthDate;
        return user;
    }
}
