package com.renrilio.android.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.renrilio.android.database.models.AbstractEvent;
import com.renrilio.android.database.models.FlightEvent;
import com.renrilio.android.database.models.LocationEvent;

import java.sql.SQLException;

/**
 * Database access object for FlightEvent
 */

public class FlightEventDAO extends BaseDaoImpl<FlightEvent, Integer> {
    public FlightEventDAO(ConnectionSource connectionSource,
                          Class<FlightEvent> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * delete the event with this event_id, be it a flight or a location event
     */
    public void deleteEvent(String eventId) throws SQLException {
        DeleteBuilder<FlightEvent, Integer> flightDelete = deleteBuilder();
        flightDelete.where().eq(AbstractEvent.EVENT_ID, eventId);
        flightDelete.delete();
        Dao<LocationEvent, Integer> locationEventDao = DaoManager.createDao(connectionSource, LocationEvent.class);
        DeleteBuilder<LocationEvent, Integer> locationDelete = locationEventDao.deleteBuilder();
        locationDelete.where().eq(AbstractEvent.EVENT_ID, eventId);
        locationDelete.delete();
    }
}
