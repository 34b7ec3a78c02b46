/*
 * Supplies the distribution channel name, which is read from the first line of the raw resource
 * channel_config and cached in the private "channel" SharedPreferences. getChannel reads the
 * resource only when the stored value is empty, while updateChannel rereads it and overwrites the
 * stored value every time. isFirChannel compares the channel with "fir".
 */
package com.dralabex.module.common.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.R;
import com.dralabex.module.common.log.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelUtil {

    private static final String CHANNEL = "channel";
    private static final String KEY_CHANNEL = "channel";

    /**
     * Opened at class load, so the application from LibCommonCtx must be available before this
     * class is first used.
     */
    private static SharedPreferences sPreferences = LibCommonCtx.getInstanceApp().getSharedPreferences(CHANNEL, Context.MODE_PRIVATE);

    public static String getChannel() {
        String channel = sPreferences.getString(KEY_CHANNEL, "");
        // A missing value and an empty one both trigger a reread. An empty resource makes readLine
        // return null, which is stored and returned as is, so each later call reads the resource
        // again.
        if (TextUtils.isEmpty(channel)) {
            channel =  readChannel();

            sPreferences.edit().putString(KEY_CHANNEL, channel).apply();

        }
        return channel;
    }

    public static boolean isFirChannel(){
        return TextUtils.equals(getChannel(),"fir");
    }

    private static String readChannel() {

        String res = null;
        InputStream in = LibCommonCtx.getInstanceApp().getResources().openRawResource(R.raw.channel_config);
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
        try {
            // Only the first line is used, decoded with the platform default charset.
            res = bufReader.readLine();
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException : ", e);
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped resource stream.
                bufReader.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "IOException : ", e);
            }
        }

        return res;
    }

    /**
     * 重新读取channel并保存
     */

    public static void updateChannel() {
        String channel =  readChannel();

        sPreferences.edit().putString(KEY_CHANNEL, channel).apply();
    }

    private static final String TAG = "ChannelUtil";

}
