/* Stand-in for React Native's ReadableType: the type of an array element. */
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
