/* Stand-in for React Native's NativeModule: a native module, found by JS under its name. */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();

    void onCatalystInstanceDestroy();
}
