package com.renrilio.android.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.renrilio.android.database.models.Chat;

import java.sql.SQLException;

/**
 * Database access object for Chat
 */

public class ChatDAO extends BaseDaoImpl<Chat, String> {
    public ChatDAO(ConnectionSource connectionSource,
                   Class<Chat> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * @return the chat, or null if there is none with this id
     */
    public Chat getChatById(String chatId) throws SQLException {
        return queryForId(chatId);
    }
}
