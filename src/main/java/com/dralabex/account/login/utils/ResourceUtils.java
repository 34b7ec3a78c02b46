/*
 * Reads a whole asset as UTF-8 text through the application context held by Utils.
 */
package com.dralabex.account.login.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * The UTF-8 asset with its line breaks, or null when it is missing.
     */
    public static String readAssets2String(String assetPath) {
        // The try-with-resources closes the stream on every path. Utils.getContext throws if
        // Utils.init was not called.
        try (InputStream in = Utils.getContext().getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1, so assets of any size are read whole.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
