/*
 * Sends records to logcat through Timber's DebugTree unchanged, except that ASSERT is lowered to
 * WARN.
 */
package com.dralabex.module.common.log;

import timber.log.Timber;

public class DebugTree extends Timber.DebugTree{
    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t) {
        final int newPriority = priority==7?5:priority; // ASSERT (7) is logged as WARN (5)
        super.log(newPriority, tag, message, t);
    }
}
