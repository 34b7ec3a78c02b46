/*
 * Hosts an ImageBrowser view built in code and feeds it images and a start index. The setters only
 * store values, and onViewCreated applies them. They must therefore be called before the view is
 * created, or they take effect on the next view.
 */
package com.dralabex.map.photo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dralabex.map.photo.picker.ImageBrowser;
import com.dralabex.map.photo.picker.ImageStore;

public class ImageBrowserFragment extends Fragment {
    private ImageStore.ImageInfo[] mImageInfos;
    /**
     * Default start position; setImages leaves it unchanged.
     */
    private int mIndex = 0;
    private ImageBrowser page;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        page = new ImageBrowser(getContext());
        return page;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Applies whatever was stored last; if no setter ran, the array is null.
        page.setImages(mImageInfos, mIndex);
    }

    public void setImages(ImageStore.ImageInfo[] imageInfos){
        this.mImageInfos = imageInfos;
    }

    public void showImages(ImageStore.ImageInfo[] images, int index) {
        this.mImageInfos = images;
        this.mIndex = index;
    }
}
