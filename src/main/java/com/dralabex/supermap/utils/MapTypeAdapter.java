/*
 * A Gson TypeAdapter that reads any JSON value into plain Java values: LinkedHashMap for objects,
 * ArrayList for arrays, and String, Boolean or null for the other value types. Numbers are
 * narrowed to the smallest of Integer, Long or Double that holds them. Reading recurses once per
 * nesting level and leaves the reader just past the value it read. Writing does not go through
 * this logic; it hands the value to a fresh Gson.
 */
package com.dralabex.supermap.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into Map/List values like Gson's default, but keeps whole numbers as Integer (or Long
 * when they do not fit), so values read back cast as a Dart int would.
 */
public class MapTypeAdapter extends TypeAdapter<Object> {

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                // LinkedHashMap keeps the keys in document order; a repeated key keeps its last
                // value.
                Map<String, Object> map = new LinkedHashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // The number is read as text so it is not first rounded through a double.
                String s = in.nextString();
                try {
                    // This branch takes plain integer strings: "42" gives Integer 42 and
                    // "3000000000" gives a Long.
                    long l = Long.parseLong(s);
                    if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                        return (int) l;
                    }
                    return l;
                } catch (NumberFormatException e) {
                    // not a plain whole number; read it as a double below
                }
                // Other number forms arrive here: "1.0" and "1e3" are whole and give Integer 1 and
                // Integer 1000, while "2.5" stays a Double.
                double d = Double.parseDouble(s);
                // rint equals d only for whole values, but infinities also pass that test, so they
                // are excluded and stay Double.
                if (d == Math.rint(d) && !Double.isInfinite(d)) {
                    if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                        return (int) d;
                    }
                    if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                        return (long) d;
                    }
                }
                // Fractions, and whole values beyond the long range such as 1e20, stay Double.
                return d;
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached for END_ARRAY, END_OBJECT, NAME or END_DOCUMENT, that is, when read is
                // called where no value starts.
                throw new IllegalStateException("Unexpected token " + token);
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // The value is converted through a JsonElement tree with a default Gson, so this adapter's
        // number narrowing plays no part in writing.
        Gson gson = new Gson();
        gson.toJson(gson.toJsonTree(value), out);
    }
}
