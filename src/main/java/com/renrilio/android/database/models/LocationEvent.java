/*
 * An event tied to a place, holding an address, a latitude and longitude and a from/to time pair.
 * It is kept in the LocationEvent table together with the inherited AbstractEvent columns. It can
 * be built from the server's JSON or from plain values, and toString lists the fields on one line.
 */
package com.renrilio.android.database.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "LocationEvent")
public class LocationEvent extends AbstractEvent
{

    @DatabaseField(dataType = DataType.STRING)
    public String address;

    /**
     * time_from and time_to keep the text the server sends; nothing here parses them.
     */
    @DatabaseField(dataType = DataType.STRING)
    public String time_from;

    @DatabaseField(dataType = DataType.STRING)
    public String time_to;

    /**
     * lat and lon are stored as doubles and come from the JSON keys gps_lat and gps_lon, not from
     * keys with their own names.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    public double lat;

    @DatabaseField(dataType = DataType.DOUBLE)
    public double lon;


    public LocationEvent(JSONObject jsonObject) throws JSONException, ParseException {
        // The base constructor reads the shared keys; after that, a missing address, GPS or time
        // key throws JSONException.
        super(jsonObject);

        this.address = jsonObject.getString("address");
        this.lat = jsonObject.getDouble("gps_lat");
        this.lon = jsonObject.getDouble("gps_lon");
        this.time_from = jsonObject.getString("time_from");
        this.time_to = jsonObject.getString("time_to");
    }

    /**
     * The parameter order is address, lat, lon, then the two times, which differs from the order
     * in which the fields are assigned below.
     */
    public LocationEvent(String event_id, int type, String date, String title,
                         String address, double lat,double lon,
                         String time_from, String time_to){
        super(event_id, type, date, title);
        this.address = address;
        this.time_from = time_from;
        this.time_to = time_to;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * The no-argument form that ORMLite uses when loading rows.
     */
    public LocationEvent() {
    }

    @Override
    public String toString(){
        return event_id + " type = " + type + " date = " + date
                +  " title = " + title +
                " address = " + address +
                " time from = " + time_from +
                " time to = " + time_to +
                " lat = " + lat +
                " lon = " + lon;
    }

}
