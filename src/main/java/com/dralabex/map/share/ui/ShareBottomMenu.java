/*
 * A bottom-anchored dialog that shows a grid of share targets. Tapping one passes its flag,
 * SHARE_MEDIA, return value and the poster file to OnClickListeren, then dismisses. In preview
 * mode with a URL, Glide downloads the poster to a file, keeps that file in mPosterFile and shows
 * it. changeHieght() sets the width and, outside preview mode, sizes the height from the item
 * count.
 */
package com.dralabex.map.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.dralabex.map.R;
import com.dralabex.map.share.SharePluginInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.List;

/**
 * 分享bottomMenu，点击不同平台进行分享。
 */
public class ShareBottomMenu extends Dialog {

    /**
     * These target flags are distinct ints from 1001 to 1013. They reach the listener through
     * SharePluginInfo.getShareFlag().
     */
    public static final int WECHAT = 1001;
    public static final int WECHAT_CIRCLE = 1002;
    public static final int SINA = 1003;
    public static final int QQ = 1004;
    public static final int QZONE = 1005;
    //复制连接
    public static final int COPYLINK = 1006;
    //复制经纬度
    public static final int COPYLATLNG = 1007;
    //聊天频道
    public static final int CHAT_CHANNEL = 1008;

    public static final int FACEBOOK = 1009;
    public static final int TWITTER = 1010;
    public static final int INSTAGRAM = 1011;
    public static final int PINTEREST = 1012;
    public static final int MORE = 1013;

    private List<SharePluginInfo> mDataList;
    RecyclerView shareRv;
    Button cancel;
    private ShareMenuAdapter mShareMenuAdapter;

    /**
     * This stays null until the Glide download finishes. A tap before that passes null as the
     * poster file.
     */
    private File mPosterFile;

    public interface OnClickListeren {
        void onClick(int flag, SHARE_MEDIA share_media, String text, File posterImgFile);
    }

    private OnClickListeren onClickListeren;

    /**
     * 新建分享
     * @param context 上下文环境
     */
    public ShareBottomMenu(Activity context, List<SharePluginInfo> dataList, boolean isPreView, String previewUrl) {
        super(context, R.style.DialogTransparentBG);
        this.mDataList = dataList;
        mIsPreView = isPreView;
        mPreViewUrl = previewUrl;
    }

    private final String mPreViewUrl;
    private final boolean mIsPreView;
    ImageView mIvPoster;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shareplugin);

        // Zero decor padding, bottom gravity and the MATCH_PARENT width set in changeHieght make
        // the dialog sit flush along the bottom edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setGravity(Gravity.BOTTOM);

        shareRv = findViewById(R.id.share_rv);
        cancel = findViewById(R.id.cancel);
        mIvPoster = findViewById(R.id.ivPoster);

        cancel.setOnClickListener(view -> dismiss());

        mShareMenuAdapter = new ShareMenuAdapter(mDataList, getContext());
        mShareMenuAdapter.setOnClickListener(info -> {
            // The dialog closes only when a listener is set. Without one, a tap does nothing and
            // the dialog stays open.
            if (onClickListeren != null) {
                onClickListeren.onClick(info.getShareFlag(), info.getShare_media(), info.getReturnValue(), mPosterFile);
                dismiss();
            }
        });

        //两项时一行两个，否则一行三个
        GridLayoutManager gridLayoutManager;
        // Exactly two items get two columns. Any other count gets three.
        if (mDataList != null && mDataList.size() == 2) {
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 3);
        }

        shareRv.setLayoutManager(gridLayoutManager);
        shareRv.setAdapter(mShareMenuAdapter);
        changeHieght();

        // The poster is shown only in preview mode and only with a non-empty URL. Otherwise
        // mIvPoster keeps its layout visibility.
        if (mIsPreView && !TextUtils.isEmpty(mPreViewUrl)) {
            mIvPoster.setVisibility(View.VISIBLE);
            RequestManager mManager = Glide.with(getContext());

            ImageViewTarget<File> imageViewTarget = new ImageViewTarget<File>(mIvPoster) {


                @Override
                protected void setResource(File file) {
                    mPosterFile = file;
                    mIvPoster.post(() -> mManager.load(file).into(mIvPoster));
                }
            };

            mManager.load(mPreViewUrl)
                    .downloadOnly(imageViewTarget);
        }

    }

    private void changeHieght() {

        // Three or fewer items need one row, and any larger count is sized as two rows. For
        // example, 5 items give 2.
        int count = mShareMenuAdapter.getItemCount() <= 3 ? 1 : 2;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // In preview mode the height is left as it is, which leaves room for the poster.
        if (!mIsPreView) {
            // For example, with two rows the height is twice share_item_height plus
            // share_cancel_height.
            lp.height = getContext().getResources().getDimensionPixelSize(R.dimen.share_item_height) * count +
                    getContext().getResources().getDimensionPixelSize(R.dimen.share_cancel_height);
        }
        getWindow().setAttributes(lp);

    }


    /**
     * The listener must be set before the user taps, or the tap is ignored and the dialog stays
     * open.
     */
    public void setOnClickListeren(OnClickListeren onClickListeren) {
        this.onClickListeren = onClickListeren;
    }
}
