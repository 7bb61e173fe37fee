/*
 * Plain serializable holder for a navigation menu entry's title and drawable id; it has no table
 * annotations, so it is not stored.
 */
package com.renrilio.android.database.models;

import java.io.Serializable;

public class NavigationMenuItem implements Serializable {


    public String title;
    public int drawableId;

    /**
     * Defaults to an empty title and id 0.
     */
    public NavigationMenuItem() {
        this.title = "";
        this.drawableId = 0;
    }

    public NavigationMenuItem(String title, int drawableId){
        this.title = title;
        this.drawableId = drawableId;
    }
}
