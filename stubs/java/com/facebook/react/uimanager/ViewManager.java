/* Stand-in for React Native's ViewManager (bridge type the chat module names): no view managers are made here. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
