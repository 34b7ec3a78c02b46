/*
 * Supplies point-of-interest icons for DyLoadRectBm from the app's assets. It takes the
 * "composite" source of the current style and selects features in the "poi_label" source layer
 * whose "class" equals one of three values. Each feature is keyed by its "maki" property, and the
 * PNG of that name is loaded through Glide and handed back to the caller.
 */
package com.dralabex.sdk.topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.dralabex.sdk.MapCommonInterface;

import java.util.Arrays;
import java.util.List;

public class DyLoadTTPlay extends DyLoadRectBm{
    private final static String TAG=DyLoadTTPlay.class.getSimpleName();
    private final Context context;

    public DyLoadTTPlay(Context context, MapCommonInterface mapInterface) {
        super(mapInterface);
        this.context = context;
        // If the style has no "composite" source the cast yields null, and updateRect then returns
        // without doing anything.
        vectorSource = (VectorSource) mapInterface.getMapCtrl().getStyle().getSource("composite");
        // any matches a feature whose class equals at least one of the three values.
        filter=Expression.any(Expression.eq(Expression.get("class"), "amenity-poi_attraction_ttplay")
                , Expression.eq(Expression.get("class"), "office-company_ttlogo")
        , Expression.eq(Expression.get("class"), "amenity-poi_attraction_landmark"));
    }

    @Override
    protected List<String> getSourceLayerIds() {
        return Arrays.asList(new String[]{"poi_label"});
    }

    @Override
    protected List<String> getLayerId() {
        return Arrays.asList(new String[]{"poi-attraction-ttplay","poi-attraction-landmark","poi-company-ttlogo"});
    }
    /**
     * Features that share a maki value share one style image and one cache entry.
     */
    protected String getBitmapKey(Feature feature){
        return feature.getStringProperty("maki");
    }

    protected void getBitmap(String key, Feature feature, BmAsyncLoadListener callback){
        String iconPath="resources-xxhdpi-zzc/"+key+".png";
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/"+iconPath.toLowerCase()))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // If Glide fails to load the asset, onResourceReady is not called, so the
                        // listener never fires for that key.
                        Bitmap bm=((BitmapDrawable)resource).getBitmap();
                        if (bm!=null) {
                            callback.bmLoaded(bm);
                        }
                    }
                });
    }

}
