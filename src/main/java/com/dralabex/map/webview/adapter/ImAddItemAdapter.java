/*
 * Shows a row of icon buttons, each with a text label under it, built from the drawable ids given
 * at construction. ViewHolders caches the icon and label views of each inflated item, and
 * onBindViewHolder fills them by position. Taps on an icon are reported by position to the one
 * listener registered through setOnClickListener.
 */
package com.dralabex.map.webview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.map.webview.R;

public class ImAddItemAdapter extends RecyclerView.Adapter<ImAddItemAdapter.ViewHolders>{
    private Context context;
    /**
     * Drawable resource ids, one per item. The array length is the item count, and each position
     * also indexes descArrays, so it must hold no more entries than there are labels (three).
     */
    private int[] integers;
    private OnClickListener onClickListener;
    DisplayMetrics dm;
    int width;
    int height;
    Resources res;
    /**
     * Labels paired with the icons by position: index 0 goes with the first drawable id, and so
     * on.
     */
    private String[] descArrays = {"图片","相机","位置"};

    public ImAddItemAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.integers = drawableIds;
        res = context.getResources();
        dm = res.getDisplayMetrics();
        width = dm.widthPixels;//一屏宽度
        height = dm.heightPixels;//一屏高度
    }

    @Override
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_bottom_emoji, parent, false);
        ViewHolders holders = new ViewHolders(rootView);
        return holders;
    }

    @Override
    public void onBindViewHolder(ViewHolders holder, final int position) {
        int imgResId = integers[position];
        holder.inputItem.setImageDrawable(context.getResources().getDrawable(imgResId));
        holder.input_item_desc.setText(descArrays[position]);
        // Each bind sets a new click listener that captures this position. The tap is forwarded
        // only if a listener has been registered; otherwise it does nothing.
        holder.inputItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return integers.length;
    }

    static  class ViewHolders extends RecyclerView.ViewHolder {

        ImageView inputItem;
        TextView input_item_desc;

        public ViewHolders(View itemView) {
            super(itemView);
            inputItem =(ImageView) itemView.findViewById(R.id.input_item);
            input_item_desc =(TextView) itemView.findViewById(R.id.input_item_desc);
        }
    }

    /**
     * Replaces any earlier listener. Passing null makes taps do nothing.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface  OnClickListener{

        void onClick(int position);
    }
}
