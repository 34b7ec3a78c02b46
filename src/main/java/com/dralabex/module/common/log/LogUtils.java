/*
 * Sets up Timber, offers tag-plus-message logging helpers and packs log files into an upload zip.
 * init plants the trees and keeps the FileLogTree that prepareLogZip later asks for a log id, so
 * init must run first. Each helper sets a one-shot Timber tag and then logs at the matching
 * priority. Records at INFO and above also reach the log files.
 */
package com.dralabex.module.common.log;

import android.content.Context;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.ZipUtils;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.system.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class LogUtils {
    public static void init(FileLogTree fileLogTree) {
         // Debug builds also print to logcat through DebugTree; release builds only write files.
         if(AppInfo.isBuildDebug()){
             Timber.plant(new DebugTree(),fileLogTree);
         }else{
             Timber.plant(fileLogTree);
         }
         LogUtils.fileLogTree = fileLogTree;
    }

    private static FileLogTree fileLogTree;

    public static void v(String tag, String message) {
        // Timber.tag applies only to the next log call on the same thread, so each tag and its log
        // call must stay paired.
        Timber.tag(tag);
        Timber.v(message);
    }

    public static void v(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.v(t);
    }


    public static void d(String tag, String message) {
        Timber.tag(tag);
        Timber.d(message);
    }

    public static void d(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.d(t);
    }

    public static void i(String tag, String message) {
        Timber.tag(tag);
        Timber.i(message);
    }

    public static void i(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.i(t);
    }

    public static void w(String tag, String message) {
        Timber.tag(tag);
        Timber.w(message);
    }

    public static void w(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.w(t);
    }

    public static void e(String tag, String message) {
        Timber.tag(tag);
        Timber.e(message);
    }

    public static void e(String tag, String message, Throwable t) {
        Timber.tag(tag);
        Timber.e(t, message);
    }

    public static void wtf(String tag, String message) {
        Timber.tag(tag);
        // wtf logs at ASSERT, which DebugTree prints as WARN and FileLogTree still writes to file.
        Timber.wtf(message);
    }

    public static void wtf(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.wtf(t);
    }

    public static void wtf(String tag, String message, Throwable t) {
        Timber.tag(tag);
        Timber.wtf(t, message);
    }

    public static void prepareLogZip(){
        // Needs fileLogTree set by init. A new id is drawn on each call, even when nothing ends up
        // zipped.
        String logId = fileLogTree.generateLogUniqueName();
        // 最终需要上传日志的原始文件夹file
        File file = new File(FileLogTree.getLogPath());

        //将原始文件夹里面的日志文件压缩文件夹
        String zipName = CommonConstants.Dralabex_DIR + File.separator + FileLogTree.LOG_ZIP_PATH+File.separator
                +logId+".zip";
        File tmpTarget = new File(zipName);
        // mkdir creates only the last level, so Dralabex_DIR has to exist already.
        if(!tmpTarget.getParentFile().exists()){
            tmpTarget.getParentFile().mkdir();
        }

        File[] files;
        // Nothing is zipped and LATEST_LOG_ID stays unchanged when the log directory is missing or
        // empty.
        if(!file.exists()|| (files  = file.listFiles())==null || files.length<=0){
            return;
        }

        try {
            List<File> filesList = new ArrayList<>();
            filesList.addAll(Arrays.asList(file.listFiles()));
            // 上传可能有flutter日志文件
            File flutterLogFile = new File(LibCommonCtx.getInstanceApp().getDir("flutter",Context.MODE_PRIVATE),
                    "flutter_log");
            // A flutter_log file in the app's private flutter directory is added when present.
            if(flutterLogFile.exists()){
                filesList.add(flutterLogFile);
            }
            // The id is saved only after zipping succeeds, so on IOException the previous latest
            // id stays in place for generateUrlSuffixParms and deleteLatestLogZip.
            ZipUtils.zipFiles(filesList, tmpTarget,"日志文件的zip包");
            // 保存最近一次zip的logId
            LibCommonCtx.getInstanceApp().getSharedPreferences(FileLogTree.UPLOAD_LOG, Context.MODE_PRIVATE)
                    .edit().putString(FileLogTree.LATEST_LOG_ID, logId).apply();
        } catch (IOException e) {
           e.printStackTrace();
        }

    }
}
