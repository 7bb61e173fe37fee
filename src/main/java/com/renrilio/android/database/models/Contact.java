/*
 * Base ORMLite model for the Contact table, with a database-generated id and nullable fields.
 * Queries use its column-name constants, as ScansContactDAO does with CONTACT_ID. Contacts sort by
 * type, highest first, then by name without regard to case.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Contact")
public class Contact implements Comparable<Contact>, Serializable {

    public static final String CONTACT_ID = "contactId";
    public static final String TYPE = "type";
    public static final String RENRILIO_ID = "renrilioId";


    /**
     * Assigned by the database on insert and separate from the string contactId.
     */
    @DatabaseField(generatedId = true, dataType = DataType.INTEGER)
    public int id;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    public String contactId;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    public String avatar;


    @DatabaseField(dataType = DataType.BOOLEAN)
    public boolean isBlocked;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String name;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String renrilioId;

    @DatabaseField(dataType = DataType.INTEGER, canBeNull = true)
    public int type;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String chat;

    public Contact() {}

    public Contact(String contactId, String avatar, boolean isBlocked,
                   String name, String renrilioId, int type, String chat) {
        this.contactId = contactId;
        this.avatar = avatar;
        this.isBlocked = isBlocked;
        this.name = name;
        this.renrilioId = renrilioId;
        this.type = type;
        this.chat = chat;

    }

    /* Higher types first, then by name ignoring case */
    @Override
    public int compareTo(Contact contact) {

        int mType = contact.type;
        String mName = contact.name;

        // A contact of type 2 compared with one of type 1 returns -1, so it comes first.
        if(type > mType)
            return -1;
        else if(type < mType)
            return 1;

        else {

            // A null name counts as the empty string, so a contact with no name sorts before one
            // named Ann of the same type.
            return (name == null ? "" : name).compareToIgnoreCase(mName == null ? "" : mName);

        }
    }
}
