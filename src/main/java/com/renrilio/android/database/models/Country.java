/*
 * Persists a country keyed by a string id, with its phone code and title, filled from the server's
 * JSON; toString gives a one-line text form.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Country")
public class Country implements Serializable {

    public static final String ID = "id";
    public static final String PHONE_CODE = "phone_code";
    public static final String TITLE = "title";

    /**
     * The primary key comes from JSON, so saving two countries with the same id targets one row.
     */
    @DatabaseField(dataType = DataType.STRING, id = true)
    public String id;

    @DatabaseField(dataType = DataType.INTEGER)
    public int phone_code;

    @DatabaseField(dataType = DataType.STRING)
    public String title;

    //only for json
    public Country(JSONObject spottingObject) throws JSONException {

        // getString and getInt throw JSONException when a key is missing, so no Country is made
        // from partial data.
        this.id = spottingObject.getString("id");
        this.phone_code = spottingObject.getInt("phone_code");
        this.title = spottingObject.getString("title");
    }

    public Country() {}
    @Override
    public String toString() {
        // Joins id, title and code with spaces: id "a", title "B" and code 44 give "a B 44".
        return id + " " + title + " " + phone_code;
    }
}
