/*
 * File helper that overwrites a file with a string's UTF-8 bytes and reports success as a boolean
 * instead of throwing.
 */
package com.dralabex.account.login.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileIOUtils {
    private FileIOUtils() {
    }

    /**
     * Replaces the file's content with the UTF-8 string, making the parent folders first.
     */
    public static boolean writeFileFromString(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Returns false only when the parent folder is missing and cannot be created; an existing
        // folder goes straight on to the write.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // append=false truncates the old content. The stream is closed even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
