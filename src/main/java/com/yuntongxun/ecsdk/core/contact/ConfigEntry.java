/*
 * A plain package-private holder whose fields callers read and write directly.
 */
package com.yuntongxun.ecsdk.core.contact;

/**
 * One cached setting: its type code (-1 when not stored) and its text.
 */
final class ConfigEntry {
    int type = -1;
    String value;
}
