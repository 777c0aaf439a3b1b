// Stand-in for the app maker's Gson fork (not served by any registry): the text source Gson reads from.
package com.valnorix.gson.stream;

import java.io.Reader;

public class JsonReader {
    public final Reader reader;

    public JsonReader(Reader reader) {
        this.reader = reader;
    }
}
