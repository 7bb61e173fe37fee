/*
 * User info entry for a license, keeping a country id alongside the inherited type, id and text.
 */
package com.renrilio.android.UserInfo;

public class License extends UserInfo {
public String country_id;
    public License() {
    }

    public License(int type, String id, String text,String countryId) {
        super(type, text, id);
        country_id = countryId;
    }
}
