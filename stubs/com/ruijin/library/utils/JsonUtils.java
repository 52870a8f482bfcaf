/** Stand-in for the ruijin library's JsonUtils: JSON text to typed objects via Gson. */
package com.ruijin.library.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON helpers.
 */
public class JsonUtils {

    /** Builds an object of the token's type (e.g. {@code List<Foo>}) from JSON text. */
    public static <T> T fromJson(String json, TypeToken<T> token) {
        return new Gson().fromJson(json, token.getType());
    }
}
