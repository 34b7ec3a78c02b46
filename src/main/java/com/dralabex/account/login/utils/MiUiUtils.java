/*
 * Reports whether the device runs MIUI by delegating to RomUtils.
 */
package com.dralabex.account.login.utils;

import com.dralabex.module.common.system.RomUtils;

public final class MiUiUtils {
    private MiUiUtils() {
    }

    public static boolean isMiui() {
        return RomUtils.isMiui();
    }
}
