/*
 * Maps a contact to a row of the ORMLite table ScansContact, adding two required long columns,
 * timestamp and update, to the fields inherited from Contact.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.json.JSONException;

@DatabaseTable(tableName = "ScansContact")
public class ScansContact extends Contact {

    /**
     * These match the field names, which ORMLite uses as column names by default, so queries can
     * name the columns through these constants.
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String UPDATE = "update";

    @DatabaseField(canBeNull = false)
    public long timestamp;

    @DatabaseField(canBeNull = false)
    public long update;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows it reads.
     */
    public ScansContact() {
        super();
    }

    public ScansContact(String contactId, String avatar, String name, String renrilioId, int type, String chat, long timestamp,
                        long update)
            throws JSONException, SQLException {
        this.contactId = contactId;
        this.avatar = avatar;
        this.name = name;
        this.renrilioId = renrilioId;
        // New entries always start unblocked, because isBlocked is not a constructor argument.
        this.isBlocked = false;
        this.type = type;
        this.chat = chat;
        this.timestamp = timestamp;
        this.update = update;
    }

}
