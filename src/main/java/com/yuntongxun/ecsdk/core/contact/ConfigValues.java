/*
 * A typed front over ConfigDbStorage for the userinfo table. get and set forward to the inherited
 * get-with-default and put. The nested provider supplies the table's create statement.
 */
package com.yuntongxun.ecsdk.core.contact;

import com.yuntongxun.ecsdk.core.storage.Database;
import com.yuntongxun.ecsdk.core.storage.SchemaProvider;

/**
 * The account's settings by numeric key, kept in the userinfo table.
 */
public class ConfigValues extends ConfigDbStorage {

    public static final class ConfigSchemaProvider implements SchemaProvider {
        @Override
        public String[] getCreateStatements() {
            return new String[]{"CREATE TABLE IF NOT EXISTS userinfo ( id INTEGER PRIMARY KEY, type INT, value TEXT )"};
        }
    }

    public ConfigValues(Database database) {
        super(database);
    }

    public final Object get(int key) {
        // Passes null as the default for a key with no stored value.
        return get(key, null);
    }

    public final void set(int key, Object value) {
        put(key, value);
    }
}
