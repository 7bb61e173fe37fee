/*
 * Sorts profile list items by user info type, lowest first. Within one type, items whose
 * getShowEdit is false come before those where it is true.
 */
package com.renrilio.android.database.models;

import java.util.Comparator;

class ProfileComp implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        if(((ProfileListItem)o1).getUserInfo().type == ((ProfileListItem)o2).getUserInfo().type  ) {

            // Two items of the same type that both lack the edit flag compare as equal.
            if( !((ProfileListItem)o1).getShowEdit() )
                return ((ProfileListItem)o2).getShowEdit() ? -1 : 0;
            else if( !((ProfileListItem)o2).getShowEdit() )
                return 1;
            else
                return 0;

        }
        else {

            if (((ProfileListItem) o1).getUserInfo().type > ((ProfileListItem) o2).getUserInfo().type)
                return 1;
            else
                return -1;

        }

    }
}
