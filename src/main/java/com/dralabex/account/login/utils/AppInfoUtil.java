/*
 * Gathers device and app helpers for the login flow: a per-device identifier built from build
 * properties and the Android ID, checks for running services and notification permission, jumps to
 * system settings or a store page, the phone-code table, and the user agreement text. State lives
 * in static fields, so setApplication must run before getImei returns anything but an empty
 * string. getPhoneCodeInfo and setPhoneCodeInfo share one in-memory table backed by a JSON file;
 * reads fall back from memory to that file to a bundled asset.
 */
package com.dralabex.account.login.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.dralabex.account.login.phoneCode.PhoneCodeInfo;

import java.io.File;
import java.util.UUID;

public class AppInfoUtil {
    public static String TAG = "appUtils";
    private static Application application;
    /**
     * Holds the UUID string from getUniqueID, not a hardware identifier; it stays empty until
     * setApplication runs.
     */
    private static String IMEI = "";
    /**
     * Memory cache shared by getPhoneCodeInfo and setPhoneCodeInfo; null until one of them stores
     * a table.
     */
    private static PhoneCodeInfo sPhoneCodeInfo;



    /**
     * Although this is an instance method, it writes static fields, so one call on any instance
     * configures every static getter.
     */
    public void setApplication(Application application) {
        AppInfoUtil.application = application;
        // 初始化设备唯一标识
        IMEI = getUniqueID(application);
    }


    public static String getImei() {
        return IMEI;
    }

    /**
     * Each property contributes only its length mod 10, so the result stays stable for a device as
     * long as those lengths and ANDROID_ID stay the same.
     */
    private static String getUniqueID(Context context) {
        // The modulo keeps each length to one digit, so the digit string always has 15 characters:
        // the leading "2" plus 14 digits. A 7-character BOARD adds "7"; a 12-character BRAND adds
        // "2".
        int mBoardLen = Build.BOARD.length() % 10;
        int mBrandLen = Build.BRAND.length() % 10;
        int mCpuAbiLen = Build.CPU_ABI.length() % 10;
        int mDeviceLen = Build.DEVICE.length() % 10;
        int mDisplayLen = Build.DISPLAY.length() % 10;
        int mHostLen = Build.HOST.length() % 10;
        int mIdLen = Build.ID.length() % 10;
        int mManufacturerLen = Build.MANUFACTURER.length() % 10;
        int mModelLen = Build.MODEL.length() % 10;
        int mProductLen = Build.PRODUCT.length() % 10;
        int mTagsLen = Build.TAGS.length() % 10;
        int mTypeLen = Build.TYPE.length() % 10;
        int mUserLen = Build.USER.length() % 10;
        int mSerialLen = Build.SERIAL.length() % 10;
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        // 各设备信息长度的个位数拼接成串，再与 android_id 一起生成 UUID
        String mSerialNumber = "2" + mBoardLen + mBrandLen + mCpuAbiLen
                + mDeviceLen + mDisplayLen + mHostLen
                + mIdLen + mManufacturerLen + mModelLen
                + mProductLen + mTagsLen + mTypeLen
                + mUserLen + mSerialLen;
        // Each int hashCode is widened to a 64-bit half of the UUID, so each half varies only in
        // 32 bits.
        return new UUID(mSerialNumber.hashCode(), androidId.hashCode()).toString();
    }

    /**
     * 判断服务是否开启
     */
    public static boolean checkServiceExist(Context ctx, String serviceName) {
        ActivityManager myManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE); //activity
        // Only up to 1000 running services are scanned. getShortClassName drops the package
        // prefix, so a service inside the app package reads like ".push.SyncService", and
        // serviceName must be passed in that same short form.
        for (ActivityManager.RunningServiceInfo info : myManager.getRunningServices(1000)) {
            String str = info.service.getShortClassName();
            if (serviceName.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static void openNotificationSettingsActivity(Context context) {
        // Three levels of fallback: the app's notification settings screen, then its app details
        // screen, then the top-level settings. A failed startActivity moves to the next level; the
        // last one is unguarded, so its exception reaches the caller.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Reports the app-wide notification switch as the user has set it.
        return notificationManagerCompat.areNotificationsEnabled();
    }


    public static void openMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * When isOnline is true, the cached table is returned as is, which may be null, and nothing is
     * loaded. Once a non-null table is cached, every later call returns it whatever the flag is.
     */
    public static PhoneCodeInfo getPhoneCodeInfo(boolean isOnline) {
        if (sPhoneCodeInfo == null && !isOnline) {
            PhoneCodeInfo info = null;
            File fileInfo = new File(AppDirUtils.getPhoneCodeInfoPath());

            if (fileInfo.exists()) {
                String json = FileUtils.readFile2String(fileInfo, "utf-8");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // Parse errors are swallowed, so a corrupt or empty file falls through to
                        // the bundled asset.
                        info = new Gson().fromJson(json, PhoneCodeInfo.class);
                    } catch (Exception e) {
                    }
                }
            }

            if (info == null) {
                String json = ResourceUtils.readAssets2String("phone_code.json");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        info = new Gson().fromJson(json, PhoneCodeInfo.class);
                    } catch (Exception e) {
                    }
                }
            }
            // This may store null when both sources fail; the next offline call then tries loading
            // again.
            sPhoneCodeInfo = info;
        }
        return sPhoneCodeInfo;
    }

    /**
     * A null info leaves the cache and the file unchanged. Offline data is written only when no
     * file exists yet. For example, a table loaded from the asset on first launch creates the
     * file, and a later online fetch overwrites it.
     */
    public static void setPhoneCodeInfo(PhoneCodeInfo info, boolean isOnline) {
        if (info == null) {
            return;
        }
        sPhoneCodeInfo = info;
        File fileInfo = new File(AppDirUtils.getPhoneCodeInfoPath());
        if (isOnline || !fileInfo.exists()) {
            //离线文件
            FileIOUtils.writeFileFromString(fileInfo, new Gson().toJson(info));
        }
    }

    /**
     * Returns null when the asset is missing or empty. API 24+ uses the mode-flag overload; older
     * releases use the one-argument form.
     */
    public static Spanned getUserAgreement() {
        String html = ResourceUtils.readAssets2String("www/zzc_agreement.html");
        if (!TextUtils.isEmpty(html)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(html);
            }
        }
        return null;
    }
}
