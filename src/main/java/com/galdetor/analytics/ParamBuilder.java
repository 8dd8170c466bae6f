package com.galdetor.analytics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.NameValidator;

/**
 * Collects event parameters into a JSON object, capped at 25 keys, with strings cut to 100
 * characters and non-finite numbers replaced by zero.
 */
public class ParamBuilder {
    private JSONObject params = new JSONObject();

    public ParamBuilder() {
        this(null);
    }

    /**
     * Copies each entry through the same setters as callers use, so the validation, the 25-key cap
     * and the truncation also apply to an imported object; null gives an empty builder.
     */
    public ParamBuilder(JSONObject params) {
        if (params != null) {
            try {
                Iterator<String> it = params.keys();
                while (it.hasNext()) {
                    String param = it.next();
                    Object value = params.get(param);
                    // Strings and floating types are routed to their setters so they get truncated
                    // or zeroed; every other type, including nested objects, is stored as given.
                    if (value instanceof String)
                        setParam(param, (String) value);
                    else if (value instanceof Float)
                        setParam(param, ((Float) value).floatValue());
                    else if (value instanceof Double)
                        setParam(param, ((Double) value).doubleValue());
                    else
                        putOrRemove(param, value);
                }
            } catch (JSONException e) {
                // A JSON failure stops the copy partway, so entries already read stay in the
                // builder.
                Logger.logException(e);
            }
        }
    }

    /**
     * A null value deletes the key instead of storing it, so setParam(key, (String) null) removes
     * an earlier value.
     */
    private ParamBuilder putOrRemove(String key, Object value) {
        try {
            // A key that fails the check is silently skipped, even when the value is null and the
            // call only removes.
            if (!canSetParam(key))
                return this;
            if (value != null) {
                params.put(key, value);
            } else {
                params.remove(key);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return this;
    }

    private String truncateValue(final String key, final String value) {
        // Only the first 100 chars are kept; a 150-character value keeps positions 0 to 99.
        if (value != null && value.length() > 100) {
            String newVal = value.substring(0, 100);
            if (Logger.isWarnEnabled()) {
                Logger.warn("ParamBuilder",
                        "String value can be up to 100 characters long. Param: " + key +
                                "\n" +
                                "Original Value: " + value +
                                "\n" +
                                "To       Value: " + newVal);
            }
            return newVal;
        }

        return value;
    }

    public static ParamBuilder builder() {
        return new ParamBuilder();
    }

    public static ParamBuilder builder(JSONObject params) {
        return new ParamBuilder(params);
    }

    public boolean canSetParam(String key) {
        if (!NameValidator.isValid("Param", key))
            return false;

        // An existing key may always be overwritten, so a full builder with 25 keys can still
        // update them but not add a 26th.
        if (params.length() < 25 || params.has(key))
            return true;

        Logger.warn("ParamBuilder", "Failed to set a parameter. Param: " + key);
        Logger.warn("ParamBuilder", "Event parameter can be up to 25 parameters per event.");

        return false;
    }

    /**
     * An empty builder gives null, not an empty object; the returned object is the live internal
     * one, so later setters change it.
     */
    public JSONObject build() {
        if (params == null || params.length() <= 0)
            return null;

        return params;
    }

    public ParamBuilder setParam(String key, double value) {
        // Non-finite values are stored as 0 and still counted as a key.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            Logger.warn("ParamBuilder", String.format("Invalid parameter value (INF or NaN). set to zero for parameter (%s:%f)", key, value));
            value = 0;
        }

        return putOrRemove(key, value);
    }


    public ParamBuilder setParam(String key, float value) {
        if (Float.isInfinite(value) || Float.isNaN(value)) {
            Logger.warn("ParamBuilder", String.format("Invalid parameter value (INF or NaN). set to zero for parameter (%s:%f)", key, value));
            value = 0;
        }

        return putOrRemove(key, value);
    }

    public ParamBuilder setParam(String key, int value) {
        return putOrRemove(key, value);
    }

    public ParamBuilder setParam(String key, long value) {
        return putOrRemove(key, value);
    }

    public ParamBuilder setParam(String key, String value) {
        return putOrRemove(key, truncateValue(key, value));
    }

    public ParamBuilder setParamArray(String key, JSONArray value) {
        return putOrRemove(key, value);
    }
}
