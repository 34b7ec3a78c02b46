package com.dralabex.module.common.file;

import androidx.annotation.StringRes;

import com.dralabex.module.common.LibCommonCtx;

import java.io.File;

public class StrUtil {

    /** Joins path parts with one separator between each, e.g. ("/a/", "b", "c") gives "/a/b/c". */
    public static String absPath(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (path.length() == 0) {
                path.append(part);
                continue;
            }
            boolean endsWithSep = path.charAt(path.length() - 1) == File.separatorChar;
            boolean startsWithSep = part.charAt(0) == File.separatorChar;
            if (endsWithSep && startsWithSep) {
                path.append(part, 1, part.length());
            } else if (endsWithSep || startsWithSep) {
                path.append(part);
            } else {
                path.append(File.separatorChar).append(part);
            }
        }
        return path.toString();
    }

    public static String str(@StringRes int resId) {
        return LibCommonCtx.getInstanceApp().getString(resId);
    }
}
