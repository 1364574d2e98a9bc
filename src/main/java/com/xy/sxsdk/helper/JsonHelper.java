package com.xy.sxsdk.helper;

import com.xy.sxsdk.bean.HashMapParams;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON object -> map of its top-level values.
 */
public class JsonHelper {

    /**
     * Values are kept as JSONObject gives them (String, Integer, JSONObject, JSONArray...); JSON
     * null is left out.
     */
    public static HashMapParams jsonToMap(JSONObject json) {
        HashMapParams map = new HashMapParams();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            map.add(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /**
     * null, "" or text that is not a JSON object gives an empty map; never throws.
     */
    public static HashMapParams jsonToMap(String json) {
        try {
            return jsonToMap(new JSONObject(json));
        } catch (Exception e) {
            return new HashMapParams();
        }
    }
}
