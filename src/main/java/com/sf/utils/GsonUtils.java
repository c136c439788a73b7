/*
 * Converts between JSON text, plain objects and string maps using org.json. bean2Json walks the
 * object's own declared fields and builds a getter name for each through getMethodName. It then
 * confirms a method of that name is declared with checkGetMethod and calls it by reflection in
 * getFieldValue. json2MapStr and mapStr2Json do not use that path; they only move flat key/value
 * data into and out of a JSONObject.
 */
package com.sf.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 与实体类、Map 之间的转换工具
 */
public final class GsonUtils {
    private GsonUtils(){

    }
    /** 实体类转json */
    public static String bean2Json(Object obj) {
        JSONObject json = new JSONObject();
        Field[] fs = obj.getClass().getDeclaredFields();
        // Only fields declared in this exact class are visited, not inherited ones. A field whose
        // getter lookup or call throws is skipped. A null getter result makes JSONObject.put drop
        // the key, so such fields are simply absent from the output.
        for (Field f : fs) {
            try {
                Object value = getFieldValue(obj, f);
                json.put(f.getName(), value);
            } catch (Exception e) {}
        }
        return json.toString();
    }
    /** 提取字段 */
    private static Object getFieldValue(Object object, Field f) throws Exception {
        Class<? extends Object> cls = object.getClass();
        f.getType().getSimpleName();
        // checkGetMethod matches by name alone, but getMethod then requires a public no-argument
        // method; when none exists, NoSuchMethodException propagates up to bean2Json.
        Method[] ms = cls.getDeclaredMethods();
        String str = getMethodName(f.getName());
        boolean b = checkGetMethod(ms, str);
        if (b) {
            Method m = cls.getMethod(str);
            Object obj = m.invoke(object);
            return obj;
        }
        return null;
    }

    /**
     * Builds the getter name by upper-casing the first character, so field userName gives
     * getUserName; only the get prefix is produced, so is-style boolean getters are never found.
     */
    private static String getMethodName(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        String frist = str.substring(0, 1).toUpperCase();
        String lastStr = str.substring(1);
        String result = "get" + frist + lastStr;
        return result;
    }

    private static boolean checkGetMethod(Method[] ms, String str) {
        for (Method m : ms) {
            String mthodName = m.getName();
            if (str.equals(mthodName)) {
                return true;
            }
        }
        return false;
    }
    /** json转map */
    public static Map<String, String> json2MapStr(String jsonStr) {
        // Null or empty input and malformed JSON both return null rather than an empty map.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> keys = json.keys();
            Map<String, String> map = new HashMap<String, String>();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is flattened with toString, so a nested object or array is stored as
                // its JSON text and a number as its decimal text.
                map.put(key, json.get(key).toString());
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /** Map转json */
    public static String mapStr2Json(Map<String, String> map) {
        // A null map returns null rather than an empty JSON object.
        if (map == null) {
            return null;
        }
        JSONObject json = new JSONObject(map);
        return json.toString();
    }
}
