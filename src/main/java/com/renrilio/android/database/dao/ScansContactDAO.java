/*
 * Reads ScansContact rows through ORMLite, with both queries sorted on the contactId column in
 * ascending order. getScansContacts keeps only rows stamped at or before startDate, then drops
 * each row whose renrilioId matches its neighbour's. getScansContactsAll returns every row and
 * logs each renrilioId.
 */
package com.renrilio.android.database.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.renrilio.android.database.models.Contact;
import com.renrilio.android.database.models.ScansContact;

import java.sql.SQLException;
import java.util.List;

/**
 * Database access object for ScansContact
 */

public class ScansContactDAO extends BaseDaoImpl<ScansContact, Integer> {
    public ScansContactDAO(ConnectionSource connectionSource,
                              Class<ScansContact> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * get scans contacts up to the given timestamp, ordered by contactId,
     * skipping an entry whose renrilioId equals the previous one
     *
     * @return list of {@link ScansContact}
     * @throws SQLException {@link SQLException}
     */
    public List<ScansContact> getScansContacts(long startDate) throws SQLException {
        QueryBuilder<ScansContact, Integer> builder = queryBuilder();
        builder.orderBy(Contact.CONTACT_ID, true);
        // le makes the bound inclusive, so a row stamped exactly at startDate is returned.
        builder.where().le(ScansContact.TIMESTAMP, startDate);
        PreparedQuery<ScansContact> preparedQuery = builder.prepare();
        List<ScansContact> scansContacts = query(preparedQuery);

        int scansContactsSize=scansContacts.size();
        for(int i=1;i<scansContactsSize;i++) {
            Log.e("database",scansContacts.get(i).renrilioId);
            // Only neighbours are compared, and the list is sorted by contactId rather than
            // renrilioId, so renrilioIds A, A, B, A come out as A, B, A.
            if(scansContacts.get(i).renrilioId.equals(scansContacts.get(i-1).renrilioId)) {
                // Stepping i and the size back after the removal makes the row that slid into slot
                // i meet the same predecessor, so A, A, A shrinks to a single A.
                scansContacts.remove(i);
                i--;
                scansContactsSize--;
            }

        }
        return scansContacts;
    }

    public List<ScansContact> getScansContactsAll(long startDate) throws SQLException {
        QueryBuilder<ScansContact, Integer> builder = queryBuilder();
        builder.orderBy(Contact.CONTACT_ID, true);
        PreparedQuery<ScansContact> preparedQuery = builder.prepare();
        List<ScansContact> scansContacts = query(preparedQuery);

        int scansContactsSize=scansContacts.size();
        for(int i=0;i<scansContactsSize;i++) {
            Log.e("database",scansContacts.get(i).renrilioId);

        }
        return scansContacts;
    }

}
