/*
 * A RecyclerView adapter that shows each SharePluginInfo as a TextView, with its icon above its
 * label. A tap forwards that info object to the OnClickListener, which ShareBottomMenu sets. The
 * list is kept by reference, and positions index straight into it.
 */
package com.dralabex.map.share.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.map.R;
import com.dralabex.map.share.SharePluginInfo;

import java.util.List;

public class ShareMenuAdapter extends RecyclerView.Adapter {

    private List<SharePluginInfo> sharePluginInfos;
    private Context context;
    private OnClickListener onClickListener;

    public ShareMenuAdapter(List<SharePluginInfo> sharePluginInfos, Context context) {
        this.sharePluginInfos = sharePluginInfos;
        this.context = context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the item root's layout params from the XML are not
        // applied.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_share_plugin, null);
        return new PlatformHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SharePluginInfo info = sharePluginInfos.get(i);
        // The cast holds because onCreateViewHolder only ever returns PlatformHolder.
        PlatformHolder platformHolder = (PlatformHolder) viewHolder;
        platformHolder.setData(info);
    }

    @Override
    public int getItemCount() {
        return sharePluginInfos.size();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private class PlatformHolder extends RecyclerView.ViewHolder{

        private TextView shareItem;

        PlatformHolder(View itemView) {
            super(itemView);
            shareItem = itemView.findViewById(R.id.share_item);
        }
        public void setData(SharePluginInfo info){
            Drawable player_share_plat_whatsapp = shareItem.getResources().getDrawable(info.getDrawableId());
            // setCompoundDrawables uses the drawable's current bounds. Without setting them here,
            // the icon would have zero size.
            player_share_plat_whatsapp.setBounds(0,0,player_share_plat_whatsapp.getMinimumWidth(),player_share_plat_whatsapp.getMinimumHeight());
            shareItem.setCompoundDrawables(null, player_share_plat_whatsapp, null, null);
            shareItem.setText(info.getText());
            // onClickListener is read at click time, so a listener set after binding still gets
            // the taps.
            shareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null){
                        onClickListener.onClick(info);
                    }

                }
            });
        }
    }

    public interface OnClickListener{

        void onClick(SharePluginInfo info);
    }
}
