/** Repackaged Gson: the JSON text parser, a thin hand-on to com.google.gson.JsonParser. */
package com.google.myjson;

/**
 * Parses JSON text into a tree of {@link JsonElement}s.
 */
public class JsonParser {

    /** Parses the text; throws com.google.gson.JsonSyntaxException on malformed JSON. */
    public JsonElement parse(String json) {
        return JsonElement.wrap(com.google.gson.JsonParser.parseString(json));
    }
}
