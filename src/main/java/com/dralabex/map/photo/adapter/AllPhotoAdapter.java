/*
 * Shows a grid of images from ImageStore.ImageInfo entries, loads each with Glide, and lets the
 * user toggle a selection kept as a list of image path strings. The selection list is shared with
 * the caller by reference: the adapter adds and removes strings in the same List given to the
 * constructor or setCheckList. After each toggle it reports the whole selection as an array
 * through OnItemCheckListener.onItemCheck. Tapping the scale icon instead hands the full image
 * list and the row position to onPreviewClick.
 */
package com.dralabex.map.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dralabex.map.photo.R;
import com.dralabex.map.photo.picker.ImageStore;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.utils.ValidateUtils;

import java.util.List;

public class AllPhotoAdapter extends RecyclerView.Adapter<AllPhotoAdapter.CameraViewHolder> {
    private Context context;
    private List<ImageStore.ImageInfo> imageInfos;
    private String[] imgs;
    private List<String> list;
    /**
     * Count of images already chosen outside this list, added to list.size() when checking the
     * nine-image cap; the three-argument constructor sets it to 0.
     */
    private int chooseNum = 0;

    static class CameraViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        ImageView scaleImg;
        ImageView checkImg;

        public CameraViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            checkImg = itemView.findViewById(R.id.check_img);
            scaleImg = itemView.findViewById(R.id.scale_img);
        }
    }

    /**
     * Both callbacks are skipped when no listener has been set through setOnItemCheckListener.
     */
    public interface OnItemCheckListener {
        void onItemCheck(String[] data);

        void onPreviewClick(List<ImageStore.ImageInfo> datas, int position);
    }

    /**
     * data and checkList are kept as the same objects, so every toggle changes the caller's
     * checkList; a null checkList makes taps on the photo do nothing.
     */
    public AllPhotoAdapter(Context context, List<ImageStore.ImageInfo> data, List<String> checkList, int chooseNum) {
        this.context = context;
        imageInfos = data;
        this.list = checkList;
        this.chooseNum = chooseNum;
    }

    public AllPhotoAdapter(Context context, List<ImageStore.ImageInfo> data, List<String> checkList) {
        this(context, data, checkList, 0);
    }

    private OnItemCheckListener onItemCheckListener;

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_photo, parent, false);
        return new CameraViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (ValidateUtils.isValid(imageInfos)) {
            return imageInfos.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        final String url = imageInfos.get(position).image;
        ImageView photo = holder.photo;
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null) {
                    if (list.contains(url)) {
                        list.remove(url);
                        holder.checkImg.setVisibility(View.GONE);
                    } else {
                        // Example: with chooseNum 3 and six paths already checked, 6 + 3 = 9 is
                        // not below 9, so the add is refused and the nine-image toast is shown.
                        if (list.size() + chooseNum < 9) {
                            list.add(url);
                            holder.checkImg.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.show(context, "你最多只能选择9张图片", Toast.LENGTH_SHORT);
                        }
                    }
                    // The listener gets a fresh array of the whole selection after every tap,
                    // including a refused add or a removal.
                    String[] str = list.toArray(new String[list.size()]);
                    if (onItemCheckListener != null) {
                        onItemCheckListener.onItemCheck(str);
                    }
                }
            }
        });

        Glide.with(context).load(url)
                .transition(DrawableTransitionOptions.withCrossFade()).into(photo);
        // The check mark is reset on every bind because holders are recycled; without the else
        // branch a reused row would keep the previous image's mark.
        if (list != null && list.contains(url)) {
            holder.checkImg.setVisibility(View.VISIBLE);
        } else {
            holder.checkImg.setVisibility(View.GONE);
        }
        holder.scaleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemCheckListener) {
                    // Passes the position this row was bound at, together with the adapter's full
                    // image list.
                    onItemCheckListener.onPreviewClick(imageInfos, position);
                }
            }
        });
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    /**
     * Swaps the selection list and redraws every row so the check marks match it; passing null
     * turns off toggling.
     */
    public void setCheckList(List<String> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
}
