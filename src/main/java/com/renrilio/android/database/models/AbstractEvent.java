/*
 * Base persisted event with a server event id, an integer type, a title and a text date, built
 * either from a server JSON object or from plain values. FlightEvent and LocationEvent extend it
 * and add their own columns. compareTo reads the dates by fixed character positions, so sorting a
 * list of events works only when every date has a two-digit day, a two-digit month and a
 * four-digit year in those positions.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "AbstractEvent")
public class AbstractEvent implements Comparable<AbstractEvent>{

    /**
     * These values equal the field names below, which ORMLite uses as column names by default, so
     * they can name columns in queries.
     */
    public static final String EVENT_ID = "event_id";
    public static final String TYPE = "type";
    public static final String TITLE = "title";

    /**
     * ORMLite assigns this local row id on insert; it is separate from the server's event_id.
     */
    @DatabaseField(generatedId = true, dataType = DataType.INTEGER)
    public int id;

    @DatabaseField(dataType = DataType.STRING)
    public String event_id;

    @DatabaseField(dataType = DataType.INTEGER)
    public int type;

    @DatabaseField(dataType = DataType.STRING)
    public String date;

    @DatabaseField(dataType = DataType.STRING)
    public String title;

    /**
     * Not annotated, so ORMLite never stores it, and it is false on every event that is loaded or
     * newly built.
     */
    public boolean isShow;

    /**
     * Reads the keys event_id, event_type, title and date; org.json throws JSONException if any
     * key is missing or cannot be converted.
     */
    public AbstractEvent(JSONObject eventObject) throws JSONException, ParseException {

        this.event_id = eventObject.getString("event_id");
        this.type = eventObject.getInt("event_type");
        this.title = eventObject.getString("title");
        this.date = eventObject.getString("date");
    }

    public AbstractEvent(String event_id, int type, String date, String title){
        this.event_id = event_id;
        this.type = type;
        this.date = date;
        this.title = title;
    }

    /**
     * ORMLite needs a no-argument constructor to create objects for rows read from the table.
     */
    public AbstractEvent() {
    }

    /* Orders newer dates first: returns 1 if this date is earlier, -1 if later, 0 if same */
    @Override
    public int compareTo(AbstractEvent abstractEvent) {

        String date = abstractEvent.date;

        // Day is read from positions 0-1, month from 3-4 and year from 6-9, so "05.03.2021" gives
        // year 2021, month 3 and day 5. A shorter string throws StringIndexOutOfBoundsException,
        // and a non-digit throws NumberFormatException.
        int d_year_this = Integer.parseInt(this.date.substring(6, 10));

        int d_month_this = 0;
        // With a leading zero only the second digit is parsed; for "03" both branches give 3.
        if (Integer.parseInt(this.date.substring(3, 4)) == 0)
            d_month_this = Integer.parseInt(this.date.substring(4, 5));
        else
            d_month_this = Integer.parseInt(this.date.substring(3, 5));

        int d_day_this = 0;
        if (Integer.parseInt(this.date.substring(0, 1)) == 0)
            d_day_this = Integer.parseInt(this.date.substring(1, 2));
        else
            d_day_this = Integer.parseInt(this.date.substring(0, 2));


        int d_year_param = Integer.parseInt(date.substring(6, 10));

        int d_month_param = 0;
        if (Integer.parseInt(date.substring(3, 4)) == 0)
            d_month_param = Integer.parseInt(date.substring(4, 5));
        else
            d_month_param = Integer.parseInt(date.substring(3, 5));

        int d_day_param = 0;
        if (Integer.parseInt(date.substring(0, 1)) == 0)
            d_day_param = Integer.parseInt(date.substring(1, 2));
        else
            d_day_param = Integer.parseInt(date.substring(0, 2));


        // Year decides first, then month, then day, so "01.01.2022" compared with "31.12.2021"
        // returns -1 and the 2022 event sorts ahead.
        if (d_year_this < d_year_param)
            return 1;
        else if (d_year_this > d_year_param)
            return -1;
        else if (d_year_this == d_year_param) {
            if (d_month_this < d_month_param)
                return 1;
            else if (d_month_this > d_month_param)
                return -1;
            else if (d_month_this == d_month_param) {
                if (d_day_this < d_day_param)
                    return 1;
                else if (d_day_this > d_day_param)
                    return -1;
                else return 0;
            } else return 0;
        } else return 0;

    }
}
