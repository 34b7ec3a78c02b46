/*
 * Writes Timber records at INFO and above to a pair of rotating per-process text files, and zips
 * and uploads log files. The constructor fixes the two file paths from the process name. log posts
 * each record to IOThread, where writeLogToFile calls check to pick, rotate or reopen the shared
 * static writer before appending one LogRecord line. Zips live in a separate directory named by
 * log id; postLogFile hands each zip not yet marked in the sp_log preferences to
 * UploadLogFileRunnable. A FileLogTree must be constructed before any record is written, since
 * check and LogRecord read the static fields it sets.
 */
package com.dralabex.module.common.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.ZipUtils;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.network.okhttp.HttpUtils;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.module.common.thread.IOThread;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

/**
 * 写日志文件
 *
 * 根据进程写两个文件，最大3M
 *
 */
// log文件写入  zip压缩重命名
public abstract class FileLogTree extends Timber.Tree {

    private static final String TAG = "FileLogTree";
    // 最大日志大小 3M
    private static final long MAX_LOG_SIZE = 3 * 1024 * 1024L;
    // 日志目录
    private static final String LOG_PATH = "log_file";
    // 默认1号日志
    private static final String LOG_1 = ".log1";
    // 默认2号日志
    private static final String LOG_2 = ".log2";
    // LOG 日志
    public static final String  UPLOAD_LOG = "UPLOAD_LOG";
    // 上次ID
    public static final String  LAST_ID = "last_id";
    // 上次日志ID
    static final String LATEST_LOG_ID = "LATEST_LOG_ID";
    // 日志zip目录
    static final String LOG_ZIP_PATH = "log_zip_file";
    //临时文件
    private static final String TEMP_FILE = "temp";
    // sharedpreference log
    private static final String SP_LOG = "sp_log";


    /**
     * The two alternating log files for this process, set by the constructor; they are static, so
     * the last constructed instance decides the paths.
     */
    private static File sLog1;
    private static File sLog2;
    /**
     * File currently appended to; it is null until the first check, which then picks sLog1 or
     * sLog2.
     */
    private static File sLogFile;
    /**
     * Append-mode writer on sLogFile; it is set to null after a write error so that check reopens
     * it for the next record.
     */
    private static FileWriter sWriter;
    /**
     * Full process name, stamped into every LogRecord line.
     */
    private static String sProcessName;

    public FileLogTree() {
        sProcessName = AppInfo.getProcessName(LibCommonCtx.getInstanceApp(), android.os.Process.myPid());
        int posColon = sProcessName.indexOf(':');
        String processNameForLog;

        // A secondary process named like app:push writes push.log1 and push.log2; a name with no
        // colon uses main.log1 and main.log2.
        if (posColon > -1) {
            processNameForLog = sProcessName.substring(posColon + 1);

        } else {
            processNameForLog = "main";
        }
        // 获取sLog1 sLog2文件地址
        sLog1 = new File(getLogPath() + File.separator + processNameForLog + LOG_1);
        sLog2 = new File(getLogPath() + File.separator + processNameForLog + LOG_2);
    }

    /**
     * set log output path
     */
    // log日志路径定义
    public static String getLogPath() {
        // Directory holding the .log1 and .log2 files of every process; uploadLog and
        // LogUtils.prepareLogZip zip whatever it contains.
        return CommonConstants.Dralabex_DIR + File.separator + LOG_PATH;
    }

    // 最新log存储zip包路径
    private static String getLatestZipLogPath(){
        // Path of the zip last built by LogUtils.prepareLogZip, named after the id saved under
        // LATEST_LOG_ID.
        return CommonConstants.Dralabex_DIR + File.separator + LOG_ZIP_PATH
                +File.separator+getLatestLogId()+".zip";
    }

    // zip存储路径
    public static String getZipLogPath(String fileName){
        return CommonConstants.Dralabex_DIR + File.separator + LOG_ZIP_PATH+File.separator+fileName;
    }

    //每条日志写入文件中
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // 四级以上，写入文件
        if (priority >= Log.INFO) {


            // VERBOSE and DEBUG records are dropped; the write is posted to IOThread so file I/O
            // stays off the calling thread.
            IOThread.post(new Runnable() {
                @Override
                public void run() {
                    writeLogToFile(LibCommonCtx.getInstanceApp(), tag, message);
                }
            });
        }
    }

    // 检查最新log文件  以及存储
    private static void check() throws IOException {
        // On the first write, sLog1 is chosen only when sLog2 is full and longer: sLog1 at 1 MB
        // and sLog2 at 3 MB picks sLog1, while sLog1 empty and sLog2 at 1 MB keeps sLog2.
        if (sLogFile == null) {
            // 选择当前写入的日志文件
            sLogFile = (sLog1.length() < sLog2.length() && sLog2.length() >= MAX_LOG_SIZE) ? sLog1 : sLog2;

            File parentFile = sLogFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            sWriter = new FileWriter(sLogFile, true);
        }

        // 检查文件大小 超过3M 切换到另一个日志文件
        else if (sLogFile.length() >= MAX_LOG_SIZE) {
            // The other file is deleted before reopening, so it restarts empty and each process
            // keeps at most two files of about 3 MB each, plus the last record written past the
            // limit.
            sLogFile = (sLogFile == sLog1) ? sLog2 : sLog1;

            sLogFile.delete();

            if (sWriter != null) {
                try {
                    sWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sWriter = new FileWriter(sLogFile, true);
        }

        // 判断写操作
        else if (sWriter == null) {
            // Reached after writeLogToFile nulled the writer on an error; the same file is
            // reopened in append mode.
            sWriter = new FileWriter(sLogFile, true);
        }
    }

    /**
     * Runs on IOThread, and a null context makes it do nothing. Any I/O failure drops the current
     * record and closes the writer, leaving check to open a new one on the next call.
     */
    private static void writeLogToFile(Context context, String tag, String message) {
        if(context==null){
            return;
        }

        try {
            check();
            // 写入一条日志
            LogRecord record = new LogRecord(tag, message);
            sWriter.write(record.toString());
            sWriter.append("\r\n");
            //将缓冲区数据真正写入到文件中
            sWriter.flush();
        } catch (FileNotFoundException e) {
            if (sWriter != null) {
                try {
                    //关闭文件并释放系统资源
                    sWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            sWriter = null;
        } catch (IOException e) {
            if (sWriter != null) {
                try {
                    sWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            sWriter = null;
        }
    }

    static class LogRecord {
        // tag
        private String tag;
        // log
        private String msg;

        LogRecord(String tag, String msg) {
            this.tag = tag;
            this.msg = msg;
        }

        @Override
        public String toString() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.US);
            String timeStr = simpleDateFormat.format(new Date());
            // The time has a trailing space in its pattern, so two spaces come before
            // pid-tid/processName tag: message. Time and tid are taken when the line is written on
            // IOThread, not when log was called.
            return String.format(Locale.US, "%s %d-%d/%s %s: %s", timeStr, android.os.Process.myPid(), android.os.Process.myTid(), sProcessName, tag, msg);
        }
    }

    /**
     * Subclasses supply the id that LogUtils.prepareLogZip uses as the zip file name, which later
     * becomes the upload id.
     */
    public abstract String generateLogUniqueName();

    /**
     * Second log file of the process that constructed the tree; it is null before any
     * construction.
     */
    public static File getLog2(){
        return sLog2;
    }


    // 上传日志
    public static void uploadLog() {
        // Zips every file in the log directory into one temp file under Dralabex_DIR and posts it
        // in a single request. It returns quietly if the directory is missing or empty.
        File file = new File(getLogPath());
        if (!file.exists()) {
            return;
        }

        // 获取所有log文件进行上传
        File[] files = file.listFiles();
        if(files==null||files.length<=0){
            return;
        }

        File tmpTarget = new File(CommonConstants.Dralabex_DIR + File.separator + TEMP_FILE);
        try {
            ZipUtils.zipFiles(Arrays.asList(files), tmpTarget);
            // 将所有zip文件file 进行上传
            if (tmpTarget.exists()) {
               uploadLog(tmpTarget);
            }
        } catch (IOException e) {
            LogUtils.e(TAG,"IOException:",e);
        }
    }

    // 上传log
    private static void uploadLog(File zipFile) {
        HttpUtils.postFile("", UrlConstants.URL_FEEDBACK_UPLOAD_LOG, "file", zipFile, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) {
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object response, int id) {

            }
        });
    }

    // 32m 做限制
      private static final long TRAFFIC_LIMIT = 32*1024*1024L;


    // 生成max_size 大小,同时获取logId
    public static String  generateUrlSuffixParms(){
        // Builds a fragment of the form #logID=id&logSize=...&logName=id.zip for the latest zip,
        // or an empty string when that zip does not exist.
        File file = new File(getLatestZipLogPath());
        if(!file.exists()){
            return "";
        }
        String logId = "";
        String logSize = "";
        String logName = "";
        float size = 0;

        // 老file对应的zip日志唯一id
        if(file.getName().contains(getLatestLogId())){
            // kb
             size = (float)(file.length()/1024.0);
             // Size in KB with two decimals, e.g. a 300 KB zip gives &logSize=300.00kb.
             logSize = "&logSize="+String.format("%.2f",size)+"kb";
        }

        // Above 512 KB the size switches to megabytes without rounding: a 1,048,576-byte zip is
        // 1024.0 KB, giving &logSize=1.0m.
        if(size>512.0f){ // 超512K
             logSize = "&logSize="+String.valueOf(size/(1024.0f))+"m";
         }
        logId ="#logID="+getLatestLogId();
        logName = "&logName="+file.getName();
       return logId+logSize+logName;
    }

     // 获取最新zip文件名称
     private static String getLatestLogId(){
        // Returns the id stored by LogUtils.prepareLogZip after its last successful zip, or the
        // default when nothing was stored.
        return LibCommonCtx.getInstanceApp().getSharedPreferences(UPLOAD_LOG, Context.MODE_PRIVATE)
                .getString(LATEST_LOG_ID, "");
     }

    public static void deleteLatestLogZip(){
        // Uses the same path as generateUrlSuffixParms, so both refer to the zip named by
        // LATEST_LOG_ID.
        File file = new File(getLatestZipLogPath());
        // 指定日志
        if(file.exists()&&!LibCommonCtx.getInstanceApp().getSharedPreferences(SP_LOG, Context.MODE_PRIVATE)
                .contains(getLatestLogId())){
              // The zip is kept while postLogFile has its id queued in sp_log.
              file.delete();
        }
    }

    /**
     * 批量上传zip文件
     */
    public static void postLogFile(boolean uploadNow) {
        // Wi-Fi state is read once for the whole pass. Keys in sp_log mark ids that have already
        // been handed to an upload.
        LogUtils.i(TAG,"postLogFile");
        boolean wifiConnected = NetworkMonitor.isWifiConnected(LibCommonCtx.getInstanceApp());
        SharedPreferences sharedPreferences = LibCommonCtx.getInstanceApp().
                getSharedPreferences(SP_LOG, Context.MODE_PRIVATE);
        File zip = new File(CommonConstants.Dralabex_DIR + File.separator + LOG_ZIP_PATH);

        // log文件存在  log文件上传
        if(zip.exists()&&zip.listFiles().length>0){
            for(File file:zip.listFiles()){
                // TRAFFIC_LIMIT / 64 is 33,554,432 / 64 = 524,288 bytes, so off Wi-Fi only zips up
                // to 512 KB are sent; on Wi-Fi every zip qualifies.
                if( file.length()<=TRAFFIC_LIMIT/64||wifiConnected){ // 不超过512K 或者wifi下上传
                    String name = file.getName();
                    // The id is the file name before .zip, matching the name
                    // LogUtils.prepareLogZip built from it.
                    String id = name.split(".zip")[0];
                    // The id is marked before the upload runs, so a later postLogFile call skips
                    // it; UploadLogFileRunnable removes the mark when the upload should be
                    // retried.
                    if(!sharedPreferences.contains(id)){
                        sharedPreferences.edit().putString(id,id).apply();
                        UploadLogFileRunnable uploadLogFileRunnable = new UploadLogFileRunnable(id,name,sharedPreferences);
                        // With uploadNow the blocking HTTP call runs on the caller's thread;
                        // otherwise it is queued on IOThread.
                        if(uploadNow){
                            // 同步
                            uploadLogFileRunnable.run();
                        }else {
                            IOThread.post(uploadLogFileRunnable);
                        }
                    }
                }
            }
        }
    }
}
