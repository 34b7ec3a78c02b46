/* Stand-in for React Native's ReadableArray: an array read by native code. */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    String getString(int index);

    ReadableType getType(int index);
}
