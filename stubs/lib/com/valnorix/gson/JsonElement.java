// Stand-in for the app maker's Gson fork (not served by any registry): wraps com.google.gson.JsonElement.
package com.valnorix.gson;

public class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    static JsonElement wrap(com.google.gson.JsonElement e) {
        if (e == null) return null;
        return e.isJsonObject() ? new JsonObject(e.getAsJsonObject()) : new JsonElement(e);
    }

    /**
     * Gson returns this same object; here each call makes a new wrapper.
     */
    public JsonObject getAsJsonObject() {
        return new JsonObject(element.getAsJsonObject());
    }

    public int getAsInt() {
        return element.getAsInt();
    }

    public String getAsString() {
        return element.getAsString();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
