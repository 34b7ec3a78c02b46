package com.dralabex.map;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The WeChat app on the Robolectric device, for the served WeChat SDK: an installed package under its
 * signature, and its request provider, which keeps each request (the provider path and its arguments).
 */
public class FakeWeChatApp extends ContentProvider {
    public static final List<String[]> REQUESTS = new ArrayList<>();

    /** Installs the app (signature as the SDK checks it) and its provider. */
    public static void install() throws Exception {
        REQUESTS.clear();
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) f.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(FakeWeChatApp.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The last request sent to the provider path given, as [path, args...], or null. */
    public static String[] last(String path) {
        for (int i = REQUESTS.size() - 1; i >= 0; i--) {
            if (REQUESTS.get(i)[0].equals(path)) {
                return REQUESTS.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> request = new ArrayList<>();
        request.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            request.addAll(Arrays.asList(selectionArgs));
        }
        REQUESTS.add(request.toArray(new String[0]));
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
