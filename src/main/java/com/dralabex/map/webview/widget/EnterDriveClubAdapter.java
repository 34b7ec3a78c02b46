/*
 * Binds a list of EnterDrivingClubInfo entries to RecyclerView rows, each with an icon, a title
 * and a divider. A row's icon comes from a fixed set of drawables chosen by the entry's type, or
 * by its id when type is empty. An optional color string tints both the icon and the text. Clicks
 * go to an ItemOnClickListener together with the bound entry, and replacing the whole list rebinds
 * every row.
 */
package com.dralabex.map.webview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.map.webview.R;

import java.util.List;

public class EnterDriveClubAdapter extends RecyclerView.Adapter<EnterDriveClubAdapter.EnterDrivingClubVierHolder> {

    private Context context;
    private ItemOnClickListener itemOnClickListener;
    /**
     * Holds the caller's list by reference, so edits the caller makes to it appear only after a
     * rebind.
     */
    private List<EnterDrivingClubInfo> enterDrivingClubInfos;

    public EnterDriveClubAdapter(Context context, List<EnterDrivingClubInfo> enterDrivingClubInfos) {
        this.context = context;
        this.enterDrivingClubInfos = enterDrivingClubInfos;
    }

    @Override
    public EnterDrivingClubVierHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.enter_drive_club_more_message_item, parent, false);
        return new EnterDrivingClubVierHolder(view);
    }

    @Override
    public void onBindViewHolder(EnterDrivingClubVierHolder holder, int position) {
        EnterDrivingClubInfo enterDrivingClubInfo = enterDrivingClubInfos.get(position);
        String color = enterDrivingClubInfo.getColor();
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything else, which would fail this bind.
        if (!TextUtils.isEmpty(color)) {
            holder.icon.setColorFilter(Color.parseColor(color));
            holder.itemTx.setTextColor(Color.parseColor(color));
        }
        holder.itemTx.setText(enterDrivingClubInfo.getTitle());
        // Stays null for a type or id not listed below, which clears the icon.
        Drawable drawable = null;
        String type = enterDrivingClubInfo.getType();
        String id = enterDrivingClubInfo.getId();
        // type wins over id: id is checked only when type is null or empty, e.g. type "" with id
        // "del" gives the recycle icon.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("home")) {
                drawable = context.getResources().getDrawable(R.drawable.driving_club_right_home);
            } else if (type.equals("myOrder")) {
                drawable = context.getResources().getDrawable(R.drawable.driving_club_right_my_order);
            } else if (type.equals("systemMessage")) {
                drawable = context.getResources().getDrawable(R.drawable.driving_club_right_message);
            } else if (type.equals("share")) {
                drawable = context.getResources().getDrawable(R.drawable.driving_club_right_share);
            } else if (type.equals("contactCS")) {
                drawable = context.getResources().getDrawable(R.drawable.contact_right_bar);
            } else if (type.equals("reportPoi")) {
                drawable = context.getResources().getDrawable(R.drawable.poierror);
            }
        } else {
            // id must not be null on this path, since equals is called on it.
            if (id.equals("setting")) {
                drawable = context.getResources().getDrawable(R.drawable.driving_club_right_set);
            } else if (id.equals("share")) {
                drawable = context.getResources().getDrawable(R.drawable.driving_club_right_share);
            } else if (id.equals("del")) {
                drawable = context.getResources().getDrawable(R.drawable.icon_recycle);
            }
        }
        holder.icon.setImageDrawable(drawable);
        // Hides the divider under the last row only; with 3 items, position 2 hides it while
        // positions 0 and 1 show it.
        if (position == getItemCount() - 1) {
            holder.lines.setVisibility(View.GONE);
        } else {
            holder.lines.setVisibility(View.VISIBLE);
        }
        // The lambda captures the entry bound at this position, and every bind installs a fresh
        // click listener.
        holder.itemLayout.setOnClickListener(v -> {
            // Checked when the click happens, so a listener set after binding still receives
            // clicks.
            if (itemOnClickListener != null) {
                itemOnClickListener.onItemClick(enterDrivingClubInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return enterDrivingClubInfos.size();
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * Looks up the child views once per inflated row so that later binds reuse them.
     */
    public static class EnterDrivingClubVierHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        View lines;
        TextView itemTx;
        ImageView icon;

        public EnterDrivingClubVierHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            itemTx = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            lines = itemView.findViewById(R.id.line);
        }
    }

    public interface ItemOnClickListener {
        void onItemClick(EnterDrivingClubInfo enterDrivingClubInfo);
    }

    /**
     * notifyDataSetChanged rebinds every row without any per-item change information.
     */
    public void setListEnterDrivingClubInfo(List<EnterDrivingClubInfo> enterDrivingClubInfos) {
        this.enterDrivingClubInfos = enterDrivingClubInfos;
        notifyDataSetChanged();
    }
}
