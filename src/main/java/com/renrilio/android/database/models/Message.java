/*
 * Persisted chat message keyed by its server id and linked to its Chat through a foreign column,
 * with text, sender id, status, type, and create and read dates. The JSON constructor fills it
 * from a server payload and marks it as received but leaves chat null. Chat.addMessage then sets
 * the chat link and saves the message.
 */
package com.renrilio.android.database.models;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONObject;

/**
 * Data model for message.
 */
@DatabaseTable(tableName = "Message")
public class Message
{
    /**
     * This is the primary key, so createOrUpdate replaces a stored message with the same id.
     */
    @DatabaseField(dataType = DataType.STRING, id = true)
    public String messageId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Chat chat;

    /**
     * Message type
     */
    @DatabaseField(dataType = DataType.INTEGER)
    public int type;


    /**
     * String with text message
     */
    @DatabaseField(dataType = DataType.STRING)
    public String text;

    /**
     * String with user Renrilio id
     */
    @DatabaseField(dataType = DataType.STRING)
    public String renrilioId;

    /**
     * Status of message
     */
    @DatabaseField(dataType = DataType.INTEGER)
    public int status;

    /**
     * Date of message creation
     */
    @DatabaseField(dataType = DataType.DATE)
    public Date createDate;


    /**
     * Date of message reading
     */
    @DatabaseField(dataType = DataType.DATE)
    public Date readDate;


    /**
     * 1 - for message received
     */
    @DatabaseField(dataType = DataType.INTEGER)
    public int isMessageReceived;


    public Message()
    {

    }

    /**
     * Each key is read only when present and non-null, so absent keys leave the Java defaults
     * (null or 0). Any exception is caught and printed, which returns a partly filled object
     * instead of failing.
     */
    public Message(JSONObject obj)
    {
        try {
            if (!obj.isNull("message"))
                this.text = obj.getString("message");
            if (!obj.isNull("id"))
                this.messageId = obj.getString("id");
            if (!obj.isNull("create_date")) {
                // The Date constructor treats create_date as epoch milliseconds, so a value of
                // 1000 is one second after the epoch.
                this.createDate = new Date(obj.getLong("create_date"));
            }
            if (!obj.isNull("status"))
                this.status = obj.getInt("status");

            if (!obj.isNull("status"))
                this.status = obj.getInt("status");

            if (!obj.isNull("renrilio_id"))
                this.renrilioId = obj.getString("renrilio_id");

            if (!obj.isNull("type"))
                this.type = obj.getInt("type");

            // Every message built from JSON is flagged as received.
            isMessageReceived = 1;

            // The read date equals the create date, so a parsed message counts as read at the
            // moment it was created; both stay null if create_date is absent.
            readDate = createDate;

            Log.e("chat parse message", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChat(Chat chat)
    {
        this.chat = chat;
    }
}
