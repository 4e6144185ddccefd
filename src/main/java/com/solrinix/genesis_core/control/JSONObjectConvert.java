package com.solrinix.genesis_core.control;

import com.solrinix.genesis_core.model.STKAltBarcodes;
import com.solrinix.genesis_core.model.STKBalance;
import com.solrinix.genesis_core.model.STKMstSizes;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Converts between JSON rows and the model classes by reflection. A field takes the value of the key
 * with its name (exact case first, then ignoring case); a missing or null key keeps the default.
 */
public class JSONObjectConvert {

    public static STKAltBarcodes JSON2STOCKBARCODE(JSONObject o) throws JSONException {
        return JSON2Object(o, STKAltBarcodes.class);
    }

    public static STKBalance JSON2STOCKBALANCE(JSONObject o) throws JSONException {
        return JSON2Object(o, STKBalance.class);
    }

    public static STKMstSizes JSON2STKSIZE(JSONObject o) throws JSONException {
        return JSON2Object(o, STKMstSizes.class);
    }

    /**
     * Builds a c (public no-arg constructor) and sets every declared non-static field of c and its
     * superclasses, private ones included. Supported types: String, float, double, int, long, boolean.
     */
    public static <T> T JSON2Object(JSONObject o, Class<T> c) throws JSONException {
        try {
            T obj = c.getDeclaredConstructor().newInstance();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    String key = findKey(o, f.getName());
                    if (key == null || o.isNull(key)) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(obj, o.optString(key, ""));
                    else if (t == float.class) f.setFloat(obj, (float) number(o, key));
                    else if (t == double.class) f.setDouble(obj, number(o, key));
                    else if (t == int.class) f.setInt(obj, (int) Math.round(number(o, key)));
                    else if (t == long.class) f.setLong(obj, Math.round(number(o, key)));
                    else if (t == boolean.class) {
                        String v = o.optString(key, "");
                        f.setBoolean(obj, v.equalsIgnoreCase("true") || v.equalsIgnoreCase("Y") || v.equals("1"));
                    }
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new JSONException(c.getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * The reverse of JSON2Object: every declared non-static field of o's class and superclasses,
     * keyed by field name. Null Strings are written as "".
     */
    public static JSONObject Object2JSON(Object o) throws JSONException {
        JSONObject out = new JSONObject();
        try {
            for (Class<?> k = o.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || out.has(f.getName())) continue;
                    f.setAccessible(true);
                    Object v = f.get(o);
                    if (v == null && f.getType() == String.class) v = "";
                    out.put(f.getName(), v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.getMessage());
        }
        return out;
    }

    private static String findKey(JSONObject o, String name) {
        if (o.has(name)) return name;
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equalsIgnoreCase(name)) return k;
        }
        return null;
    }

    /** Lenient number: numbers and numeric strings; anything else is 0. */
    private static double number(JSONObject o, String key) {
        double d = o.optDouble(key, 0);
        return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
    }
}
