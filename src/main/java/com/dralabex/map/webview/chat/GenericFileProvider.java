/*
 * Subclasses FileProvider with no changes, giving its own class to declare a provider under.
 */
package com.dralabex.map.webview.chat;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
