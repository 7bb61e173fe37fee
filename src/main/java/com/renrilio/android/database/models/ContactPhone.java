/*
 * Stores one phone number as its own row, linked to its AddressBookContact by a foreign column in
 * the same way as ContactEmail.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ContactPhones")
public class ContactPhone implements Serializable {

    /**
     * ORMLite assigns this id when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String phone;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    AddressBookContact addressBookContact;

    public ContactPhone(){}

    public void set(String phone) {
        this.phone = phone;
    }

    public ContactPhone(String phone){
        this.phone = phone;
    }

    /**
     * Set this before the row is saved, or the phone is tied to no contact.
     */
    public void setContact(AddressBookContact contact){
        this.addressBookContact = contact;
    }
}
