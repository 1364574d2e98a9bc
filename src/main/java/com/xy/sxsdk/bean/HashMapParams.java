/*
 * A string-keyed map of mixed values with chainable add, remove and setAll, typed getters, and
 * conversions to a Bundle, Intent extras, a string map and a JSONObject. Values coming in through
 * the Bundle constructor, add or setAll are never stored as null. Each conversion walks entrySet
 * and reads every value back through the typed get overloads.
 */
package com.xy.sxsdk.bean;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * hashmap扩展类，add、get等系列值存取方法
 */
public class HashMapParams extends HashMap<String, Object> {

    /**
     * Copies each Bundle entry through add, so keys holding null are skipped; a null bundle gives
     * an empty map.
     */
    public HashMapParams(Bundle bundle) {
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                add(key, bundle.get(key));
            }
        }
    }

    public HashMapParams() {
    }

    /**
     * Null values are never stored, so a null value leaves any existing entry under key unchanged.
     */
    public HashMapParams add(String key, Object value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }

    public HashMapParams remove(String key) {
        super.remove(key);
        return this;
    }

    /**
     * The type argument only fixes T at the call site; the value is cast as get(key) does, with no
     * check against type.
     */
    public <T> T get(String key, Class<T> type) {

        return get(key);

    }


    /**
     * @param key  键
     * @param def: 如果value的值为空，返回def
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {

        // Returns def both for a missing key and for a key mapped to null, e.g. get("n", 0) gives
        // 0 when "n" is absent.
        try {
            Object value = get(key);
            return value != null ? (T) value : def;
        } catch (Exception e) {

            Log.i("my", "类型转换错误");
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        try {
            return (T) super.get(key);
        } catch (Exception e) {

            Log.i("my", "类型转换错误");
            return null;
        }
    }

    public String getStringValue(String key) {

        Object value = get(key);

        // Missing or null values become an empty string; anything else uses toString, e.g. Integer
        // 7 gives "7".
        return value == null ? "" : value.toString();
    }

    public String getStringValue(String key, String defValue) {

        Object value = get(key);

        return value == null ? defValue : value.toString();
    }


    public Bundle toBundle() {

        Bundle bundle = new Bundle();


        // String, Integer and Boolean are tested before Serializable because all three are also
        // Serializable; values of any other non-Serializable type are left out.
        for (Entry<String, Object> item : entrySet()) {

            if (item.getValue() != null) {

                if (item.getValue() instanceof String) {
                    bundle.putString(item.getKey(), get(item.getKey(), String.class));
                } else if (item.getValue() instanceof Integer) {
                    bundle.putInt(item.getKey(), get(item.getKey(), Integer.class));
                } else if (item.getValue() instanceof Boolean) {
                    bundle.putBoolean(item.getKey(), get(item.getKey(), Boolean.class));
                } else if (item.getValue() instanceof Serializable) {

                    bundle.putSerializable(item.getKey(), get(item.getKey(), Serializable.class));
                }

            }
        }

        return bundle;
    }

    public Intent toIntent() {
        Intent intent = new Intent();
        for (Entry<String, Object> item : entrySet()) {

            if (item.getValue() != null) {

                if (item.getValue() instanceof String) {
                    intent.putExtra(item.getKey(), get(item.getKey(), String.class));
                } else if (item.getValue() instanceof Integer) {
                    // The cast selects the putExtra(String, Serializable) overload, so the boxed
                    // Integer is stored as a Serializable extra.
                    intent.putExtra(item.getKey(), (Serializable) get(item.getKey(), Integer.class));
                } else if (item.getValue() instanceof Boolean) {
                    intent.putExtra(item.getKey(), (Serializable) get(item.getKey(), Boolean.class));
                } else if (item.getValue() instanceof Serializable) {
                    intent.putExtra(item.getKey(), get(item.getKey(), Serializable.class));
                }

            }
        }

        return intent;
    }


    public Map<String, String> toStrHashMap() {

        Map<String, String> map = new HashMap<String, String>();

        // Every non-null value is flattened with toString, e.g. {"age": 30} gives {"age": "30"}.
        for (Entry<String, Object> item : entrySet()) {
            Object value = item.getValue();
            if (value != null) {
                map.put(item.getKey(), value.toString());
            }
        }


        return map;

    }

    public JSONObject toJSONObject() {
        return new JSONObject(this);
    }

    public HashMapParams setAll(HashMap<String, Object> map) {

        if (map == null) {
            return this;
        }

        // Merges through add, so existing keys are overwritten and null values are skipped rather
        // than clearing the old value.
        for (Entry<String, Object> item : map.entrySet()) {

            add(item.getKey(), item.getValue());
        }

        return this;

    }

    public HashMapParams setAll(String key, HashMap<String, Object> map) {
        if (!TextUtils.isEmpty(key) && map != null) {
            // Takes the HashMapParams stored under key, or a new empty one, merges map into it and
            // stores it back, e.g. {"a": {x=1}} with setAll("a", {y=2}) becomes {"a": {x=1, y=2}}.
            add(key, get(key, new HashMapParams()).setAll(map));
        }
        return this;
    }
}
