/*
 * Stores one email address for an AddressBookContact, each address as its own row linked back to
 * the contact by a foreign column.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ContactEmails")
public class ContactEmail implements Serializable {

    /**
     * ORMLite assigns this id when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String email;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    AddressBookContact addressBookContact;

    public ContactEmail(){}

    public ContactEmail(String email){
        this.email = email;
    }

    public void set(String email) {
        this.email = email;
    }

    /**
     * Call this before saving so the row's foreign column points at the owning contact.
     */
    public void setContact(AddressBookContact contact){
        this.addressBookContact = contact;
    }
}
