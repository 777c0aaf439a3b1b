// Stand-in for the app maker's Gson fork (not served by any registry): wraps com.google.gson.JsonObject.
package com.valnorix.gson;

public class JsonObject extends JsonElement {
    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    private com.google.gson.JsonObject object() {
        return (com.google.gson.JsonObject) element;
    }

    public boolean has(String name) {
        return object().has(name);
    }

    public JsonElement get(String name) {
        return wrap(object().get(name));
    }

    public JsonObject getAsJsonObject(String name) {
        com.google.gson.JsonObject o = object().getAsJsonObject(name);
        return o == null ? null : new JsonObject(o);
    }
}
