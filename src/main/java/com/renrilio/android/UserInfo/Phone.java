/*
 * Phone number entry in user info, keeping a country id alongside the inherited type, id and text.
 */
package com.renrilio.android.UserInfo;

public class Phone extends UserInfo {
    public String country_id;

    public Phone() {
    }

    public Phone(int type, String id, String text, String countryId) {
        super(type, text, id);
        country_id = countryId;
    }


}
