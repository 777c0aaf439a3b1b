// Stand-in for the app maker's Gson fork (not served by any registry): hands on to com.google.gson, naming fields by this package's own @SerializedName.
package com.valnorix.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.valnorix.gson.annotations.SerializedName;
import com.valnorix.gson.stream.JsonReader;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class Gson {
    private static final FieldNamingStrategy NAMES = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            SerializedName name = f.getAnnotation(SerializedName.class);
            return name != null ? name.value() : f.getName();
        }
    };

    private final com.google.gson.Gson gson = new GsonBuilder().setFieldNamingStrategy(NAMES).create();

    /** Parses json into classOfT, or gives null where parsing fails. */
    public <T> T fromJsonWithNoException(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads a value of type typeOfT from reader, or gives null where parsing fails. */
    public <T> T fromJsonWithNoException(JsonReader reader, Type typeOfT) {
        try {
            return gson.fromJson(reader.reader, typeOfT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
