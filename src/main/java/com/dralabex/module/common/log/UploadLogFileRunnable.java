/*
 * Uploads one log zip as a multipart form and settles its state in the sp_log preferences.
 * postLogFile creates it with the id it marked and the zip's file name, then runs it inline or on
 * IOThread. run blocks on the HTTP call, deletes the zip on success and clears the mark on some
 * failures so that a later pass retries.
 */
package com.dralabex.module.common.log;

import android.content.SharedPreferences;

import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogFileRunnable implements Runnable {

    /**
     * Sent as the id form field and used as the key of the mark in mSp.
     */
    private String mLogID;
    private String mLogName;
    private SharedPreferences mSp;

    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("application/zip");

    public UploadLogFileRunnable(String logID,String logName, SharedPreferences valueSp){
        mLogID = logID;
        mLogName = logName;
        mSp = valueSp;
    }
    @Override
    public void run() {
        File file = new File(FileLogTree.getZipLogPath(mLogName));
        // A missing zip ends the run without touching mSp.
        if(!file.exists()){
            return;
        }
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id",mLogID)
                .addFormDataPart("file",mLogName,RequestBody.create(MEDIA_TYPE_TEXT,file))
                .build();

        final Request request = new Request.Builder()
                .url(UrlConstants.URL_FEEDBACK_UPLOAD_LOG)
                .post(requestBody)
                .build();

        final OkHttpClient client = OkHttp3Utils.getClient();
        try {
            Response response = client.newCall(request).execute();
            // Success needs both an HTTP 2xx and a JSON status of 200; then the zip is deleted and
            // its id stays marked in mSp.
            if (response.isSuccessful()) {
                String body = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int status = jsonObject.getInt("status");
                    if(status ==200) {
                        // 上传成功删除文件
                        if(file.exists()){
                            file.delete();
                        }
                    }
                } catch (JSONException e) {
                    // 上传失败，本次内容不做保存 让下次能够继续上传
                    if(mSp!=null){
                        // A body that is not JSON or lacks status clears the mark so that a later
                        // postLogFile retries; valid JSON with any other status keeps both the zip
                        // and the mark.
                        mSp.edit().remove(mLogID).apply();
                    }
                    e.printStackTrace();
                }
            }
            // 上传失败，本次内容不做保存 让下次能够继续上传
            else {
                // A non-2xx response closes the body and clears the mark for a retry.
                response.body().close();
                if(mSp!=null){
                    mSp.edit().remove(mLogID).apply();
                }
            }

        } catch (IOException e) {
            // On a network IOException the mark stays, so postLogFile skips this id while the mark
            // is present.
            e.printStackTrace();
        }
    }


}
