/*
 * Lets the user pick up to 100 photos and turns the chosen paths into ImageInfo records with a
 * date and a location. Missing coordinates are filled from the nearest earlier photo in the same
 * batch that has them. Before any photo in the batch has its own coordinates, the helper's current
 * location is used, and failing that, zero. The list is then compressed on the shared executor. In
 * its completion, width and height are read and the list goes to the registered callback, which
 * must be set for any result to arrive.
 */
package com.dralabex.map.photo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.photo.R;
import com.dralabex.map.photo.bean.ImageInfo;
import com.dralabex.map.photo.executors.ThreadPoolCompressExecutor;
import com.dralabex.map.photo.picker.PhotoPickerPage;
import com.dralabex.module.common.image.BitmapUtils;

import java.util.ArrayList;

public class PhotoPickFragment extends Fragment {

    PhotoPickerPage mPhotoPick;
    ProgressBar mProgressBar;

    private PhotoPickCallback mPhotoPickCallback;
    private ArrayList<ImageInfo> mImageList;
    /**
     * Becomes true once any photo in the current batch carries its own coordinates.
     */
    private boolean mHaveLocation = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_photo_pick_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mPhotoPick = view.findViewById(R.id.photo_pick);
        mProgressBar = view.findViewById(R.id.progressBar);
        mImageList = new ArrayList<>();
        mPhotoPick.setChooseMaxNumber(100);
        mPhotoPick.setMode(1);
        mPhotoPick.setAllSelect(true);
        mPhotoPick.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] images) {
                // The progress bar stays visible until the compression completion hides it.
                mProgressBar.setVisibility(View.VISIBLE);
                parseImageInfo(images);
            }
        });
        view.findViewById(R.id.back).setOnClickListener(view1 -> {
            getActivity().onBackPressed();
        });
    }

    private void parseImageInfo(String[] paths) {
        // Each confirm is a new batch: the list and the borrowed-location fallback start over.
        mImageList = new ArrayList<>();
        mHaveLocation = false;
        for (String path : paths) {
            //读取文件信息
            ImageInfo imageinfo = new ImageInfo();
            imageinfo.setPath(path);
            String data = BitmapUtils.getDate(path);
            imageinfo.setDate(data);
            float[] loc = BitmapUtils.getLatLong(path);
            // A zero in either coordinate counts as missing, so a photo taken exactly on the
            // equator or the prime meridian is treated as having no location.
            if (loc[0] == 0 || loc[1] == 0) {
                // Example: with photo A at (30, 120) followed by B with no location, B is given
                // (30, 120).
                if (mHaveLocation) {
                    //获取前面一张照片的位置信息
                    getPreImageLocation(loc);

                } else { //优先从文件获取否则从当前系统获取,都不行则空
                    // The helper's current location is used only while no photo in the batch has
                    // supplied its own coordinates.
                    double[] loc2 = PhotoUtils.getHelper().getLocations();
                    if (loc2 != null) {
                        loc[0] = (float) loc2[0];
                        loc[1] = (float) loc2[1];
                    } else {
                        loc[0] = 0.0f;
                        loc[1] = 0.0f;
                    }
                }
            } else {
                if (!mHaveLocation) {
                    mHaveLocation = true;
                }
            }
            imageinfo.setLatitude(loc[0]);
            imageinfo.setLongitude(loc[1]);
            mImageList.add(imageinfo);
        }

        compressAndSave();
    }

    /**
     * Walks backward from the newest entry and copies the first pair with both values nonzero.
     * Because the flag is only set after such an entry has been added, the search always finds
     * one.
     */
    private void getPreImageLocation(float[] loc) {
        // 获取前面图片的经纬度
        ImageInfo imageinfo;
        for (int count = mImageList.size() - 1; count >= 0; count--) {
            imageinfo = mImageList.get(count);
            if (imageinfo != null) {
                if (imageinfo.getLatitude() != 0f && imageinfo.getLongitude() != 0f) {
                    loc[0] = (float) imageinfo.getLatitude();
                    loc[1] = (float) imageinfo.getLongitude();
                    break;
                }
            }
        }

    }

    private void compressAndSave() {
        //压缩图片...
        ThreadPoolCompressExecutor.getInstance().executeImageCompress(getContext(), new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                // Without a callback, the progress bar is still hidden, but dimensions are not
                // read and the list is not delivered.
                if (mPhotoPickCallback != null) {
                    parseImageWidthAndHeight();
                    mPhotoPickCallback.onSuccess(mImageList);
                }
            }
        }, mImageList);

    }

    private void parseImageWidthAndHeight() {
        for (int i = 0; i < mImageList.size(); i++) {
            // Index 0 is stored as the width and index 1 as the height.
            int[] wh = BitmapUtils.getWidthHeight(mImageList.get(i).getPath());
            mImageList.get(i).setWidth(wh[0]);
            mImageList.get(i).setHeight(wh[1]);
        }
    }

    public void setPhotoPickCallback(PhotoPickCallback photoPickCallback) {
        mPhotoPickCallback = photoPickCallback;
    }

    public interface PhotoPickCallback {
        void onSuccess(ArrayList<ImageInfo> photos);
    }
}
