/*
 * Fetches shared login information from a service in another app by binding to a fixed component,
 * calling getShareInfo over the binder once and then unbinding. Results arrive asynchronously
 * through Callback. onResult gets the info, which is null when the service returns none. onFail
 * fires when the binding cannot start or the remote call throws. The connection unbinds itself
 * after its first onServiceConnected, so each call to getLoginShareInfo is one-shot.
 */
package com.calneno.sharelogin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class LoginShare {

    private static final String ZENTAFEN_PACKNAME = "com.zentaFen";

    /**
     * 获取租租车分享登录信息
     * getLoginShareInfo(context, new Callback() {
     *
     *        @Override
     *        public void onResult(ShareLoginInfo loginInfo) {
     *             TextView tv = (TextView) findViewById(R.id.tv);
     *             tv.setText(String.format("Token:%s\nUniqueId:%s", loginInfo.getToken(), loginInfo.getUniqueId()));
     *        }
     *
     *        @Override
     *        public void onFail() {
     *        }
     * });
     */
    public static void getLoginShareInfo(final Context context, final Callback callback) {
        // Both arguments are required; if either is null the method returns silently and no
        // callback fires.
        if (context == null || callback == null) return;
        Intent intent = new Intent();
        // The explicit component binds only that package's service; if the service cannot be
        // found, bindService returns false.
        intent.setComponent(new ComponentName(ZENTAFEN_PACKNAME, "com.zentaFen.service.LoginShareService"));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ILoginShareService loginShareInterface = ILoginShareService.Stub.asInterface(iBinder);
                try {
                    // onServiceConnected runs on the main thread, so this remote call blocks it
                    // until the service replies.
                    callback.onResult(loginShareInterface.getShareInfo());
                } catch (RemoteException e) {
                    Log.d("test", "RemoteException : ", e);
                    callback.onFail();
                }
                // Releases the binding after the single call; with BIND_AUTO_CREATE this lets the
                // system stop the service once nothing else holds it.
                context.unbindService(this);
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a false result means
            // onServiceConnected will never fire, so the caller is told to fail here.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                context.unbindService(connection);
                callback.onFail();
            }
        } catch (Exception e) {
            Log.e("test", "Exception ", e);
            callback.onFail();
        }
    }

    public interface Callback {
        void onResult(ShareLoginInfo loginInfo);
        void onFail();
    }

}
