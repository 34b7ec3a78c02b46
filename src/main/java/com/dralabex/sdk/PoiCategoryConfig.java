package com.dralabex.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The POI categories of the map style: which feature "class" is which POI type (1 attraction,
 * 3 hotel...). Read once from the asset poi_category_config.json ({"class": type}).
 */
public class PoiCategoryConfig {
    private static final String TAG = "PoiCategoryConfig";
    private static final String ASSET = "poi_category_config.json";
    private static PoiCategoryConfig instance;
    private final Map<String, Integer> typeByClass = new HashMap<>();

    private PoiCategoryConfig(Context context) {
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String category = it.next();
                typeByClass.put(category, json.getInt(category));
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + ASSET, e);
        }
    }

    public static synchronized PoiCategoryConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PoiCategoryConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The POI type of a feature class, 0 when the class is no known POI category. */
    public int getPoiType(String poiClass) {
        Integer type = poiClass != null ? typeByClass.get(poiClass) : null;
        return type != null ? type : 0;
    }
}
