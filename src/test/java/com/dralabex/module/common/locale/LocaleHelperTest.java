/*
 * Checks that LocaleHelper reads the language and region set through Robolectric qualifiers. The
 * tag joins them with a hyphen, and isZH and isEN are exclusive for these two locales.
 */
package com.dralabex.module.common.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralabex.module.common.LibCommonTestCtx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleHelperTest {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseConfiguration() {
        // The qualifiers are already applied when the test body runs, so the library is set up on
        // the configured locale.
        LibCommonTestCtx.init();
        assertEquals("zh-CN", LocaleHelper.getLanguageTag());
        assertTrue(LocaleHelper.isZH());
        assertFalse(LocaleHelper.isEN());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void englishConfiguration() {
        LibCommonTestCtx.init();
        assertEquals("en-GB", LocaleHelper.getLanguageTag());
        assertTrue(LocaleHelper.isEN());
        assertFalse(LocaleHelper.isZH());
    }
}
