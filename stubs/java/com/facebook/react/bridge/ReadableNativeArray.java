/* Stand-in for React Native's ReadableNativeArray: an array handed from the bridge, kept as a Java list. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray implements ReadableArray {

    protected final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    public ReadableNativeArray getArray(int index) {
        return (ReadableNativeArray) values.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        Object value = values.get(index);
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        return ReadableType.Map;
    }
}
