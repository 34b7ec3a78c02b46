/*
 * Lets the user pick photos, either from one album's grid or by first choosing an album from a
 * folder list. Both views are child fragments swapped into the photo_content area. The grid is
 * always rebuilt from bucketId, imgList and hasChooseNum, so the current selection survives each
 * swap. Checks from the grid or the preview update imgs, imgList and the send button. A send, from
 * here or from the preview, hands an Intent to the listener given to setOnCloseForResult, which
 * must be set before that point.
 */
package com.dralabex.map.photo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralabex.map.photo.AllPhotoFragment;
import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.photo.R;
import com.dralabex.map.photo.adapter.AllPhotoAdapter;
import com.dralabex.map.photo.adapter.FolderPhotoAdapter;
import com.dralabex.map.photo.bean.PhotosPluginInfo;
import com.dralabex.map.photo.picker.ImageStore;
import com.dralabex.module.common.activity.BaseFragment;
import com.dralabex.module.common.file.StrUtil;
import com.dralabex.module.common.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoosePhotoFragment extends BaseFragment implements FolderPhotoAdapter.OnItemOnClick, AllPhotoAdapter.OnItemCheckListener,PreviewPhotoFragment.OnEventListener {

    /**
     * Argument key for how many images were already chosen elsewhere; that count lowers the limit
     * shown on the send button.
     */
    public static String KEY_CHOOSE_NUM = "hasChooseImgNum";
    /**
     * Extra key under which onBackPress reads the selection returned by the preview.
     */
    public static String KEY_BACK_IMG = "backImg";
    public static int KEY_RESULT_FROM_CHOOSE = 1221;
    public static int KEY_RESULT_FOR_BACK = 1222;
    TextView type;
    TextView title;

    TextView cancel;

    RelativeLayout topBar;
    FrameLayout photoContent;

    Button submitBtn;
    /**
     * Starts empty for the first grid; onItemClick replaces it with the chosen album's path, and
     * later rebuilds reuse it.
     */
    private String bucketId = "";
    /**
     * Current selection handed to every new grid and to the preview. It is reassigned rather than
     * mutated, and is expected to be an ArrayList because onPreviewClick casts it.
     */
    private List<String> imgList;
    /**
     * Last array reported by the grid; only this array is sent on submit.
     */
    private String[] imgs;
    private boolean hasChooseImg;
    private ChoosePhotoFragment.OnChooseCloseListener mCloseListener;
    private int hasChooseNum;
    private PreviewPhotoFragment mPreviewPhotoFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_choose_photo,null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before submitBtn is touched on the next lines.
        initViews(getView());
        imgList = new ArrayList<>();
        // Stays disabled until onItemCheck or onItemClick sees at least one selected image.
        submitBtn.setEnabled(false);

        Bundle bundle = getArguments();
        if(bundle!=null){
            hasChooseNum = bundle.getInt(KEY_CHOOSE_NUM,0);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.photo_content, AllPhotoFragment.newInstance(this,bucketId,imgList,hasChooseNum))
                .commit();
    }

    private void initViews(View view) {
        type = view.findViewById(R.id.type);
        title = view.findViewById(R.id.title);
        cancel = view.findViewById(R.id.cancel);

        topBar = view.findViewById(R.id.top_bar);
        photoContent = view.findViewById(R.id.photo_content);

        submitBtn = view.findViewById(R.id.submit_btn);
        type.setOnClickListener(this::butterKnifeOnClick);
        cancel.setOnClickListener(this::butterKnifeOnClick);
        submitBtn.setOnClickListener(this::butterKnifeOnClick);
    }


    /**
     * Single click handler for the three bound views, dispatched by view id.
     */
    public void butterKnifeOnClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            getActivity().onBackPressed();
        } else if (id == R.id.type) {
            // While the folder list is shown, the album switch and send button are hidden;
            // onItemClick brings them back.
            type.setVisibility(View.INVISIBLE);
            submitBtn.setVisibility(View.GONE);
            title.setText(StrUtil.str(R.string.album));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.photo_content, FolderPhotoFragment.newInstance(this))
                    .commit();
        } else if (id == R.id.submit_btn) {
            // With nothing selected the click does nothing.
            if (imgs != null && imgs.length > 0) {
                Intent intent = new Intent();
                intent.putExtra("imageList", imgs);
                // The listener is cleared right after this call, so the result goes out only once.
                mCloseListener.onGetResult(21112, intent);
                mCloseListener = null;
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(String path, String bucketName) {
        // The album's path becomes the bucket that this grid and any later rebuild will show.
        bucketId = path;
        // Falls back to the generic album title when the name or the title view fails validation.
        if(ValidateUtils.isValid(bucketName)&&ValidateUtils.isValid(title)){
            title.setText(bucketName);
        }else{
            title.setText(StrUtil.str(R.string.system_album));
        }
        // Built with the kept imgList so earlier picks show as checked in the new album.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.photo_content, AllPhotoFragment.newInstance(this,bucketId,imgList,hasChooseNum))
                .commit();
        type.setVisibility(View.VISIBLE);
        // Re-derives the button state from the kept selection, since the button was hidden along
        // with the grid.
        if (imgList.size() > 0) {
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setEnabled(false);
        }
        submitBtn.setVisibility(View.VISIBLE);
    }


    @Override
    public void onItemCheck(String[] images) {
        imgs = images;
        // Copied into an ArrayList so the cast in onPreviewClick holds.
        imgList = new ArrayList<>(Arrays.asList(imgs));
        int sum = images.length;
        if (sum == 0) {
            submitBtn.setEnabled(false);
            submitBtn.setText(R.string.send);
        } else {
            submitBtn.setEnabled(true);
            // The limit shown is nine minus the images already chosen; for example, with
            // hasChooseNum 2 and 3 checked, the button shows "3/7".
            submitBtn.setText(String.format(getString(R.string.send_with_num), (sum + "/" + (9-hasChooseNum))));
        }
    }

    @Override
    public void onPreviewClick(List<ImageStore.ImageInfo> fileInfos,final int showPos) {
        final PhotosPluginInfo photosPluginInfo = new PhotosPluginInfo();
        // showPos is zero-based while the shown index is one-based, so position 0 becomes "1".
        photosPluginInfo.setShowIndex(String.valueOf(showPos + 1));
        photosPluginInfo.setTitile("");
        int size = fileInfos.size();
        List<PhotosPluginInfo.PhotosEntity> items = new ArrayList<PhotosPluginInfo.PhotosEntity>();
        // One entity per image in list order, each with the image path as its URL and an empty
        // description.
        for (int i = 0; i < size; i++) {
            ImageStore.ImageInfo fileInfo = fileInfos.get(i);
            PhotosPluginInfo.PhotosEntity entity = new PhotosPluginInfo.PhotosEntity();
            entity.setUrl(fileInfo.image);
            entity.setDescription("");
            items.add(entity);
        }
        photosPluginInfo.setPhotos(items);
        // The preview gets the same already-chosen count and the current selection, so its limits
        // match this screen.
        mPreviewPhotoFragment = new PreviewPhotoFragment(true,hasChooseNum,photosPluginInfo,(ArrayList<String>)imgList);
        mPreviewPhotoFragment.setOnEventListener(this);
        PhotoUtils.getHelper().openFragment(mPreviewPhotoFragment);
    }

    public void setOnCloseForResult(OnChooseCloseListener mCloseListener) {
        this.mCloseListener = mCloseListener;
    }

    //PreviewPhotoFragment 回调,onSubmit表示提交发送
    @Override
    public void onSubmit(Intent data) {
        // Passes the preview's intent on unchanged with the same request code, then closes this
        // whole screen through the helper.
        mCloseListener.onGetResult(21112, data);
        mCloseListener = null;
        PhotoUtils.getHelper().closeFragment(this);
    }

    //onBackPress表示返回本界面
    @Override
    public void onBackPress(Intent data) {
        if(data!=null){
            // The selection as edited in the preview replaces this screen's selection.
            imgList = data.getStringArrayListExtra(KEY_BACK_IMG);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.photo_content, AllPhotoFragment.newInstance(this,bucketId,imgList,hasChooseNum))
                    .commit();
            // Routing the list through onItemCheck refreshes imgs and the button exactly as a
            // check in the grid would.
            onItemCheck(imgList.toArray(new String[imgList.size()]));
        }

    }

    public interface OnChooseCloseListener {
        public void onGetResult(int requestCode, @Nullable Intent data);
    }
}
