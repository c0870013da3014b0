/*
 * Declares the chat table's schema and keeps the Database it is constructed with.
 */
package com.yuntongxun.ecsdk.core.chat;

import com.yuntongxun.ecsdk.core.storage.Database;
import com.yuntongxun.ecsdk.core.storage.SchemaProvider;

/**
 * The account's chat table.
 */
public class ChatStorage {

    public static final class ChatSchemaProvider implements SchemaProvider {
        @Override
        public String[] getCreateStatements() {
            // IF NOT EXISTS means running this statement again leaves an existing chat table and
            // its rows as they are.
            return new String[]{"CREATE TABLE IF NOT EXISTS chat ( id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId TEXT, content TEXT, createTime INTEGER )"};
        }
    }

    private final Database database;

    public ChatStorage(Database database) {
        this.database = database;
    }
}
