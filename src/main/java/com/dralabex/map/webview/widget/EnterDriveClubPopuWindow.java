/*
 * Shows a focusable popup that lists EnterDrivingClubInfo entries through an
 * EnterDriveClubAdapter. The list's height is fixed at 35 per entry, passed through
 * SizeUtils.dp2px, at construction and again whenever the list is replaced, so the popup fits
 * exactly the rows it holds. Item clicks go to the listener passed to the constructor. The popup
 * is focusable, accepts outside touches and has a background, so a tap outside it dismisses it.
 */
package com.dralabex.map.webview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dralabex.map.webview.R;
import com.dralabex.module.common.utils.SizeUtils;

import java.util.List;

public class EnterDriveClubPopuWindow extends PopupWindow {

    private Context context;
    private RecyclerView recycler_more_message;
    private List<EnterDrivingClubInfo> enterDrivingClubInfos;
    private int height;
    private EnterDriveClubAdapter enterDriveClubAdapter;


    public EnterDriveClubPopuWindow(Context context, List<EnterDrivingClubInfo> enterDrivingClubInfos, EnterDriveClubAdapter.ItemOnClickListener listener) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the root's layout params from XML are not applied and the
        // popup's WRAP_CONTENT size governs.
        ViewGroup enterDriveClubPopuWindowView = (ViewGroup) layoutInflater.inflate(R.layout.enter_drive_club_more_message, null, true);
        this.setContentView(enterDriveClubPopuWindowView);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A non-null background lets outside touches dismiss the popup on older Android versions.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Row count times 35: for example, 4 entries pass 140 to dp2px.
        height = SizeUtils.dp2px(context, 35 * enterDrivingClubInfos.size());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recycler_more_message = (RecyclerView) enterDriveClubPopuWindowView.findViewById(R.id.recycler_more_message);
        // Writes into the RecyclerView's existing LayoutParams before the first layout, so no
        // extra layout request is needed here.
        recycler_more_message.getLayoutParams().height = height;
        recycler_more_message.setLayoutManager(staggeredGridLayoutManager);
        // With no item animator, rebinding after a list swap redraws rows without change
        // animations.
        recycler_more_message.setItemAnimator(null);
        enterDriveClubAdapter = new EnterDriveClubAdapter(context, enterDrivingClubInfos);
        enterDriveClubAdapter.setItemOnClickListener(listener);
        recycler_more_message.setAdapter(enterDriveClubAdapter);
    }

    public void setListEnterDrivingClubInfo(List<EnterDrivingClubInfo> enterDrivingClubInfos) {
        this.enterDrivingClubInfos = enterDrivingClubInfos;
        // Recomputes the height for the new row count before the adapter's notifyDataSetChanged
        // triggers the next layout pass.
        height = SizeUtils.dp2px(context, 35 * enterDrivingClubInfos.size());
        recycler_more_message.getLayoutParams().height = height;
        enterDriveClubAdapter.setListEnterDrivingClubInfo(enterDrivingClubInfos);
    }


}
