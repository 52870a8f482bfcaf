/** Repackaged Gson: object/JSON conversion, a thin hand-on to com.google.gson.Gson. */
package com.google.myjson;

import java.lang.reflect.Type;

/**
 * Converts between JSON and Java objects.
 */
public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    /** Builds an object of the class from a parsed JSON object. */
    public <T> T fromJson(JsonObject json, Class<T> classOfT) {
        return gson.fromJson(json.element, classOfT);
    }

    /** Builds an object of the given (generic) type from JSON text. */
    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    /** The JSON text of the object. */
    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
