package com.renrilio.android.database;

import com.renrilio.android.database.dao.AddressBookContactDAO;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Chat;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.database.models.Country;
import com.renrilio.android.database.models.FlightEvent;
import com.renrilio.android.database.models.LocationEvent;
import com.renrilio.android.database.models.Notification;
import com.renrilio.android.database.models.ScansContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper helper;
    private AddressBookContactDAO contacts;

    @Before
    public void setUp() throws Exception {
        HelperFactory.setHelper(RuntimeEnvironment.getApplication());
        helper = HelperFactory.getHelper();
        contacts = helper.getAddresBookContactDAO();
    }

    @After
    public void tearDown() {
        HelperFactory.releaseHelper();
    }

    private AddressBookContact contact(String name, String renrilioId, int type, boolean blocked,
                                       int addressBookId) throws Exception {
        AddressBookContact c = new AddressBookContact(name, "avatar", blocked, name, renrilioId, type, null,
                addressBookId, null, null, null, null, new ArrayList<ContactEmail>(),
                new ArrayList<ContactPhone>(), null, 0);
        contacts.create(c);
        return c;
    }

    private static String names(List<AddressBookContact> list) {
        List<String> names = new ArrayList<>();
        for (AddressBookContact c : list)
            names.add(c.name);
        Collections.sort(names);
        return names.toString();
    }

    private static Notification notification(String id, String date) {
        Notification n = new Notification();
        n.notificationId = id;
        n.date = date;
        return n;
    }

    @Test
    public void contactListsByTypeBlockedAndAddressBookId() throws Exception {
        contact("removed", null, -1, false, 11);
        contact("book", null, 0, false, 12);
        contact("bookBlocked", null, 0, true, 13);
        contact("pending", "r1", 1, false, 0);
        contact("pendingBlocked", "r2", 1, true, 0);
        contact("server", "r3", 2, false, 0);
        contact("matched", "r4", 3, false, 14);

        assertEquals("[pending]", names(contacts.getPendingContacts()));
        assertEquals("[matched]", names(contacts.getMatchContacts()));
        assertEquals("[book]", names(contacts.getContactAddressBook()));
        assertEquals("[book, bookBlocked, matched, removed]", names(contacts.getContactFromCheckContacts()));
        assertEquals("[matched, pending, server]", names(contacts.getContactFromServer()));
        assertEquals("[matched, pending, pendingBlocked, server]", names(contacts.getContactFromServerOrBlock()));
        assertEquals("[bookBlocked, pendingBlocked]", names(contacts.getBlocked()));
    }

    @Test
    public void contactUpdatesAndDeletes() throws Exception {
        AddressBookContact book = contact("book", null, 0, false, 12);
        AddressBookContact server = contact("server", "r1", 2, false, 0);
        AddressBookContact other = contact("other", "r2", 2, false, 0);
        contact("blocked", "r3", 2, true, 0);
        contact("scanned", "r4", 1, false, 0);

        AddressBookContact fromPhone = new AddressBookContact(null, null, false, "renamed", null, 0, null, 12,
                null, null, null, null, new ArrayList<ContactEmail>(), new ArrayList<ContactPhone>(), null, 0);
        contacts.updateForId(fromPhone);
        assertEquals("renamed", contacts.queryForId(book.id).name);
        assertNull(contacts.queryForId(book.id).avatar);

        server.totalUnreadMessageCount = 5;
        server.lastMessage = "hi";
        contacts.updateForRenrilioId(server);
        assertEquals(5, contacts.queryForId(server.id).totalUnreadMessageCount);
        assertEquals("hi", contacts.queryForId(server.id).lastMessage);
        assertNull(contacts.queryForId(other.id).lastMessage);

        contacts.deleteContactId(contacts.queryForEq("contactId", "blocked").get(0));
        contacts.deleteContactRenrilioId(new AddressBookContact(new ScansContact("x", null, "x", "r4", 1, null, 0, 0)));
        assertEquals("[other, renamed, server]", names(contacts.queryForAll()));
    }

    @Test
    public void contactKeepsThePhonesAndEmailsAddedAndSortsWithoutAName() throws Exception {
        AddressBookContact book = contact("book", null, 0, false, 12);
        book.addPhone(new ContactPhone("123"));
        book.addEmail(new ContactEmail("ann@example.org"));
        assertEquals("123 ann@example.org", book.contactPhones.iterator().next().phone + " " + book.contactEmails.iterator().next().email);
        // read again (as the address book job reads it), it takes one more of each
        AddressBookContact stored = contacts.queryForId(book.id);
        stored.addPhone(new ContactPhone("456"));
        stored.addEmail(new ContactEmail("bob@example.org"));
        assertEquals(4, stored.contactPhones.size() + stored.contactEmails.size());
        assertEquals(4, helper.getContactPhoneDAO().countOf() + helper.getContactEmailDAO().countOf());

        List<AddressBookContact> list = new ArrayList<>(contacts.queryForAll());
        list.add(contact(null, null, 0, false, 13));
        Collections.sort(list);
        assertNull(list.get(0).name);
    }

    @Test
    public void countriesChatsAndNotifications() throws Exception {
        for (String[] c : new String[][]{{"2", "Norway"}, {"1", "Austria"}, {"3", "Chile"}}) {
            Country country = new Country();
            country.id = c[0];
            country.title = c[1];
            helper.getCountryDAO().createOrUpdate(country);
        }
        List<Country> sorted = helper.getCountryDAO().getSortedCountriesByTitle();
        assertEquals("Austria Chile Norway", sorted.get(0).title + " " + sorted.get(1).title + " " + sorted.get(2).title);
        assertEquals("Norway", helper.getCountryDAO().getCountry("2").title);

        helper.getChatDAO().createOrUpdate(new Chat("c1", "Ann", null));
        assertEquals("Ann", helper.getChatDAO().getChatById("c1").userFirstName);
        assertNull(helper.getChatDAO().getChatById("missing"));

        helper.getNotificationDAO().createOrUpdate(notification("old", "31-12-2014 23:00"));
        helper.getNotificationDAO().createOrUpdate(notification("newest", "02-01-2015 08:00"));
        helper.getNotificationDAO().createOrUpdate(notification("new", "02-01-2015 07:59"));
        List<Notification> notifications = helper.getNotificationDAO().getSortedNotificationByDate();
        assertEquals("newest new old", notifications.get(0).notificationId + " "
                + notifications.get(1).notificationId + " " + notifications.get(2).notificationId);
    }

    @Test
    public void deleteEventAndClearTables() throws Exception {
        helper.getFlightEventDAO().createOrUpdate(new FlightEvent("e1", 1, "01-01-2015", "flight", "LH1", "1A"));
        helper.getFlightEventDAO().createOrUpdate(new FlightEvent("e2", 1, "01-01-2015", "flight", "LH2", "2A"));
        helper.getLocationEventDAO().createOrUpdate(new LocationEvent("e3", 2, "01-01-2015", "place", "addr", 1, 2, "10", "11"));
        helper.getLocationEventDAO().createOrUpdate(new LocationEvent("e4", 2, "01-01-2015", "place", "addr", 1, 2, "10", "11"));
        helper.getFlightEventDAO().deleteEvent("e1");
        helper.getFlightEventDAO().deleteEvent("e3");
        assertEquals("e2", helper.getFlightEventDAO().queryForAll().get(0).event_id);
        assertEquals(1, helper.getFlightEventDAO().queryForAll().size());
        assertEquals("e4", helper.getLocationEventDAO().queryForAll().get(0).event_id);
        assertEquals(1, helper.getLocationEventDAO().queryForAll().size());

        AddressBookContact book = contact("book", null, 0, false, 12);
        book.addPhone(new ContactPhone("123"));
        helper.getChatDAO().createOrUpdate(new Chat("c1", "Ann", null));
        helper.clearAddressBookContact();
        assertEquals(0, contacts.countOf() + helper.getContactPhoneDAO().countOf());
        assertEquals(1, helper.getChatDAO().countOf());

        helper.clearEvent();
        assertEquals(0, helper.getFlightEventDAO().countOf() + helper.getLocationEventDAO().countOf());

        contact("book", null, 0, false, 12);
        helper.clearAll();
        assertEquals(0, contacts.countOf() + helper.getChatDAO().countOf());
    }
}
