/*
 * Each constant pairs a preference key with its default value, which are read through getId and
 * getDefaultValue.
 */
package com.zalvenor.www.widget;

/**
 * Keys of the VoIP settings, each with its default value.
 */
public enum ECPreferenceSettings {
    /** The account saved for automatic login; none by default. */
    SETTINGS_REGIST_AUTO("com.yuntongxun.ecdemo_account", "");

    private final String id;
    /**
     * Declared as Object, so callers cast it to the type they read; this default is a String.
     */
    private final Object defaultValue;

    ECPreferenceSettings(String id, Object defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
