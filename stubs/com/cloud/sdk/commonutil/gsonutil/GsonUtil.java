// Small replacement for the maker's common Gson utility (not served): it hands on to Gson.
package com.cloud.sdk.commonutil.gsonutil;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
