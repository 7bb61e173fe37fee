package com.renrilio.android.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.renrilio.android.database.models.Country;

import java.sql.SQLException;
import java.util.List;

/**
 * Database access object for Country
 */

public class CountryDAO extends BaseDaoImpl<Country, String> {
    public CountryDAO(ConnectionSource connectionSource,
                      Class<Country> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public Country getCountry(String id) throws SQLException {
        return queryForId(id);
    }

    public List<Country> getSortedCountriesByTitle() throws SQLException {
        return query(queryBuilder().orderBy(Country.TITLE, true).prepare());
    }
}
