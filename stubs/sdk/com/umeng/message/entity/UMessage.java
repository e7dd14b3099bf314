/*
 * Stand-in for the push SDK's message: the app's own payload is the "custom" string of the
 * message JSON.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String custom;

    public UMessage(JSONObject json) throws JSONException {
        custom = json.getString("custom");
    }
}
