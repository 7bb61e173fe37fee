/*
 * Stores address book contacts in their own table. Each one carries the Contact fields plus social
 * handles, an address book id, an unread count, a last message and eagerly loaded phone and email
 * collections. The add and remove methods keep the in-memory collections and the phone and email
 * tables in step, fetching a DAO from HelperFactory on every call. An SQLException is printed and
 * swallowed, so callers never see it. Two contacts are equal when they share a contactId.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.renrilio.android.database.HelperFactory;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;

@DatabaseTable(tableName = "AddressBookContact")
public class AddressBookContact extends Contact implements Serializable
{

    public AddressBookContact() {
    }

    /**
     * A contact built here starts with plain ArrayLists for phones and emails, so addPhone and
     * addEmail append to them directly instead of refreshing a foreign collection.
     */
    public AddressBookContact(String contactId, String avatar, boolean isBlocked,
                              String name, String renrilioId, int type, String chat,
                              int addressBookId, String facebook, String linkedin,
                              String twitter, String instagram,
                              ArrayList<ContactEmail> contactEmailsString,
                              ArrayList<ContactPhone> contactPhonesString,
                              String lastMessage, int totalUnreadMessageCount)
            throws JSONException, SQLException {
        super(contactId, avatar, isBlocked, name, renrilioId, type, chat);
        contactPhones = new ArrayList<ContactPhone>();
        contactEmails = new ArrayList<ContactEmail>();
        this.contactId = contactId;
        this.avatar = avatar;
        this.isBlocked = isBlocked;
        this.name = name;
        this.renrilioId = renrilioId;
        this.type = type;
        this.chat = chat;
        this.addressBookId = addressBookId;
        this.facebook = facebook;
        this.linkedin = linkedin;
        this.twitter = twitter;
        this.instagram = instagram;
        this.totalUnreadMessageCount = totalUnreadMessageCount;
        this.lastMessage = lastMessage;
    }

    /**
     * Copies the shared Contact fields from a scanned contact. The address-book-only fields start
     * at zero or null, and the phone and email lists start empty.
     */
    public AddressBookContact(ScansContact scansContact) {
        super(scansContact.contactId, scansContact.avatar, scansContact.isBlocked,
                scansContact.name, scansContact.renrilioId, scansContact.type, scansContact.chat);
        contactPhones = new ArrayList<ContactPhone>();
        contactEmails = new ArrayList<ContactEmail>();
        this.contactId = scansContact.contactId;
        this.avatar = scansContact.avatar;
        this.isBlocked = scansContact.isBlocked;
        this.name = scansContact.name;
        this.renrilioId = scansContact.renrilioId;
        this.type = scansContact.type;
        this.chat = scansContact.chat;
        this.addressBookId = 0;
        this.facebook = null;
        this.linkedin = null;
        this.twitter = null;
        this.instagram = null;
        this.totalUnreadMessageCount = 0;
        this.lastMessage = null;
    }


    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String twitter;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String linkedin;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String facebook;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String instagram;

    /**
     * With eager loading ORMLite fills this when the contact is queried, and the field then holds
     * a ForeignCollection rather than the ArrayList the constructors set.
     */
    @ForeignCollectionField(eager = true)
    public Collection<ContactEmail> contactEmails;

    @ForeignCollectionField(eager = true)
    public Collection<ContactPhone> contactPhones;

    @DatabaseField(canBeNull = true)
    public int addressBookId;

    @DatabaseField(canBeNull = true)
    public int totalUnreadMessageCount;

    @DatabaseField(dataType = DataType.STRING, canBeNull = true)
    public String lastMessage;

    /**
     * Has no DatabaseField annotation, so it is not stored and is false on a contact read from the
     * database.
     */
    public boolean isShow;

    /**
     * Each email goes through addEmail and is written on its own, so a failing one is printed and
     * the loop goes on with the rest; the other bulk methods work the same way.
     */
    public void addCollectionEmail(ArrayList<ContactEmail> contactEmails) {
        for (int i = 0; i < contactEmails.size(); i++)
            addEmail(contactEmails.get(i));
    }

    public void addCollectionPhone(ArrayList<ContactPhone> contactPhone) {
        for (int i = 0; i < contactPhone.size(); i++)
            addPhone(contactPhone.get(i));
    }

    public void removeCollectionEmail(ArrayList<ContactEmail> contactEmails) {
        for (int i = 0; i < contactEmails.size(); i++)
            removeEmail(contactEmails.get(i));
    }

    public void removeCollectionPhone(ArrayList<ContactPhone> contactPhone) {
        for (int i = 0; i < contactPhone.size(); i++)
            removePhone(contactPhone.get(i));
    }


    /**
     * setContact must run before createOrUpdate so the stored phone row points at this contact;
     * createOrUpdate inserts a new phone or updates one that already has a row.
     */
    public void addPhone(ContactPhone contactPhone)
    {
        try {
            contactPhone.setContact(this);
            HelperFactory.getHelper().getContactPhoneDAO().createOrUpdate(contactPhone);
            // a contact read from the database holds its phones in a foreign collection, whose add would store it twice
            if (contactPhones instanceof ForeignCollection)
                ((ForeignCollection<ContactPhone>) contactPhones).refreshCollection();
            else
                contactPhones.add(contactPhone);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addEmail(ContactEmail contactEmail)
    {
        try {
            contactEmail.setContact(this);
            HelperFactory.getHelper().getContactEmailDAO().createOrUpdate(contactEmail);
            // a contact read from the database holds its emails in a foreign collection, whose add would store it twice
            if (contactEmails instanceof ForeignCollection)
                ((ForeignCollection<ContactEmail>) contactEmails).refreshCollection();
            else
                contactEmails.add(contactEmail);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone leaves the in-memory collection before its row is deleted, so if the delete fails
     * the contact no longer lists a phone that is still stored.
     */
    public void removePhone(ContactPhone contactPhone)
    {
        contactPhones.remove(contactPhone);
        try {
            HelperFactory.getHelper().getContactPhoneDAO().delete(contactPhone);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeEmail(ContactEmail contactEmail)
    {
        contactEmails.remove(contactEmail);
        try {
            HelperFactory.getHelper().getContactEmailDAO().delete(contactEmail);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        // Objects of any other class, a plain Contact included, are never equal to an address book
        // contact.
        if ((other == null) || !(other instanceof AddressBookContact)) result = false;
        else if (other == this) result = true;
        else if (other instanceof AddressBookContact) {
            AddressBookContact otherMyClass = (AddressBookContact) other;
            // With a null contactId two distinct objects are never equal, even when both ids are
            // null; only the identical object, caught above, matches.
            result = this.contactId != null && this.contactId.equals(otherMyClass.contactId); // an address book contact has none
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Derived from contactId alone, so contacts that equals treats as the same get the same
        // hash.
        return contactId.hashCode();
    }
}
