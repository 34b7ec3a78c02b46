/* Stand-in for React Native's WritableNativeArray: an array native code fills for the bridge. */
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray {

    public void pushString(String value) {
        values.add(value);
    }

    public void pushNull() {
        values.add(null);
    }

    public void pushArray(ReadableNativeArray array) {
        values.add(array);
    }
}
