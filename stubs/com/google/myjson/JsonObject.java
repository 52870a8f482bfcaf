/** Repackaged Gson: a JSON object node, a thin hand-on to com.google.gson.JsonObject. */
package com.google.myjson;

/**
 * A JSON object.
 */
public class JsonObject extends JsonElement {

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    @Override
    public JsonObject getAsJsonObject() {
        return this;
    }

    /** The member with the given name as an array, or null when there is no such member. */
    public JsonArray getAsJsonArray(String memberName) {
        com.google.gson.JsonArray array = ((com.google.gson.JsonObject) element)
                .getAsJsonArray(memberName);
        return array == null ? null : new JsonArray(array);
    }

    /** The member with the given name as an object, or null when there is no such member. */
    public JsonObject getAsJsonObject(String memberName) {
        com.google.gson.JsonObject object = ((com.google.gson.JsonObject) element)
                .getAsJsonObject(memberName);
        return object == null ? null : new JsonObject(object);
    }
}
