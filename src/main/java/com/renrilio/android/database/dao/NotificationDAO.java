package com.renrilio.android.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.renrilio.android.database.models.Notification;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Database access object for Notification
 */

public class NotificationDAO extends BaseDaoImpl<Notification, String> {
    public NotificationDAO(ConnectionSource connectionSource,
                           Class<Notification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * get all notifications, newest first (the date is stored as "dd-MM-yyyy HH:mm")
     */
    public List<Notification> getSortedNotificationByDate() throws SQLException {
        final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        List<Notification> notifications = queryForAll();
        Collections.sort(notifications, new Comparator<Notification>() {
            @Override
            public int compare(Notification n1, Notification n2) {
                try {
                    return format.parse(n2.date).compareTo(format.parse(n1.date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        return notifications;
    }
}
