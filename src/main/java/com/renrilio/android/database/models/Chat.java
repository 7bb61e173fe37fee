/*
 * Persists a chat with the other user's name, avatar and gender, links it to a Notification and a
 * Contact, and owns Message rows through the chat foreign column on Message. addMessage attaches a
 * new message in three steps: it sets the message's back-reference, keeps the message in memory
 * and saves it with the message DAO.
 */
package com.renrilio.android.database.models;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.renrilio.android.database.HelperFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Data model for chat.
 */
@DatabaseTable(tableName = "Chat")
public class Chat
{
    /**
     * Matches the chatId field and column name, for lookups by id.
     */
    public static final String CHAT_ID = "chatId";

    @DatabaseField(dataType = DataType.STRING, id = true)
    public String chatId;

    @DatabaseField(dataType = DataType.STRING)
    public String title;

    @DatabaseField(dataType = DataType.STRING)
    public String userFirstName;

    @DatabaseField(dataType = DataType.STRING)
    public String userAvatarUrl;

    @DatabaseField(dataType = DataType.DATE)
    public Date createDate;

    @DatabaseField(dataType = DataType.INTEGER)
    public int userGender;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Notification notification;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    /**
     * Eager, so ORMLite loads all of a chat's messages whenever the chat itself is read.
     */
    @ForeignCollectionField(eager = true)
    public Collection<Message> messages;

    public Chat()
    {
        // Starts with an empty list so addMessage works on chats built in code before any database
        // load.
        messages = new ArrayList<Message>();
    }

    public Chat(String chatId, String firstName, String avatarUrl)
    {
        this.chatId = chatId;
        userFirstName = firstName;
        userAvatarUrl = avatarUrl;

        messages = new ArrayList<Message>();
    }

    public void addMessage(Message message)
    {
        try {
            // The chat link must be set before createOrUpdate; otherwise the saved row has no chat
            // and the query behind this collection does not find it.
            message.setChat(this);
            messages.add(message);
            Log.e("chat ","save message " + message.text);
            // createOrUpdate inserts or overwrites by messageId, so adding a message with an
            // existing id replaces the stored row. Errors are only printed, so the message stays
            // in memory even if saving fails.
            HelperFactory.getHelper().getMessageDAO().createOrUpdate(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
