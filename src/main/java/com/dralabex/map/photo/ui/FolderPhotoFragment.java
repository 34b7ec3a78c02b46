/*
 * Shows the device's photo albums as a vertical list and forwards album clicks to the listener
 * given at creation. Albums are queried on a background thread through ImageStore, and then the
 * adapter is built and attached on the UI thread. The listener passes from newInstance into a
 * field and then into the adapter. The adapter releases it when the view is destroyed, and the
 * field releases it when the fragment is destroyed.
 */
package com.dralabex.map.photo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.map.photo.R;
import com.dralabex.map.photo.adapter.FolderPhotoAdapter;
import com.dralabex.map.photo.bean.Album;
import com.dralabex.map.photo.picker.ImageStore;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;

import java.util.List;

public class FolderPhotoFragment extends Fragment {

    private FolderPhotoAdapter folderPhotoAdapter;
    private List<Album> albums;
    /**
     * Outlives individual views, so a recreated view gets the same listener from here.
     */
    private FolderPhotoAdapter.OnItemOnClick onItemOnClick;
    RecyclerView cameraRv;

    public FolderPhotoFragment() {

    }

    /**
     * The listener is set directly rather than through arguments, so an instance built by the
     * framework's no-argument constructor has none until setOnItemOnClick is called.
     */
    public static FolderPhotoFragment newInstance(FolderPhotoAdapter.OnItemOnClick onItemOnClick) {
        FolderPhotoFragment fragment = new FolderPhotoFragment();
        fragment.setOnItemOnClick(onItemOnClick);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraRv = (RecyclerView) view.findViewById(R.id.camera_rv);
        // The album query runs off the main thread.
        IOThread.post(() -> {
            Activity activity = getActivity();
            // If the fragment is already detached when the task runs, nothing is loaded and the
            // list stays empty.
            if (activity != null) {
                albums = ImageStore.getAlbum(activity);
                // Adapter creation and RecyclerView changes happen only on the UI thread.
                UiThread.run(() -> {
                    folderPhotoAdapter = new FolderPhotoAdapter(activity, albums);
                    // The field is read when this UI task runs, so a listener cleared in the
                    // meantime is passed on as null.
                    folderPhotoAdapter.setOnItemOnClick(onItemOnClick);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                    cameraRv.setLayoutManager(layoutManager);
                    cameraRv.setAdapter(folderPhotoAdapter);
                });
            }
        });
    }

    //销毁view的时候释放点击回调
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter drops the listener. The field keeps it for the next view and is cleared in onDestroy.
        if (folderPhotoAdapter != null) {
            folderPhotoAdapter.setOnItemOnClick(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onItemOnClick = null;
    }

    public void setOnItemOnClick(FolderPhotoAdapter.OnItemOnClick onItemOnClick) {
        this.onItemOnClick = onItemOnClick;
    }
}
