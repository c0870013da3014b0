/*
 * Each getter defaults to null. Database uses the first non-null result of getCreateStatements,
 * getTableSqls and getSchemaStatements, in that order.
 */
package com.yuntongxun.ecsdk.core.storage;

/**
 * Gives the CREATE statements of one storage module's tables. Modules name the method
 * differently, so each one has a default and a module overrides the one it uses.
 */
public interface SchemaProvider {

    default String[] getCreateStatements() {
        return null;
    }

    default String[] getTableSqls() {
        return null;
    }

    default String[] getSchemaStatements() {
        return null;
    }
}
