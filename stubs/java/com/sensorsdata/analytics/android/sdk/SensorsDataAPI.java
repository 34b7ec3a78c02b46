/*
 * Stand-in for the Sensors Analytics SDK's SensorsDataAPI (the members the app's UploadTask and
 * SessionMonitor call). A plain stand-in: it keeps the session id, the super properties and the
 * tracked events in memory and sends nothing.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SensorsDataAPI {

    public enum DebugMode {
        DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
    }

    private static SensorsDataAPI sInstance;

    private String serverUrl;
    private DebugMode debugMode = DebugMode.DEBUG_OFF;
    private boolean logEnabled;
    private String sessionId;
    private long sessionTimestamp;
    private final JSONObject superProperties = new JSONObject();
    private final List<JSONObject> events = new ArrayList<>();

    private SensorsDataAPI() {
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SensorsDataAPI();
        }
        return sInstance;
    }

    /**
     * configUrl is ignored, and debugMode is stored but never read.
     */
    public static SensorsDataAPI sharedInstance(Context context, String serverUrl, String configUrl, DebugMode debugMode) {
        SensorsDataAPI api = sharedInstance(context);
        api.serverUrl = serverUrl;
        api.debugMode = debugMode;
        return api;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public synchronized void initSessionID() {
        sessionId = UUID.randomUUID().toString();
    }

    public synchronized void setSessionTimestamp(long timestamp) {
        sessionTimestamp = timestamp;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized long getSessionTimestamp() {
        return sessionTimestamp;
    }

    /**
     * Events stay in this in-memory list and are never sent to serverUrl, unlike the SDK, which
     * stores them and uploads them to that server.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            JSONObject all = new JSONObject();
            copy(superProperties, all);
            copy(properties, all);
            if (sessionId != null) {
                all.put("session_id", sessionId);
            }
            event.put("properties", all);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        events.add(event);
    }

    /** The events tracked so far, oldest first. */
    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
