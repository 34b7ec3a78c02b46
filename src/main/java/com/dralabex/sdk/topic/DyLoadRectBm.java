/*
 * Keeps map style images in step with the features currently found in a vector source, so only
 * those features have icons. updateRect queries the source with the subclass's source-layer ids
 * and filter and keys each feature with getBitmapKey. When the key set has changed, updateBitmaps
 * removes the style images of keys that left and adds images for new keys, taken from a 15-entry
 * LRU cache or from the subclass's asynchronous loader. preFeatures holds the last applied key set
 * between calls. A timer started in the constructor logs cache use every 120 seconds until
 * stopMonitor disposes it.
 */
package com.dralabex.sdk.topic;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.dralabex.sdk.MapCommonInterface;
import com.dralabex.sdk.util.AndroidScheduler;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// 根据当前屏幕矩形区域动态图标加载
public abstract class DyLoadRectBm {
    private static final String TAG = "DyLoadRectBm";
    protected MapCommonInterface mapInterface;
    protected VectorSource vectorSource;
    protected Expression filter; //获取目标feature过滤器
    /**
     * Maps each bitmap key to its feature for the last applied query; asynchronous loads check it
     * before adding an image.
     */
    protected Map<String, Feature> preFeatures = new HashMap<String, Feature>();
    /**
     * The limit counts entries, not bytes: at most 15 bitmaps, evicting the least recently used.
     */
    protected LruCache<String, Bitmap> bmCache = new LruCache<String, Bitmap>(15);

    /**
     * Diagnostics only: counts cached keys that still have an image in the current style.
     */
    private DisposableObserver<Long> cacheBmSizeObserver = new DisposableObserver<Long>() {
        @Override
        public void onNext(Long aLong) {
            Log.i(TAG, "缓存的Bitmap size:" + bmCache.size());
            int count = 0;
            for(String key: bmCache.snapshot().keySet()) {
                if (mapInterface.getMapCtrl().getStyle().getImage(key)!=null) {
                    count++;
                }
            }
            Log.i(TAG, "mapbox中存在的image数量：" + count);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    protected List<String> getSourceLayerIds() {
        return Collections.EMPTY_LIST;
    }
    protected abstract String getBitmapKey(Feature feature);

    protected abstract List<String> getLayerId();

    protected abstract void getBitmap(String key, Feature feature, BmAsyncLoadListener bmAsyncLoadListener);

    public interface BmAsyncLoadListener {
        public void bmLoaded(Bitmap bm);
    }


    public DyLoadRectBm(MapCommonInterface mapCommonInterface) {
        this.mapInterface = mapCommonInterface;

        // Emits first at 0 seconds, then every 120 seconds, on the main thread.
        Observable.interval(0, 120, TimeUnit.SECONDS)
                .subscribeOn(AndroidScheduler.mainThread())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(cacheBmSizeObserver);
    }

    public void updateRect() {
        if (vectorSource == null) {
            return;
        }
        Map<String, Feature> features = new HashMap<String, Feature>();
        List<String> layerIds = getSourceLayerIds();
        for (Feature feature : vectorSource.querySourceFeatures(layerIds.toArray(new String[0]), filter)) {
            // Features with the same key collapse into one entry, and the later feature replaces
            // the earlier one.
            features.put(getBitmapKey(feature), feature);
        }
        // An unchanged key set means no image work at all, even if the features behind the keys
        // differ.
        if (features.keySet().equals(preFeatures.keySet())) {
            return;
        }
        updateBitmaps(features);
    }

    private void updateBitmaps(Map<String, Feature> features) {
        //先在mapbox图片复用池移除离屏的图片
        //寻找本次新增的图标数据，在缓存加载图标
        Map<String, Feature> addFeatures = new HashMap<String, Feature>();
        // Trace: previous keys {a,b}, current {b,c}. addFeatures becomes {c}, removing the current
        // keys from preFeatures leaves {a} whose image is removed, and preFeatures then becomes
        // {b,c}.
        for (String key : features.keySet()) {
            if (!preFeatures.containsKey(key)) {
                addFeatures.put(key, features.get(key));
            }
        }
        for (String key : features.keySet()) {
            preFeatures.remove(key); //在preFeature中移除已显示的图标数据
        }
        for (String key : preFeatures.keySet()) {
            this.mapInterface.getMapCtrl().getStyle().removeImage(key); //移除离屏的图片
        }

        Log.d(TAG, this.getClass().getName() + ": added List:" + addFeatures.size() + ",removed List:" + preFeatures.size()
                + ",current features:" + features.size());
        // Replaced before loading starts, so asynchronous callbacks test against the current key
        // set.
        preFeatures = features; //更新当前图标数据

        for (String key : addFeatures.keySet()) {
            Bitmap bm = bmCache.get(key);
            if (bm == null) {
                // The callback can run after later updates; a null bitmap or a key that has since
                // left preFeatures is dropped, not added.
                getBitmap(key, addFeatures.get(key), (Bitmap loadedBm) -> {
                    //bitmap加载是异步的，如果加载完成后，preFeatures中已经不存在此key,说明此bitmap已经离屏，不用处理
                    if (loadedBm != null && preFeatures.containsKey(key)) {
                        bmCache.put(key, loadedBm); //bitmap加载完成后更新缓存并设置图标数据
                        mapInterface.getMapCtrl().getStyle().addImage(key, loadedBm);
                    }
                });
            } else {
                // A cache hit adds the image at once, with no loader call.
                mapInterface.getMapCtrl().getStyle().addImage(key, bm);
            }
        }
    }


    /**
     * Stops only the logging timer; style images and the cache are left as they are.
     */
    public void stopMonitor() {
        cacheBmSizeObserver.dispose();
    }

}
