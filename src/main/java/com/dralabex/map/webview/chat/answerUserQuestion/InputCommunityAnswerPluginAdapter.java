/*
 * Feeds the answer form's image grid: each UpdateImgNativeInfo in the list becomes a preview
 * decoded from its Base64 string, with a delete button, and when hasLast is true one extra add
 * tile follows them. The list is held by reference, so the caller's list and this adapter change
 * together. Clicks go to an OnClickListener: the add tile calls onLastClick, a preview calls
 * onClick, and the delete button calls onDeleClick with the image's nativeId before the item is
 * removed.
 */
package com.dralabex.map.webview.chat.answerUserQuestion;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dralabex.map.webview.R;
import com.dralabex.map.webview.bean.UpdateImgNativeInfo;

import java.util.List;

public class InputCommunityAnswerPluginAdapter extends RecyclerView.Adapter<InputCommunityAnswerPluginAdapter.ViewHolders> {

    private Context context;
    private List<UpdateImgNativeInfo> updateImgNativeInfos;
    /**
     * True while the trailing add tile is shown; it makes getItemCount one larger than the list
     * size.
     */
    private boolean hasLast;
    Resources res;
    DisplayMetrics dm;
    int width, height;
    private OnClickListener onClickListener;

    public InputCommunityAnswerPluginAdapter(Context context, List<UpdateImgNativeInfo> uploadImgInfoPost, boolean hasLast) {
        this.context = context;
        this.updateImgNativeInfos = uploadImgInfoPost;
        this.hasLast = hasLast;
        // 获取屏幕宽高
        res = context.getResources();
        dm = res.getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    @NonNull
    @Override
    public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_input_community_answer_plugin, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Every cell is sized from the screen width: on a 1080-pixel-wide screen a cell is 270
        // wide and 337 tall (1080 / 3.2 = 337.5, truncated).
        layoutParams.width = width / 4;
        layoutParams.height = (int) (width / 3.2);
        view.setLayoutParams(layoutParams);
        return new ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolders holder, int position) {
        // The add tile is always the last position, so with hasLast and three images it sits at
        // position 3, and positions 0 to 2 index the list.
        if (hasLast && (position + 1) == getItemCount()) {
            holder.inputItemAdd.setVisibility(View.VISIBLE);
            holder.inputItem.setVisibility(View.GONE);
            holder.imgDele.setVisibility(View.GONE);
            holder.inputItemAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.add_img));
            holder.inputItemAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onLastClick();
                    }
                }
            });
        } else {
            final UpdateImgNativeInfo updateImgNativeInfo = updateImgNativeInfos.get(position);
            if (updateImgNativeInfo != null) {
                String byteString = updateImgNativeInfo.getByteString();
                holder.inputItemAdd.setVisibility(View.GONE);
                holder.imgDele.setVisibility(View.VISIBLE);
                holder.inputItem.setVisibility(View.VISIBLE);
                // The stored string is Base64; the decoded bytes are handed to Glide, which loads
                // them into the preview with a cross-fade.
                byte[] decode = Base64.decode(byteString.getBytes(), Base64.DEFAULT);
                Glide.with(context).load(decode).transition(DrawableTransitionOptions.withCrossFade()).into(holder.inputItem);
                holder.inputItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onClick();
                        }
                    }
                });
                holder.imgDele.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The contains check ignores a second tap, or a stale holder whose item is
                        // already gone, so the listener is not told twice. The listener hears the
                        // nativeId before the item leaves the list.
                        if (updateImgNativeInfos.contains(updateImgNativeInfo)) {
                            if (onClickListener != null) {
                                onClickListener.onDeleClick(updateImgNativeInfo.getNativeId());
                            }
                            removeUpdateImgNativeInfo(updateImgNativeInfo);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (hasLast) {
            return updateImgNativeInfos.size() + 1;
        } else {
            return updateImgNativeInfos.size();
        }

    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    static class ViewHolders extends RecyclerView.ViewHolder {
        ImageView inputItem;
        ImageView inputItemAdd;
        ImageView imgDele;

        public ViewHolders(@NonNull View itemView) {
            super(itemView);
            inputItem = itemView.findViewById(R.id.input_item);
            inputItemAdd = itemView.findViewById(R.id.input_item_add);
            imgDele = itemView.findViewById(R.id.img_dele);
        }
    }

    public void addUpdateImgNativeInfo(UpdateImgNativeInfo updateImgNativeInfo) {
        updateImgNativeInfos.add(updateImgNativeInfo);
        notifyDataSetChanged();
    }

    public void removeUpdateImgNativeInfo(UpdateImgNativeInfo updateImgNativeInfo) {
        if (updateImgNativeInfos.contains(updateImgNativeInfo)) {
            updateImgNativeInfos.remove(updateImgNativeInfo);
            // Removing an image from a full grid of nine brings the add tile back, since fewer
            // than nine remain.
            if (updateImgNativeInfos.size() < 9) {
                hasLast = true;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the flag; the grid redraws on the next notifyDataSetChanged, such as the one in
     * addUpdateImgNativeInfo.
     */
    public void setHasLast(boolean hasLast) {
        this.hasLast = hasLast;
    }

    public interface OnClickListener {
        void onClick();

        void onDeleClick(long nativeId);

        void onLastClick();
    }
}
