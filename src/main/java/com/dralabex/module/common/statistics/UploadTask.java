/*
 * Forwards app events to the Sensors Analytics SDK. initDefaultConfig sets up the SDK itself,
 * while init stores the context, the test flag and the helper that upload reads on every call.
 * Either method sets the context, and upload drops events until one of them has run. upload merges
 * the caller's fields with test_env, the user id and the location, then tracks the event.
 * uploadUserAction copies its data, adds the action name and goes through upload as the
 * "UserAction" event.
 */
package com.dralabex.module.common.statistics;

import android.app.Application;
import android.content.Context;

import com.dralabex.module.common.log.LogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.session.SessionMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Event statistics, sent through the Sensors Analytics SDK.
 */
public class UploadTask {

    private static final String TAG = "UploadTask";

    /**
     * Application context set by both init methods; while it is null, upload only logs a warning
     * and sends nothing.
     */
    private static Context sContext;
    /**
     * Sent with every event as test_env; it is false until init runs.
     */
    private static boolean sTestEnv;
    /**
     * Source of the user id and location for each event; it may stay null, and those fields are
     * then left out.
     */
    private static UploadTaskHelper sHelper;

    /**
     * Sets up the SDK: its server and config URLs (null: the SDK defaults), debug mode, logging,
     * the project name and User-Agent sent with every event, and the session monitor.
     */
    public static void initDefaultConfig(Context context, String serverUrl, String configUrl,
                                         SensorsDataAPI.DebugMode debugMode, boolean enableLog,
                                         String project, SampleHttpPostHooker hooker) {
        sContext = context.getApplicationContext();
        SensorsDataAPI api = SensorsDataAPI.sharedInstance(sContext, serverUrl, configUrl, debugMode);
        api.enableLog(enableLog);
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("project", project);
            // With a null hooker the value is null, and JSONObject.put with a null value removes
            // the key, so no user_agent super property is registered.
            superProperties.put("user_agent", hooker != null ? hooker.getUserAgent() : null);
        } catch (JSONException e) {
            // A failure here still registers whatever was put before it.
            LogUtils.e(TAG, "initDefaultConfig", e);
        }
        api.registerSuperProperties(superProperties);
        // Session monitoring needs an Application; with any other context it is skipped.
        if (sContext instanceof Application) {
            SessionMonitor.INSTANCE.bindApplication((Application) sContext);
        }
    }

    /**
     * Unlike initDefaultConfig, this changes no SDK setting; it only supplies the values upload
     * adds to each event.
     */
    public static void init(Context context, boolean isTestEnv, UploadTaskHelper helper) {
        sContext = context.getApplicationContext();
        sTestEnv = isTestEnv;
        sHelper = helper;
    }

    /**
     * Sends one event with the caller's data plus the user id and location from the helper.
     */
    public static void upload(String event, JSONObject data) {
        if (sContext == null) {
            LogUtils.w(TAG, "upload before init: " + event);
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            if (data != null) {
                // Caller keys are copied first, so the fixed fields below replace any caller key
                // of the same name; for example, a caller "user_id" is overwritten by the
                // helper's.
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    properties.put(key, data.get(key));
                }
            }
            properties.put("test_env", sTestEnv);
            if (sHelper != null) {
                properties.put("user_id", sHelper.getUserId());
                double[] locations = sHelper.getLocations();
                // Index 0 is the latitude and index 1 the longitude; a null or shorter array
                // leaves out all three location fields, mwm_id included.
                if (locations != null && locations.length >= 2) {
                    properties.put("latitude", locations[0]);
                    properties.put("longitude", locations[1]);
                    properties.put("mwm_id", sHelper.getMwmIDByLatLng(locations[0], locations[1]));
                }
            }
        } catch (JSONException e) {
            // After a JSON failure the event is still tracked, with whatever fields were put
            // before it.
            LogUtils.e(TAG, "upload " + event, e);
        }
        SensorsDataAPI.sharedInstance(sContext).track(event, properties);
    }

    /**
     * Sends a user action as the "UserAction" event, the action named in its "action" field.
     */
    public static void uploadUserAction(String action, JSONObject data) {
        JSONObject properties = new JSONObject();
        try {
            if (data != null) {
                // Copying through toString leaves the caller's object untouched when "action" is
                // added; an "action" key already in data is replaced.
                properties = new JSONObject(data.toString());
            }
            properties.put("action", action);
        } catch (JSONException e) {
            LogUtils.e(TAG, "uploadUserAction " + action, e);
        }
        upload("UserAction", properties);
    }
}
