package com.renrilio.android.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Contact;

import java.sql.SQLException;
import java.util.List;

/**
 * Database access object for AddressBookContact
 * (type: -1 removed from the address book, 0 address book, 1 pending match, 2 server contact, 3 matched)
 */

public class AddressBookContactDAO extends BaseDaoImpl<AddressBookContact, Integer> {
    private static final String IS_BLOCKED = "isBlocked";
    private static final String ADDRESS_BOOK_ID = "addressBookId";

    public AddressBookContactDAO(ConnectionSource connectionSource,
                                 Class<AddressBookContact> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<AddressBookContact> getPendingContacts() throws SQLException {
        return queryBuilder().where().eq(Contact.TYPE, 1).and().eq(IS_BLOCKED, false).query();
    }

    public List<AddressBookContact> getMatchContacts() throws SQLException {
        return queryForEq(Contact.TYPE, 3);
    }

    public List<AddressBookContact> getContactAddressBook() throws SQLException {
        return queryBuilder().where().eq(Contact.TYPE, 0).and().eq(IS_BLOCKED, false).query();
    }

    /**
     * every contact read from the phone, whatever became of it
     */
    public List<AddressBookContact> getContactFromCheckContacts() throws SQLException {
        return queryBuilder().where().ne(ADDRESS_BOOK_ID, 0).query();
    }

    public List<AddressBookContact> getContactFromServer() throws SQLException {
        return queryBuilder().where().gt(Contact.TYPE, 0).and().eq(IS_BLOCKED, false).query();
    }

    public List<AddressBookContact> getContactFromServerOrBlock() throws SQLException {
        return queryBuilder().where().gt(Contact.TYPE, 0).query();
    }

    public List<AddressBookContact> getBlocked() throws SQLException {
        return queryForEq(IS_BLOCKED, true);
    }

    public void updateForId(AddressBookContact contact) throws SQLException {
        UpdateBuilder<AddressBookContact, Integer> builder = updateBuilder();
        builder.updateColumnValue("name", contact.name);
        builder.updateColumnValue("avatar", contact.avatar);
        builder.where().eq(ADDRESS_BOOK_ID, contact.addressBookId);
        builder.update();
    }

    public void updateForRenrilioId(AddressBookContact contact) throws SQLException {
        UpdateBuilder<AddressBookContact, Integer> builder = updateBuilder();
        builder.updateColumnValue("totalUnreadMessageCount", contact.totalUnreadMessageCount);
        builder.updateColumnValue("lastMessage", contact.lastMessage);
        builder.where().eq(Contact.CONTACT_ID, contact.contactId);
        builder.update();
    }

    public void deleteContactId(AddressBookContact contact) throws SQLException {
        DeleteBuilder<AddressBookContact, Integer> builder = deleteBuilder();
        builder.where().eq(Contact.CONTACT_ID, contact.contactId);
        builder.delete();
    }

    public void deleteContactRenrilioId(AddressBookContact contact) throws SQLException {
        DeleteBuilder<AddressBookContact, Integer> builder = deleteBuilder();
        builder.where().eq(Contact.RENRILIO_ID, contact.renrilioId);
        builder.delete();
    }
}
