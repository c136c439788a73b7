/*
 * Static JSON conversion through one shared, thread-safe Gson instance; each parse method returns
 * null for null input.
 */
package com.valbevel.idss.comm.combusiness.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 说明：基于 Gson 的 json 工具类，遵守 @SerializedName
 */
public class GsonUtils {

    /**
     * HTML escaping is off, so characters such as < > & = are written as-is instead of as unicode
     * escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private GsonUtils() {
    }

    public static String bean2Json(Object obj) {
        return GSON.toJson(obj);
    }

    public static String map2Json(Map map) {
        return GSON.toJson(map);
    }

    /**
     * null 输入返回 null；不是合法 json 时抛出 JsonSyntaxException（调用方自己捕获）
     */
    public static <T> T json2Bean(String json, Class<T> clazz) throws JsonSyntaxException {
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    public static <T> List<T> json2Array(String json, Class<T> clazz) throws JsonSyntaxException {
        if (json == null) {
            return null;
        }
        // List<T>.class cannot exist because of erasure, so the List-of-clazz type is built at
        // runtime with TypeToken.getParameterized.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static Map<String, Object> json2Map(String json) throws JsonSyntaxException {
        if (json == null) {
            return null;
        }
        // With Object values, Gson reads every JSON number as Double, so {"a":1} gives 1.0.
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
