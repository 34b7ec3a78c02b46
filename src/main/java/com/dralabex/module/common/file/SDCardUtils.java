/*
 * Picks storage directories for the app by listing storage volumes, checking that they exist, have
 * free space and can be written, and caching the chosen root in AppSp preferences. getSDCardPath
 * reflectively walks the volume list, and getSecondarySDCard and getDefaultExternalStorageDir both
 * build on it. getDralabexSDCardDir, getDralabexMapDir and getMySdcardAvaiableSize all go through
 * the cached value, which is recomputed and saved again whenever its CHILD_DRALABEX_DIR child is
 * missing. A second preference holds a directory queued for deletion.
 */
package com.dralabex.module.common.file;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.sharepreference.AppSp;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * SDCard 相关操作
 */
public class SDCardUtils
{
    public static final String TAG = "SDCardUtils";

    /**
     * Preference key for the cached storage root read and written by getDefaultExternalStorageDir.
     */
    public static final String SP_KEY_SD_CARD_DIR = "sp_key_dralabex_dir";
    public static String SP_KEY_DELETE_DRALABEX_DIR = "sp_key_delete_dralabex_dir";

    /**
     * Plain holder pairing a volume path with a byte count; nothing here fills it in.
     */
    public static class SDCard
    {
        public String mPath;
        public long mAvailableSize;

        public String getPath()
        {
            return mPath;
        }

        public void setPath(String path)
        {
            mPath = path;
        }

        public long getAvailableSize()
        {
            return mAvailableSize;
        }

        public void setAvailableSize(long availableSize)
        {
            mAvailableSize = availableSize;
        }
    }

    /**
     * 将要删除的下载目录存入sp
     */
    public static void setDeleteDralabexDir(Context context, String filePath)
    {
        AppSp.putString(SP_KEY_DELETE_DRALABEX_DIR, filePath);
    }

    /**
     * 查询sp中保存的待删除下载目录
     */
    public static String haveDeleteDralabexDir(Context context)
    {
        // An empty string means nothing is queued, so callers should test for emptiness rather
        // than null.
        return AppSp.getString(SP_KEY_DELETE_DRALABEX_DIR, "");
    }

    /**
     * Returns the path of the first volume, in getVolumeList order, whose isRemovable flag equals
     * checkRemovable. It returns "" for a null context, when no volume matches, or when any
     * reflective call fails.
     */
    public static String getSDCardPath(Context context, boolean checkRemovable)
    {
        if (context == null)
        {
            return "";
        }

        StorageManager storageManager =
            (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try
        {
            Class<?> volumeClazz = Class.forName("android.os.storage.StorageVolume");

            // 先通过getVolumeList()的到StorageVolume[]数组对象
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = volumeClazz.getMethod("getPath");
            Method isRemovable = volumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);

            // The result is typed only as Object, so its length and elements are read through
            // java.lang.reflect.Array.
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++)
            {
                Object obj = Array.get(result, i);
                String path = (String)getPath.invoke(obj);
                boolean removable = (Boolean)isRemovable.invoke(obj);
                // With checkRemovable false, the first non-removable volume wins; with true, the
                // first removable one.
                if (checkRemovable == removable)
                {
                    return path;
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.e(TAG, ex.toString());
        }

        return "";
    }

    /**
     * Returns free bytes for an existing path, and 0 for an empty or null path or a missing file.
     */
    public static long getSdcardAvaiableSize(String sdDir)
    {
        long size = 0;

        if (!TextUtils.isEmpty(sdDir))
        {
            File file = new File(sdDir);
            if (!file.exists())
            {
                return size;
            }

            size = file.getFreeSpace();
        }
        return size;
    }

    /**
     * The primary external storage path is returned only if it exists, is writable and reports
     * free space above zero; otherwise "".
     */
    public static String getFirstSDCard(Context context)
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if (file.exists() && file.canWrite() && SDCardUtils.getSdcardAvaiableSize(path) > 0)
            {
                return path;
            }
        }
        return "";
    }

    /**
     * Prefers the first removable volume, checks it for free space, and proves it writable by
     * creating a directory under Android/data/<package>. On any failure it returns "".
     */
    public static String getSecondarySDCard(Context context)
    {
        // 获取外置 sd 卡
        String path = SDCardUtils.getSDCardPath(context, true);
        // If the removable volume is the primary external storage itself, the first non-removable
        // volume is tried instead.
        if (TextUtils.equals(path, Environment.getExternalStorageDirectory().getAbsolutePath()))
        {
            path = SDCardUtils.getSDCardPath(context, false);
        }

        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if (file.exists() && SDCardUtils.getSdcardAvaiableSize(path) > 0)
            {
                // 判断外置sd卡是否可写
                String writeTestFilePath =
                    StrUtil.absPath(path, "Android/data", context.getPackageName());
                if (mkdirTest(writeTestFilePath))
                {
                    return path;
                }
                else
                {
                    LogUtils.e(TAG, "外置sd卡写入失败");
                }
            }
        }
        return "";
    }

    public static String getExternalDralabexMapRootDir(Context context)
    {
        String secondarySDCard = getSecondarySDCard(context);
        return StrUtil.absPath(secondarySDCard, "Android/data", context.getPackageName());
    }

    // 文件夹创建测试
    public static boolean mkdirTest(String path)
    {
        // Creates "<path>/test" and leaves it in place. It reports true if the directory already
        // exists, otherwise the mkdirs result.
        path += "/test";
        File file = new File(path);
        if (!file.exists())
        {
            return file.mkdirs();
        }
        return true;
    }

    public static void setDralabexSDCardDir(Context context, String sdCardDir)
    {
        AppSp.putString(SP_KEY_SD_CARD_DIR, sdCardDir).commit();
    }

    public static String getDralabexSDCardDir(Context context)
    {
        // May rewrite the saved preference as a side effect, via getDefaultExternalStorageDir.
        return getDefaultExternalStorageDir(context);
    }

    public static String getDralabexMapDir(Context context)
    {
        return new File(getDralabexSDCardDir(context), CommonConstants.CHILD_DRALABEX_DIR)
            .getAbsolutePath();
    }

    /**
     * A saved directory is reused only while its CHILD_DRALABEX_DIR child exists. Otherwise the
     * directory is recomputed and saved, replacing the old value.
     */
    private static String getDefaultExternalStorageDir(Context context)
    {
        String sdCardDir = AppSp.getString(SP_KEY_SD_CARD_DIR, "");
        // 如果已经保存了地址，并且地址对应的路径是存在的，直接返回地址
        if (!TextUtils.isEmpty(sdCardDir)
            && (FileUtils.isPathExist(StrUtil.absPath(sdCardDir, CommonConstants.CHILD_DRALABEX_DIR))))
        {
            return sdCardDir;
        }

        // 获取内置sd卡地址
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        // 如果内置sd卡地址对应的是可移除的sd卡，改用应用私有目录
        if (TextUtils.equals(path, getSDCardPath(context, true)))
        {
            path =
                StrUtil.absPath(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "Android/data", context.getPackageName());
        }
        // The value is saved even though its child directory may not exist yet.
        setDralabexSDCardDir(context, path);
        return path;
    }

    public static String getMySdcardAvaiableSize(Context context)
    {
        // Bytes are divided by 1024*1024 and truncated, so 3,221,225,472 bytes gives "3072MB".
        return (int)(SDCardUtils.getSdcardAvaiableSize(SDCardUtils.getDralabexSDCardDir(context))
            / (1024 * 1024)) + "MB";
    }
}
