/*
 * Base record of type, id and text shared by Email, License and Phone.
 */
package com.renrilio.android.UserInfo;

public class UserInfo {
    public int type;


    public String id;

    public String info;

    /**
     * Package-private, so only code in this package calls it; here text comes before id.
     */
    UserInfo(int type, String text, String _id) {
        this.type = type;
        id = _id;
        info = text;
    }

    public UserInfo() {

    }
}
