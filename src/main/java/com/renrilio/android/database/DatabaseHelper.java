package com.renrilio.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renrilio.android.database.dao.AddressBookContactDAO;
import com.renrilio.android.database.dao.ChatDAO;
import com.renrilio.android.database.dao.CountryDAO;
import com.renrilio.android.database.dao.FlightEventDAO;
import com.renrilio.android.database.dao.NotificationDAO;
import com.renrilio.android.database.dao.ScansContactDAO;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Chat;
import com.renrilio.android.database.models.Contact;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.database.models.Country;
import com.renrilio.android.database.models.FlightEvent;
import com.renrilio.android.database.models.LocationEvent;
import com.renrilio.android.database.models.Message;
import com.renrilio.android.database.models.Notification;
import com.renrilio.android.database.models.ScansContact;

import java.sql.SQLException;

/**
 * SQLite database of the app and its DAOs
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "renrilio.db";
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {Contact.class, AddressBookContact.class,
            ContactEmail.class, ContactPhone.class, ScansContact.class, Chat.class, Message.class,
            Notification.class, Country.class, FlightEvent.class, LocationEvent.class};

    private AddressBookContactDAO addressBookContactDAO;
    private ScansContactDAO scansContactDAO;
    private CountryDAO countryDAO;
    private ChatDAO chatDAO;
    private NotificationDAO notificationDAO;
    private FlightEventDAO flightEventDAO;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES)
                TableUtils.createTable(connectionSource, table);
        } catch (SQLException e) {
            Log.e("database", "create tables", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES)
                TableUtils.dropTable(connectionSource, table, true);
        } catch (SQLException e) {
            Log.e("database", "drop tables", e);
            throw new RuntimeException(e);
        }
        onCreate(db, connectionSource);
    }

    public synchronized AddressBookContactDAO getAddresBookContactDAO() throws SQLException {
        if (addressBookContactDAO == null)
            addressBookContactDAO = new AddressBookContactDAO(getConnectionSource(), AddressBookContact.class);
        return addressBookContactDAO;
    }

    public synchronized ScansContactDAO getScansContactDAO() throws SQLException {
        if (scansContactDAO == null)
            scansContactDAO = new ScansContactDAO(getConnectionSource(), ScansContact.class);
        return scansContactDAO;
    }

    public synchronized CountryDAO getCountryDAO() throws SQLException {
        if (countryDAO == null)
            countryDAO = new CountryDAO(getConnectionSource(), Country.class);
        return countryDAO;
    }

    public synchronized ChatDAO getChatDAO() throws SQLException {
        if (chatDAO == null)
            chatDAO = new ChatDAO(getConnectionSource(), Chat.class);
        return chatDAO;
    }

    public synchronized NotificationDAO getNotificationDAO() throws SQLException {
        if (notificationDAO == null)
            notificationDAO = new NotificationDAO(getConnectionSource(), Notification.class);
        return notificationDAO;
    }

    public synchronized FlightEventDAO getFlightEventDAO() throws SQLException {
        if (flightEventDAO == null)
            flightEventDAO = new FlightEventDAO(getConnectionSource(), FlightEvent.class);
        return flightEventDAO;
    }

    public Dao<Message, String> getMessageDAO() throws SQLException {
        return getDao(Message.class);
    }

    public Dao<LocationEvent, Integer> getLocationEventDAO() throws SQLException {
        return getDao(LocationEvent.class);
    }

    public Dao<ContactEmail, Integer> getContactEmailDAO() throws SQLException {
        return getDao(ContactEmail.class);
    }

    public Dao<ContactPhone, Integer> getContactPhoneDAO() throws SQLException {
        return getDao(ContactPhone.class);
    }

    public void clearAddressBookContact() {
        clear(AddressBookContact.class, ContactEmail.class, ContactPhone.class);
    }

    public void clearEvent() {
        clear(FlightEvent.class, LocationEvent.class);
    }

    public void clearAll() {
        clear(TABLES);
    }

    private void clear(Class<?>... tables) {
        try {
            for (Class<?> table : tables)
                TableUtils.clearTable(getConnectionSource(), table);
        } catch (SQLException e) {
            Log.e("database", "clear tables", e);
        }
    }
}
