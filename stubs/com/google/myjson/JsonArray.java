/** Repackaged Gson: a JSON array node, a thin hand-on to com.google.gson.JsonArray. */
package com.google.myjson;

/**
 * A JSON array.
 */
public class JsonArray extends JsonElement {

    JsonArray(com.google.gson.JsonArray array) {
        super(array);
    }
}
