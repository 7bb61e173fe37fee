/*
 * Adds a flight number and a seat number to the shared event fields and is stored in its own
 * FlightEvent table, where ORMLite also maps the inherited AbstractEvent columns. It can be built
 * from JSON or from plain values, and toString prints the event and flight fields on one line.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "FlightEvent")
public class FlightEvent extends AbstractEvent
{

    @DatabaseField(dataType = DataType.STRING)
    public String seat_number;

    @DatabaseField(dataType = DataType.STRING)
    public String flight_number;

    public FlightEvent(JSONObject jsonObject) throws JSONException, ParseException {
        // The base constructor reads the shared keys first; flight_number and seat_number must
        // also be present, or JSONException is thrown.
        super(jsonObject);

        this.flight_number = jsonObject.getString("flight_number");
        this.seat_number = jsonObject.getString("seat_number");
    }

    /**
     * ORMLite uses this constructor to create instances when reading rows.
     */
    public FlightEvent() {
    }

    public FlightEvent(String event_id, int type, String date, String title,
                       String flight_number, String seat_number){
        super(event_id, type, date, title);
        this.flight_number = flight_number;
        this.seat_number = seat_number;

    }

    @Override
    public String toString(){
        return event_id + " type = " + type + " date = " + date
                +  " title = " + title +
                " flight number = " + flight_number +
                " seat number = " + seat_number ;
    }

}
