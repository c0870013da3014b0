/*
 * Stores typed settings under int keys in the userinfo table, each row holding a type code and the
 * value as text, with an in-memory cache in front. get reads the cache or loads the row, then
 * turns the text back into an Integer, Long, String, Boolean, Float or Double according to its
 * type code. put compares the new value with the current one, then writes or deletes the row,
 * drops the cached entry and sends the key as a string to listeners.
 */
package com.yuntongxun.ecsdk.core.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.storage.Database;

import java.util.HashMap;

public class ConfigDbStorage extends ChangeNotifier {

    public ConfigDbStorage(Database database) {
        this.database = database;
    }

    /**
     * Type codes kept in the type column: Integer 1, Long 2, String 3, Boolean 4, Float 5, Double
     * 6. Any other type is logged and gives -1, which put treats as not storable. put only calls
     * this with a non-null value.
     */
    private static int typeCodeOf(Object v) {
        if (v instanceof Integer) {
            return 1;
        } else if (v instanceof Long) {
            return 2;
        } else if (v instanceof String) {
            return 3;
        } else if (v instanceof Boolean) {
            return 4;
        } else if (v instanceof Float) {
            return 5;
        } else if (v instanceof Double) {
            return 6;
        } else {
            /* else, the value type cannot be resolved */
            ECLogger.error(TAG, "unresolve failed, unknown type=" + v.getClass().toString());
            return -1;
        }
    }

    /**
     * On a cache miss it reads column 1 as the type and column 2 as the value, and caches the
     * entry only when a row is found, so a missing key is queried again on the next call. val is
     * returned only when the entry's type is -1. Example: type 1 with text "42" comes back as
     * Integer 42.
     */
    public final Object get(int key, Object val) {
        ConfigEntry ent = cache.get(key);
        if (ent == null) {
            ent = new ConfigEntry();
            Cursor cursor = null;
            try {
                cursor = database.query("userinfo", "id=" + key);
                ECLogger.debug(TAG, "CCPConfigDBStorage = curosr = " + cursor);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ent.type = cursor.getInt(1);
                    ent.value = cursor.getString(2);
                    cache.put(key, ent);
                }
            } catch (Exception e) {
                ECLogger.errorWithThrowable(TAG, e, "getException on ");
            } finally {
                ECLogger.debug(TAG, "ccpconfigdb finally close cursor");
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        if (ent.type != -1) {
            int type = ent.type;
            String tval = ent.value;
            switch (type) {
                case 1:
                    return Integer.valueOf(tval);
                case 2:
                    return Long.valueOf(tval);
                case 3:
                    return tval;
                case 4:
                    return Boolean.valueOf(tval);
                case 5:
                    return Float.valueOf(tval);
                case 6:
                    return Double.valueOf(tval);
                default:
                    return null;
            }
        }
        return val;
    }

    public final void put(int key, Object val) {
        Object saved = get(key, null);
        // The cached entry is dropped on every path, so the next get rereads the row.
        cache.remove(key);
        // A null val deletes an existing row and notifies listeners. If nothing was stored either,
        // nothing happens. The write is also skipped when saved's text String.equals val and the
        // two type codes match.
        if ((val == null && saved != null)) {
            database.delete("userinfo", "id=" + key, null);
            dispatch(String.valueOf(key));
        } else if ((val == null && saved == null) ||
                (saved != null && saved.toString().equals(val) && typeCodeOf(saved) == typeCodeOf(val))) {
            return;
        } else {
            ContentValues params = new ContentValues();
            params.put("id", key);
            int type = typeCodeOf(val);
            if (type == -1) {
                return;
            }

            params.put("type", type);
            params.put("value", val.toString());
            database.replace("userinfo", "id", params);
            dispatch(String.valueOf(key));
        }
    }

    private static final String TAG = ECLogger.tagFor(ConfigDbStorage.class);
    private HashMap<Integer, ConfigEntry> cache = new HashMap<Integer, ConfigEntry>(100);
    private Database database;
}
