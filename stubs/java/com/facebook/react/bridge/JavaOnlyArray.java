/* Stand-in for React Native's JavaOnlyArray: an array built in Java only. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {

    private final List<Object> values = new ArrayList<>();

    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return values.get(index) == null ? ReadableType.Null : ReadableType.String;
    }
}
