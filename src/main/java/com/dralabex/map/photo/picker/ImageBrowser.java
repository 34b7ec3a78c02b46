/*
 * Shows images full-screen on a black background with a centered loading overlay. An ImageViewer
 * fills the layout and does the display and loading. Its load listener drives a spinner and a
 * status text above it, which show download progress, a download-failed message or a deleted-image
 * message. Most public methods delegate straight to the viewer, and setImages also records the
 * first image and the count.
 */
package com.dralabex.map.photo.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralabex.map.photo.picker.ImageStore.ImageInfo;
import com.dralabex.map.photo.picker.ImageViewer.OnLoadListener;

import java.io.File;
import java.util.ArrayList;

public class ImageBrowser extends RelativeLayout {
	
	private ImageViewer mImageViewer;
	private LinearLayout mProgressBarContainer;
	private ProgressBar mProgressBar;
	private TextView mProgressTitle;
	
	/**
	 * Image count from the last setImages call; 0 until then.
	 */
	private int mImageCount = 0;
	
	public ImageBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize(context);
	}

	public ImageBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}

	public ImageBrowser(Context context) {
		super(context);
		
		initialize(context);
	}
	
	/**
	 * The viewer is added first and the overlay second, so the overlay draws on top of the image.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xff000000);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		
		mImageViewer = new ImageViewer(context); 
		addView(mImageViewer, lp);
		
		mImageViewer.showNoMoreTips(false);
		
		RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		lpContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer, lpContainer);
		
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		// Hidden until the viewer reports that a load has started.
		mProgressBarContainer.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ProgressBar(context);
		mProgressBarContainer.addView(mProgressBar, llp);
		
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xffff0052);
		mProgressTitle.setTextSize(12);
		
		mProgressBarContainer.addView(mProgressTitle, llp);
		mProgressTitle.setVisibility(View.GONE);
		
		mImageViewer.setLoadListener(new OnLoadListener() {
			
			@Override
			public void onStart(ImageInfo info) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				if(info != null && info.isCloud == true) {
					File f = new File(info.image);
					if(!f.exists()) {
						mProgressTitle.setVisibility(View.VISIBLE);
						mProgressTitle.setText("图片下载中...");
					}
					else
						mProgressTitle.setVisibility(View.GONE);
				} else {
					mProgressTitle.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onEnd(ImageInfo info, boolean bSuc) {
				if(info != null && !bSuc) {
					mProgressBar.setVisibility(View.GONE);
					mProgressTitle.setVisibility(View.VISIBLE);
					if(info.image.startsWith("http://") || info.image.startsWith("https://"))
						mProgressTitle.setText("图片下载失败！");
					else
						mProgressTitle.setText("图片已删除！");
				}
				else
					mProgressBarContainer.setVisibility(View.GONE);
			}
			
			@Override
			public void onProgress(int progress, int total) {
				String strProgress = "";
				if(total > 1024) 
					strProgress = "" + progress/1024 + "KB/" + total/1024 + "KB";
				else
					strProgress = "" + progress + "B/" + total + "B";
				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..." + strProgress);
			}
		});
	}
	
	/**
	 * First image of the last non-empty setImages call; an empty array leaves the old value.
	 */
	private ImageInfo currentInfo;
	public void setOnSendClickListener(OnSendClickListener listener) {
		
		mOnSendClickListener = listener;
	}
	
	public void setOnChooseChangeListener(OnChooseChangeListener listener) {
		mOnChooseChangeListener = listener;		
	}
	
	public int getCurSel() {
		return mImageViewer.getCurSel();
	}
	
	public Bitmap getCurBitmap() {
		return mImageViewer.getCurBitmap();
	}
	
	public void setCurBitmap(Bitmap bmp) {
		mImageViewer.setCurBitmap(bmp);
	}
	
	public ArrayList<ImageInfo> getImages() {
		return mImageViewer.getImages();
	}
	
	public int getImagesSize(){
		return  mImageViewer.getImages().size();
	}
	
	/**
	 * imageInfos must not be null. The selection is applied after the new list is in place in the
	 * viewer.
	 */
	public void setImages(ImageInfo[] imageInfos, int sel) {
		if(imageInfos.length > 0)
			currentInfo = imageInfos[0];
		mImageCount = imageInfos.length;
		mImageViewer.setImages(imageInfos);
		mImageViewer.setSel(sel);
		if(ImageStore.getSelCount() == 0) {
			for(int i=0; i<imageInfos.length; ++i) {
				if(imageInfos[i].selected) {

				} else {

				}
			}
		}
	}
	
	/**
	 * Hands cleanup of the loaded images to the viewer.
	 */
	public void onClose() {
		mImageViewer.clear();
	}
	
	public interface OnSendClickListener {
		public void OnSendClick();
	}
	
	public interface OnChooseChangeListener {
		public void OnOnChooseChange(ImageInfo[] images);
	}
	
	private OnSendClickListener mOnSendClickListener;
	private OnChooseChangeListener mOnChooseChangeListener;
	
	public interface BtnEventListener {
		public void onBeautify(String path);
		public void onShare(String path);
	}
}
