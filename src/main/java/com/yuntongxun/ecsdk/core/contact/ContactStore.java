/*
 * Keeps contacts in a SQLite "contacts" table, with a memory cache of nicknames keyed by user id.
 * Whenever a nickname enters the cache, listeners are notified through the inherited dispatch.
 * Lookups check the cache first and fall back to a raw SQL query, which fills the cache when a row
 * is found. Inserts write a row built from a PersonInfo and cache its nickname only on success.
 * The nested schema provider hands out the creation statements so the storage layer can build the
 * table and its indexes.
 */
package com.yuntongxun.ecsdk.core.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.cache.MemoryCache;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.storage.SchemaProvider;
import com.yuntongxun.ecsdk.core.storage.SqlDatabase;
import com.yuntongxun.ecsdk.core.util.ContentValuesBuilder;
import com.yuntongxun.ecsdk.core.util.TextUtil;

public class ContactStore extends ChangeNotifier {

    private static final String TAG = ECLogger.tagFor(ContactStore.class);

    /**
     * Holds nicknames only for ids that were found or inserted; ids with no row are never cached,
     * so each lookup of an unknown id runs the query again.
     */
    private MemoryCache<String, String> nicknameCache = new MemoryCache<String, String>();
    private final SqlDatabase database;

    /**
     * The statements run in order, because the table must exist before its indexes. Only the
     * user id is unique; rows may share a nickname or a version.
     */
    public static final String[] CREATE_STATEMENTS = new String[]{
            "CREATE TABLE IF NOT EXISTS " + "contacts"
                    + " (" + "userid"
                    + " TEXT default ''  PRIMARY KEY , "
                    + "nickname"
                    + " TEXT , "
                    + "birth"
                    + " TEXT , "
                    + "sign"
                    + " ,TEXT , "
                    + "sex"
                    + " INTEGER , "
                    + "version"
                    + "  INTEGER , "
                    + "providerContent"
                    + " TEXT ,"
                    + "reserved1"
                    + " INT, "
                    + "reserved2"
                    + " INT, "
                    + "reserved3"
                    + " TEXT ,"
                    + "reserved4"
                    + " TEXT "
                    + ");\n",
            "CREATE UNIQUE INDEX IF NOT EXISTS userIdIndex ON contacts (userid);\n",
            "CREATE INDEX IF NOT EXISTS nickNameIndex ON contacts (nickname);\n",
            "CREATE INDEX IF NOT EXISTS versionIndex ON contacts (version);"
    };


    public ContactStore(SqlDatabase database) {
        this.database = database;
    }


    /**
     * Reads the nickname from the first matching row. A found row also goes into the cache, which
     * fires a dispatch for that id, while no row yields null.
     */
    private String queryNickname(String userId) {
        String nickname;
        // quotes are doubled so the id stays inside the SQL literal
        String escapedUserId = userId == null ? null : userId.replace("'", "''");
        // For example O'Neil becomes O''Neil, so the literal reads 'O''Neil' and the quote stays
        // part of the value.
        final String queryNickname = "select nickname from contacts where userid = '"
                + escapedUserId + "'";
        Cursor queryCursor = database.rawQuery(queryNickname);
        if (queryCursor != null && queryCursor.getCount() > 0) {
            queryCursor.moveToFirst();
            String temp = queryCursor.getString(0);
            nickname = TextUtil.safeString(temp);
            cacheNickname(userId, nickname);
        } else {
            nickname = null;
        }

        // The cursor is closed on both paths, and a null cursor is treated like an empty result.
        if (queryCursor != null) {
            queryCursor.close();
        }
        return nickname;
    }

    private void cacheNickname(String userId, String nickname) {
        nicknameCache.put(userId, nickname);
        dispatch(userId);
    }

    public final String getNickname(String userId) {
        if (nicknameCache.containsKey(userId)) {
            return nicknameCache.get(userId);
        }
        return queryNickname(userId);
    }

    /**
     * As in getNickname, a cache miss that finds a row also caches it and dispatches for that id.
     */
    public final boolean hasContact(String userId) {

        if (nicknameCache.containsKey(userId)) {
            ECLogger.debug(TAG, "Contact db contains userId %s", userId);
            return true;
        }

        return queryNickname(userId) != null;
    }

    public final long insertContact(PersonInfo person, String providerId) {

        // A null person or empty user id returns -1 before any values are built, so no row is
        // attempted.
        if (person == null || TextUtil.isNullOrEmpty(person.getUserId())) {
            ECLogger.error(TAG, "insert new contacts fail , %s ", person);
            return -1;
        }

        ContentValues contentValues = ContentValuesBuilder.fromPersonInfo(person, providerId);

        long contactId = database.insert("contacts", contentValues);

        // Only a positive row id counts as success; the cache and listeners are touched only then.
        if (contactId > 0) {
            cacheNickname(person.getUserId(), person.getNickName());
            dispatch(person.getUserId());
        }
        return contactId;
    }


    /**
     * Returns the shared static array itself, so a caller that changes an element changes it for
     * every later use.
     */
    public static final class ContactSchemaProvider implements SchemaProvider {
        @Override
        public final String[] getSchemaStatements() {
            return CREATE_STATEMENTS;
        }
    }
}
