/*
 * Pairs a UserInfo with a flag saying whether an edit control should show for it, and offers only
 * getters and setters.
 */
package com.renrilio.android.database.models;

import com.renrilio.android.UserInfo.UserInfo;

public class ProfileListItem {


    /**
     * Defaults to false, so the no-argument constructor gives a non-editable item whose userInfo
     * is null.
     */
    Boolean showEdit = false;
    UserInfo userInfo;

    public ProfileListItem() {
    }

    public ProfileListItem(UserInfo userInfo, boolean showEdit) {
        this.userInfo = userInfo;
        this.showEdit = showEdit;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Does the same as setUserInfo and replaces the stored UserInfo.
     */
    public void setText(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Boolean getShowEdit() {
        return showEdit;
    }

    public void setShowEdit(Boolean showEdit) {
        this.showEdit = showEdit;
    }

}
