/*
 * Builds the app's storage paths, using external storage when it is mounted and the system data
 * directory otherwise. The config and token-directory getters create their directory as a side
 * effect and return the path whether or not creation succeeded.
 */
package com.dralabex.account.login.utils;

import android.os.Environment;

import com.dralabex.module.common.other.CommonConstants;

import java.io.File;

public class AppDirUtils {
    //判断sd卡
    public static boolean hasCard()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //外部存储位置
    public static String getExternalStorageDir()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    //App 存储位置
    public static String getRootDir()
    {
        String dir;
        if(hasCard())
        {
            // Root and config paths are joined with File.separator, while getDralabexDir appends
            // its constant directly.
            dir=getExternalStorageDir()+ File.separator+CommonConstants.CHILD_DRALABEX_DIR;
        }
        else
        {
            dir=Environment.getDataDirectory().getAbsolutePath()+File.separator+ CommonConstants.CHILD_DRALABEX_DIR;
        }

        return dir;
    }

    //配置目录
    public static String getConfigPath()
    {
        String configPath = getRootDir() + File.separator + "configs";
        File file = new File(configPath);
        if(!file.exists())
        {
            // mkdirs also creates any missing parents, so the root directory comes into being
            // here.
            file.mkdirs();
        }
        return configPath;
    }

    public static String getPhoneCodeInfoPath()
    {
        String phoneCodePath=getConfigPath()+File.separator+"phone_code.json";
        return phoneCodePath;
    }

    public static String getLoginTokenPath()
    {
        // The token file lives directly in the directory from getDralabexDir, not under configs;
        // calling this creates that directory.
        String tokenPath=getDralabexDir()+File.separator+"logintoken";
        return tokenPath;
    }

    public static String getDralabexDir()
    {
        String dir;
        if(hasCard())
        {
            dir=getExternalStorageDir()+Constants.DIR_DRALABEX;
        }
        else
        {
            dir= Environment.getDataDirectory().getAbsolutePath()+Constants.DIR_DRALABEX;
        }
        File file = new File(dir);
        if(!file.exists()){
            // Unlike getConfigPath, mkdir creates only the last path segment, so it depends on the
            // parent already existing.
            file.mkdir();
        }
        return dir;
    }

}
