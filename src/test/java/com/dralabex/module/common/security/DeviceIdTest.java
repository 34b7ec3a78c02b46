/*
 * Checks under Robolectric that UserDeviceID hands out stable identifiers. The udid, IMEI and muid
 * each repeat across calls, the udid is stored in shared preferences, and an ANDROID_ID that has
 * been set becomes the udid.
 */
package com.dralabex.module.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralabex.module.common.LibCommonTestCtx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdTest {

    @Test
    public void idsStayTheSameAcrossCallsAndAreStoredForTheNextStart() {
        Application app = LibCommonTestCtx.init();

        String udid = UserDeviceID.getUdid();
        assertFalse(TextUtils.isEmpty(udid));
        assertEquals(udid, UserDeviceID.getUdid());
        // Udid.fetch agrees with UserDeviceID, so both routes lead to the same stored value.
        assertEquals(udid, Udid.fetch());
        // what a restarted process reads back
        assertEquals(udid, app.getSharedPreferences("app_sp", Context.MODE_PRIVATE).getString("key_sp_udid", null));

        String imei = UserDeviceID.getIMEI();
        assertEquals(imei, UserDeviceID.getIMEI());

        String muid = UserDeviceID.generateNewMuid();
        // The muid must be exactly 32 lowercase hex characters, and a second call must return the
        // same value.
        assertTrue(muid, muid.matches("[0-9a-f]{32}"));
        assertEquals(muid, UserDeviceID.generateNewMuid());
    }

    @Test
    public void aValidAndroidIdIsTheUdid() {
        Application app = LibCommonTestCtx.init();
        // Writes a 16-hex-digit ANDROID_ID into the secure settings; getUdid must then return it
        // unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a6c21d0b84e57");

        assertEquals("3f9a6c21d0b84e57", UserDeviceID.getUdid());
    }
}
