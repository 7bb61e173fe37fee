/*
 * Persisted notification keyed by its server id. It holds the sender's name, avatar, chat id and a
 * date already formatted as text, plus a swipe flag. Chat rows reference it through a foreign
 * column.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renrilio.android.Utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Notification")
public class Notification
{

    public static final String DATE = "date";

    @DatabaseField(dataType = DataType.STRING)
    public String userName;

    @DatabaseField(dataType = DataType.STRING)
    public String avatar;

    @DatabaseField(dataType = DataType.STRING)
    public String date;

    @DatabaseField(dataType = DataType.STRING)
    public String chatId;

    @DatabaseField(dataType = DataType.STRING, id = true)
    public String notificationId;

    @DatabaseField(dataType = DataType.BOOLEAN)
    public boolean swipe;

    /**
     * Objects built this way start with swipe false; ORMLite also uses this constructor before it
     * sets the stored value.
     */
    public Notification() {
        swipe = false;
    }

    //only for json
    public Notification(JSONObject spottingObject) throws JSONException {

        this.notificationId = spottingObject.getString("id");
        // The JSON date is in seconds and is multiplied by 1000 to get milliseconds before
        // formatting, so 1500 becomes 1500000. getLong makes this a long multiplication.
        this.date = Helper.timeFormatter.format(spottingObject.getLong("date") * 1000);
        this.avatar = spottingObject.getString("avatar_url");
        this.userName = spottingObject.getString("name");
        this.chatId = spottingObject.getString("chat_id");
        // Notifications built from JSON always start with swipe true.
        this.swipe = true;
    }
}
