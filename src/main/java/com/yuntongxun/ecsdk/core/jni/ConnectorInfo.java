/*
 * Maps the engine's login JSON onto public fields in one pass. parse is the only code here that
 * fills them, and it returns a new object on each call.
 */
package com.yuntongxun.ecsdk.core.jni;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the engine reports about the connection on login, read from its JSON.
 */
public class ConnectorInfo {

    /** 1 means the account is logged in elsewhere. */
    public int state;
    public String description;
    public int personVersion;
    public String softVersionCode;
    public String softDesc;

    /** Null for empty or unreadable JSON. */
    public static ConnectorInfo parse(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            ConnectorInfo info = new ConnectorInfo();
            // optInt and optString do not throw on missing keys: an absent number reads as 0 and
            // absent text as an empty string. So the JSON {} still gives a non-null info with
            // state 0.
            info.state = object.optInt("state");
            info.description = object.optString("description");
            info.personVersion = object.optInt("personVersion");
            info.softVersionCode = object.optString("softVersionCode");
            info.softDesc = object.optString("softDesc");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
