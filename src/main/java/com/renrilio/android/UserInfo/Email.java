/*
 * User info entry for an email; its constructor takes id before text.
 */
package com.renrilio.android.UserInfo;

public class Email extends UserInfo {
    public Email() {
    }

    public Email(int type, String id, String text) {
        super(type, text, id);
    }
}
