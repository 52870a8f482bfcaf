/** Repackaged Gson: a JSON tree node, a thin hand-on to com.google.gson.JsonElement. */
package com.google.myjson;

/**
 * A node of a parsed JSON tree. Wraps the Gson element that does the work.
 */
public class JsonElement {

    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    /** Wraps a Gson element in the matching class of this package. */
    static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return new JsonArray(element.getAsJsonArray());
        }
        return new JsonElement(element);
    }

    /** This node as an object; throws IllegalStateException when it is not one. */
    public JsonObject getAsJsonObject() {
        return new JsonObject(element.getAsJsonObject());
    }

    /** The JSON text of this node. */
    @Override
    public String toString() {
        return element.toString();
    }
}
