/*
 * Grid fragment that loads images on IOThread and then builds its adapter on the UI thread.
 * newInstance stores the listener, album id, check list and choice limit directly in fields, and
 * they reach AllPhotoAdapter once the images are loaded. onCreateView creates a four-column
 * RecyclerView, and onViewCreated starts the load that fills it.
 */
package com.dralabex.map.photo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.map.photo.adapter.AllPhotoAdapter;
import com.dralabex.map.photo.picker.ImageStore;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one album (all photos for an empty bucket id) in a grid; taps change the given check list.
 */
public class AllPhotoFragment extends Fragment {

    private AllPhotoAdapter.OnItemCheckListener listener;
    private String bucketId;
    private List<String> checkList;
    private int chooseNum;
    private RecyclerView recyclerView;

    public static Fragment newInstance(AllPhotoAdapter.OnItemCheckListener listener, String bucketId, List<String> checkList, int chooseNum) {
        AllPhotoFragment fragment = new AllPhotoFragment();
        fragment.listener = listener;
        fragment.bucketId = bucketId;
        // The same list object is kept here and handed to the adapter, not copied.
        fragment.checkList = checkList;
        fragment.chooseNum = chooseNum;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background task takes the application context rather than the view's context.
        Context context = view.getContext().getApplicationContext();
        IOThread.post(() -> {
            // A null or an empty bucket id both become null folders.
            String[] folders = bucketId == null || bucketId.isEmpty() ? null : new String[]{bucketId};
            ArrayList<ImageStore.ImageInfo> images = ImageStore.getImages(context, folders, false, 0);
            UiThread.run(() -> {
                // If the fragment is detached before loading finishes, getContext returns null and
                // the loaded images are dropped.
                if (getContext() == null) {
                    return;
                }
                // The adapter is created only after the load completes, so the grid stays empty
                // until then.
                AllPhotoAdapter adapter = new AllPhotoAdapter(getContext(), images, checkList, chooseNum);
                adapter.setOnItemCheckListener(listener);
                recyclerView.setAdapter(adapter);
            });
        });
    }
}
