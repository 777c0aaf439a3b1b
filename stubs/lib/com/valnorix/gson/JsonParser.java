// Stand-in for the app maker's Gson fork (not served by any registry): hands on to com.google.gson.JsonParser.
package com.valnorix.gson;

public class JsonParser {
    public JsonElement parse(String json) {
        return JsonElement.wrap(com.google.gson.JsonParser.parseString(json));
    }
}
