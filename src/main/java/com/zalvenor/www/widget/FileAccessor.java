/*
 * Returns the application key and the token for the VoIP account, each a fixed literal.
 */
package com.zalvenor.www.widget;

/**
 * The VoIP account's application key and token. Like the project's other keys they are left as
 * placeholders to be filled in for a real account.
 */
public class FileAccessor {
    public static String getAppKey() {
        return "YOUR_APP_KEY";
    }

    public static String getAppToken() {
        return "YOUR_APP_TOKEN";
    }
}
