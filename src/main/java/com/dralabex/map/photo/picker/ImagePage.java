/*
 * Shows local images in a scrollable ListView, either grouped under per-day title rows or as a
 * plain grid, and lets the user select images or open them in a full-screen browser. loadFiles and
 * loadImages build the row model on a worker thread and post it back through mHandler.
 * ImageAdapter then binds each row model to a recycled ListItem holding ThumbItem cells. Cell
 * bitmaps come from the bounded mCacheImages list, which two loader threads fill. A third thread
 * warms the store's cache while the list is idle. onSizeChanged sets the column count and cell
 * size that row building and cell layout both read, and clear() sets mExited so pending threads
 * and posts stop touching the views.
 */
package com.dralabex.map.photo.picker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.photo.R;
import com.dralabex.map.photo.ui.ImageBrowserFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The page owns the row model mListItemInfos. Every rebuild replaces that reference and then
 * notifies mAdapter, so the adapter, the touch handlers and the loader threads always read
 * whichever list is current at that moment.
 */
public class ImagePage extends RelativeLayout {
	/**
	 * SORT_TYPE_DATE inserts a title row before each day's images; SORT_TYPE_GRID produces icon
	 * rows only.
	 */
	public static final int SORT_TYPE_DATE = 1;
	public static final int SORT_TYPE_GRID = 2;
	
	/**
	 * Of these modes, only MODE_CHOOSE changes behaviour in this class: title rows then show the
	 * select-all button in place of the image count.
	 */
	public static final int MODE_NORMAL = 1;//普通模式
	public static final int MODE_CHOOSE = 2;//选择模式
	public static final int MODE_PUZZLES = 3;//拼图功能
	private ListView mListView;
	private ImageAdapter mAdapter;
	private String[] mFolders;  // 本地相册
	/**
	 * Set by clear() and reset by the load and reload calls; worker threads and posted runnables
	 * check it so they stop working and skip view updates once the page has been cleared.
	 */
	private boolean mExited = false;
	/**
	 * Cell edge and gap in pixels, both computed in onSizeChanged; they stay 0 until the first
	 * measurement.
	 */
	private int mItemSize = 0;
	private int mItemSpace = 0;
	/**
	 * Maximum number of entries kept in mCacheImages; it is 25 until onSizeChanged recalculates it
	 * from the visible area.
	 */
	private int mCacheSize = 25;
	private ArrayList<ListItemInfo> mListItemInfos = new ArrayList<ListItemInfo>();
	/**
	 * True while the list is being scrolled; idleProcess refuses to start cache warming while it
	 * is set.
	 */
	private boolean mIsScrolling = false;
	/**
	 * Selects which images are listed: reload and updateList treat any image whose isEncrypted
	 * flag differs from this value as one to drop.
	 */
	private boolean mIsEncryptedImg = false; // 加密图片
	private Bitmap mBmpVIcon;
	/**
	 * True after loadFiles and false after loadImages.
	 */
	private boolean mIsLoadFromFolder;
	/**
	 * Number of thumbnails per icon row. Row building, ListItem cell creation and the
	 * visible-count estimate all read it.
	 */
	private int mColNumber = 4;
	private int mSortType = SORT_TYPE_DATE;
	private int mMode = MODE_NORMAL; // 模式
	/**
	 * Once hideProgressDialog() sets this, loadFiles shows an inline ProgressBar instead of a
	 * modal dialog.
	 */
	private boolean mHideProgressDialog = false; // 是否隐藏进度对话框
	private Runnable mDeleteCb = null;
	
	private OnImageSelectListener mOnImageSelectListener;
	private OnPreChooseImageListener mOnPreChooseImageListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private OnGetImageSizeListener mOnGetImageSizeListener;
	
	/**
	 * Receives a one-element array each time a single image's selection changes.
	 */
	public interface OnImageSelectListener {
		public void onSelected(ImageStore.ImageInfo[] info);
	}
	
	/**
	 * Returning true vetoes a tap toggle. During select-all it only suppresses onSelected, and the
	 * selection flag is still written.
	 */
	public interface OnPreChooseImageListener {
		boolean onPreChoose(ImageStore.ImageInfo[] img);
	}
	
	public interface OnItemLongClickListener {
		void onLongClick(View view);
	}
	
	/**
	 * Receives the total number of thumbnails across all rows after a reload or rebuild.
	 */
	public interface OnGetImageSizeListener {
		void onGetImageSize(int size);
	}
	
	/*
	 * 删除、加密图片 进度条显示
	 */
    private ProgressDialog mProgressDialog;
    /**
     * Created lazily by showProgressBar and removed by hideProgressBar.
     */
    private ProgressBar mProgressBar;
    private ProgressRunnable mProgressRunnable = new ProgressRunnable();    
	/**
	 * The store may report progress from a worker thread, so each update is posted to mHandler
	 * before the dialog text changes; the message ends in index/count, e.g. "3/10".
	 */
	private ImageStore.ProgressListener mEncryptProgressCb = new ImageStore.ProgressListener() {
		public void onProgress(final int count, final int index) {
    		mHandler.post(new Runnable() {
    			public void run() {
    				if (null != mProgressDialog) {
    					mProgressDialog.setMessage("正在处理图片..." + index + "/" + count);
    				}
    			}
    		});
		}
	};
	private ImageStore.ProgressListener mDeleteProgressCb = new ImageStore.ProgressListener() {
		public void onProgress(final int count, final int index) {
    		mHandler.post(new Runnable() {
    			public void run() {
    				if (null != mProgressDialog) {
    					mProgressDialog.setMessage("正在删除图片..." + index + "/" + count);
    				}
    			}
    		});			
		}
	};
	
	/**
	 * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so
	 * slot 0 is never read.
	 */
	private String[] WEEKS = {"周一", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	/**
	 * Indexed by the day-of-month difference from today: 0 picks the first label, 1 the second.
	 */
	private String[] DAYS =  {"今天", "昨天"};
	
	/**
	 * All three constructors funnel into initialize so the list view, adapter and scroll listener
	 * exist however the view is inflated.
	 */
	public ImagePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
  	}
	
    public ImagePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
    public ImagePage(Context context) {
        super(context);
        initialize(context);
    }
    
    /**
     * Creates the adapter before the ListView so setAdapter has it. It also decodes the
     * menu_button bitmap once, which every ThumbItem reuses as its video overlay.
     */
    private void initialize(Context context) {
    	UiUtils.init(context);
    	this.setBackgroundColor(0xFFFFFFFF);
    	
		mAdapter = new ImageAdapter();
		
		mBmpVIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_button);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mListView = new ListView(context);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setAdapter(mAdapter);
		mListView.setDividerHeight(0);
		// A fully transparent selector and cache hint keep tapped rows from showing a highlight.
		ColorDrawable transparent = new ColorDrawable();
		transparent.setAlpha(0x00);
		mListView.setSelector(transparent);
		mListView.setCacheColorHint(0x00000000);
		this.addView(mListView, lp);

		// Any scroll state change marks the list as busy and not idle, which makes the
		// cache-warming thread stop at its next check. Only a return to SCROLL_STATE_IDLE clears
		// the scrolling flag and tries to restart warming.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mIsScrolling = true;
				mIdle = false;
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mIsScrolling = false;
					idleProcess();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});		
		
	}
    
	/**
	 * Adds at most one bar; hideProgressBar removes it and nulls the field, so the pair can be
	 * called repeatedly.
	 */
	private void showProgressBar() {
		if (null == mProgressBar) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mProgressBar = new ProgressBar(getContext());
			this.addView(mProgressBar, lp);
		}
	}
	
	private void hideProgressBar() {
		if (null != mProgressBar) {
			this.removeView(mProgressBar);
			mProgressBar = null;
		}
	}
	
	public void setOnImageSelectListener(OnImageSelectListener l) {
		mOnImageSelectListener = l;
	}
	
	public void setOnPreChooseImageListener(OnPreChooseImageListener l) {
		mOnPreChooseImageListener = l;
	}
	
	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		mOnItemLongClickListener = l;
	}
	
	public void setOnGetImageSizeListener(OnGetImageSizeListener l) {
		mOnGetImageSizeListener = l;
	}
	
	// 设置图片的选定状态
	public void setSelected(ImageStore.ImageInfo img, boolean selected) {
		if (img != null) {
			img.selected = selected;
		}
		
		// 调整可视项的样式
		int childCount = mListView.getChildCount();
		outer:
		for (int i = 0; i < childCount; i++) {
			// The cast holds because the adapter only ever creates ListItem views.
			ListItem child = (ListItem) mListView.getChildAt(i);
			ListItemInfo info = child.getItemInfo();
			if (info != null) {
				// 判断当前项中间是否包含指定的图片
				int pos = -1;
				for (int j = 0; j < info.thumbs.size(); j++) {
					ThumbInfo ti = info.thumbs.get(j);
					if (ti.img != img) continue;
					pos = j;
					break;
				}
				if (pos == -1) continue;
				// 设置子项图片的状态
				ThumbItem item = child.getThumbItem(pos);
				if (item != null) {
					item.setChecked(selected);
				}
				break outer;
			}
		}
	}
	
	public void reload() {
		reload(false);
	}
	/**
	 * Without force, the full regroup runs only if some row holds a deleted image or one whose
	 * encryption state differs from the current mode; otherwise the rows are just redrawn. Either
	 * way the image count is reported afterwards.
	 */
	public void reload(boolean force) {
		boolean needReLoad = false;
		outer:
		for (int i = 0; i < mListItemInfos.size(); i++) {
			ListItemInfo info = mListItemInfos.get(i);
			for (int j = 0; j < info.thumbs.size(); j++) {
				ThumbInfo ti = info.thumbs.get(j);
				if (ti.img.deleted
						|| (!mIsEncryptedImg && ti.img.isEncrypted)
						|| (mIsEncryptedImg && !ti.img.isEncrypted) ) {
					needReLoad = true;
					break outer;
				}
			}
		}
		mExited = false;
		if (needReLoad || force) {
			updateList();
		} else {
			mAdapter.notifyDataSetChanged();
		}
		getImageSize();
	}
	
	/**
	 * Removes the first thumbnail that refers to this image object, compared by identity. Rows are
	 * not regrouped, so that row keeps one cell fewer until updateList runs.
	 */
	public void removeImage(ImageStore.ImageInfo img) {
		outer:
		for (int i = 0; i < mListItemInfos.size(); i++) {
			ListItemInfo info = mListItemInfos.get(i);
			for (int j = 0; j < info.thumbs.size(); j++) {
				// 移除图片
				ArrayList<ThumbInfo> thumbs = info.thumbs;
				for (int a = 0; a < thumbs.size(); a++) {
					ThumbInfo ti = thumbs.get(a);
					if (img != ti.img) continue;
					thumbs.remove(a);
					break outer;
				}				
			}
		}
	}
	
	/**
	 * Title rows carry an empty thumbs list and add nothing; for example, icon rows of 4 and 2
	 * thumbnails report 6.
	 */
	private void getImageSize() {
		int size = 0;
		for (ListItemInfo info : mListItemInfos) {
			size += info.thumbs.size();
		}
		if (mOnGetImageSizeListener != null) mOnGetImageSizeListener.onGetImageSize(size);
	}
	
	/**
	 * Drops the store's data and all cached bitmaps, and sets mExited so running threads and
	 * posted results stop touching the views. A later load or reload clears the flag again.
	 */
	public void clear() {
		ImageStore.clear(false);
		
		synchronized(mCacheImages) {
			mCacheImages.clear();
		}
		
		mExited = true;
	}
	
	/**
	 * Posts the regroup to the main looper, so callers on any thread can request it.
	 */
	public void AdapternotifyDataSetChanged(){
		Handler handler = new Handler(Looper.getMainLooper());  
		handler.post(new Runnable() {  
			@Override  
            public void run() {  
				updateList();
			}  
		} );
	}
	/**
	 * Clears every model flag, then every cell of every visible row, including cells hidden
	 * because the row is short.
	 */
	public void clearSelected() {
		for (ListItemInfo info : mListItemInfos) {
			for (ThumbInfo ti : info.thumbs) {
				ti.img.selected = false;
			}
		}
		int childCount = mListView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ListItem child = (ListItem) mListView.getChildAt(i);
			for (int j = 0, len = child.mThumbItems.length; j < len; j++) {
				ThumbItem item = child.getThumbItem(j);
				if (item != null) {
					item.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Flattens the rows in display order and skips deleted images. The enlarge button uses this
	 * list and its order to choose the start position.
	 */
	public ArrayList<ImageStore.ImageInfo> getImages() {
		ArrayList<ImageStore.ImageInfo> images = new ArrayList<ImageStore.ImageInfo>();
		
		for (int i = 0, len = mListItemInfos.size(); i < len; i++) {
			ListItemInfo info = mListItemInfos.get(i);
			for (int j = 0; j < info.thumbs.size(); j++) {
				ThumbInfo ti = info.thumbs.get(j);
				if (ti.img.deleted) {
					continue;
				}
				images.add(ti.img);
			}
		}
		
		return images;
	}
	
	public void hideProgressDialog() {
		mHideProgressDialog = true;
	}
	
	/**
	 * Loads with no size limit and no filter.
	 */
	public void loadFiles(final Context context, String[] folders, final boolean isEncryptedImg, int sortType) {
		loadFiles(context, folders, isEncryptedImg, 0, false, sortType);
	}
	
	/**
	 * A true filter forces grid layout. Any dialog left from an earlier load is dismissed first so
	 * two never stack. The folder scan and grouping run on a new thread, and only the posted
	 * runnable touches mListItemInfos and the views.
	 */
	public void loadFiles(final Context context, String[] folders, final boolean isEncryptedImg, 
    		final int sizeLimit, final boolean filter, final int sortType) {
		mIsLoadFromFolder = true;
		mSortType = filter ? SORT_TYPE_GRID : sortType;
		mIsEncryptedImg = isEncryptedImg;
		mFolders = folders;
		mExited = false;
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (!mHideProgressDialog) {
			mProgressDialog = ProgressDialog.show(this.getContext(), "", "正在加载图片列表...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		} else {
			showProgressBar();
		}
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<ListItemInfo> items = loadFileListProc(mFolders, isEncryptedImg, sizeLimit, filter, sortType);
				mHandler.post(new Runnable() {
					public void run() {
						// The dialog is dismissed only while the activity is still running; the
						// cast requires context to be an Activity.
						if( (Activity)context != null && !((Activity)context).isFinishing()
								 && mProgressDialog != null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// After clear() the result is discarded.
						if (mExited) return;
						hideProgressBar();
						
						// A null result, from a store that returned no list, keeps the previous
						// rows.
						if (null != items) {
							mListItemInfos = items;
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Groups a caller-supplied list off the main thread, without showing any progress UI. Unlike
	 * loadFiles, it reports the image count once the result is applied.
	 */
	public void loadImages(final ArrayList<ImageStore.ImageInfo> imgs, final boolean mIsEncryptedImg, final int sortTyoe) {
		mIsLoadFromFolder = false;
		mSortType = sortTyoe;
		this.mIsEncryptedImg = mIsEncryptedImg;
		mExited = false;
		mFolders = null;
		
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<ListItemInfo> items = loadFileListProc(imgs, sortTyoe);
				mHandler.post(new Runnable() {
					public void run() {
						if (null != mProgressDialog) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if (mExited) return;
						
						if (null != items) {
							mListItemInfos = items;
							mAdapter.notifyDataSetChanged();
						}
						getImageSize();
					}
				});
			}
		}).start();
	}
    
	
	/**
	 * Updates visible rows immediately; rows bound later read mMode in getView.
	 */
	public void setMode(int mode) {		
		mMode = mode;
		boolean isMulti = (mMode == MODE_CHOOSE);
		int childCount = mListView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ListItem child = (ListItem) mListView.getChildAt(i);
			child.showSelAllBtn(isMulti);
		}
	}
	
    /**
     * 根据当前列表中的图片重新分组
     */
    private void updateList() {

		// 只保留未删除的图片
		ArrayList<ImageStore.ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
		for (int i = 0, len = mListItemInfos.size(); i < len; i++) {
			ListItemInfo info = mListItemInfos.get(i);
			for (int j = 0; j < info.thumbs.size(); j++) {
				ThumbInfo ti = info.thumbs.get(j);
				if (ti.img.deleted) {
					continue;
				}
				// 加密项
				if ( (mIsEncryptedImg && ti.img.isEncrypted)
						 || (!mIsEncryptedImg && !ti.img.isEncrypted) ) {
					imgs.add(ti.img);
				}
			}
		}
		
		if (mSortType == SORT_TYPE_GRID) {
			mListItemInfos = loadFileListProc(imgs, SORT_TYPE_GRID);
			mAdapter.notifyDataSetChanged();
			getImageSize();
			return;
		}
		ArrayList<ListItemInfo> items = new ArrayList<ImagePage.ListItemInfo>();
		Calendar cal = Calendar.getInstance();
		// Formats dates as year-month-day for the title text.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date date = new Date();
		int curYear = cal.get(Calendar.YEAR);
		int curMonth = cal.get(Calendar.MONTH);
		int curDay = cal.get(Calendar.DAY_OF_MONTH);
		int size = imgs.size();
		ListItemInfo firstInfo = null;
		// 相同日期内图片计数
		int num = 0;
		long upDate = 0l;
		int i = 0;
		while (i < size) {
			ImageStore.ImageInfo info = imgs.get(i);
			// lastModified is stored in seconds, hence the factor of 1000 to get milliseconds.
			cal.setTimeInMillis(info.lastModified * 1000L);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int week = cal.get(Calendar.DAY_OF_WEEK);
			// The deprecated setters move the time to local midnight but keep the milliseconds.
			// For example, 10:15:30.250 becomes 00:00:00.250, so the comparison below divides by
			// 1000 to compare whole seconds only.
			long newDate = info.lastModified * 1000L;
			date.setTime(newDate);
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			newDate = date.getTime();
			// 判断是否新的一天
			if ((newDate / 1000) != (upDate / 1000)) {
				upDate = newDate;
				// 更新上一个分组标题中的图片张数
				if (firstInfo != null) {
					firstInfo.number = "" + num;
				}
				num = 0;
				firstInfo = new ListItemInfo();
				// Within the same year and month, a difference of 0 labels the group as today and
				// 1 as yesterday, with the formatted date and weekday in title2. For example, with
				// today the 15th, a photo from the 14th gives 1. Every other date uses the
				// formatted date as the title.
				int days = curDay - day;
				date.setTime(info.lastModified * 1000L);
				if (year == curYear && month == curMonth && days < 2 && days >= 0) {
					// 今天 昨天
					firstInfo.title = DAYS[days];
					firstInfo.title2 = sf.format(date);
					firstInfo.title2 += "(" + WEEKS[week] + ")";
				} else {
					// 星期一 2015-08-08
					firstInfo.title = sf.format(date);
					firstInfo.title2 = "(" + WEEKS[week] + ")";
				}
				
				firstInfo.type = ListItemInfo.TYPE_TITLE;
				items.add(firstInfo);
			}
			// Fills icon rows of up to mColNumber images, starting at i. For example, with 4
			// columns and 6 images of one day, this yields rows of 4 and 2 before the next title.
			int index = 0;
			loop:
			while (i < size) {
				ListItemInfo itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ICON;
				index = i;
				for (int a = 0; a < mColNumber; a++) {
					if (index >= size) break;
					info = imgs.get(index);
					date.setTime(info.lastModified * 1000L);
					date.setHours(0);
					date.setMinutes(0);
					date.setSeconds(0);
					newDate = date.getTime();
					// On reaching an image from another day, the partial row is kept only if it
					// holds something. i then points at that image, so the outer loop emits its
					// title.
					if ((newDate / 1000) != (upDate / 1000)) {
						if (index > i) items.add(itemInfo);
						i = index;
						break loop;
					}
					ThumbInfo ti = new ThumbInfo();
					ti.img = info;
					itemInfo.thumbs.add(ti);
					num++;
					index ++;
				}
				if (index > i) items.add(itemInfo);
				i = index;
			}
		}
		// The last group has no later day to close it, so its count is written here.
		if (firstInfo != null) {
			firstInfo.number = "" + num;
		}

		mListItemInfos = items;
		mAdapter.notifyDataSetChanged();
		getImageSize();
	}
    
    /**
     * 读取图片数据
     * @param imgs 需要加载的图片
     * @param sortType 排列方式
     */
    private ArrayList<ListItemInfo> loadFileListProc(ArrayList<ImageStore.ImageInfo> imgs, int sortType) {
    	if (imgs == null) return null;
    	
    	ArrayList<ListItemInfo> items = new ArrayList<ListItemInfo>();
    	ImageStore.ImageInfo[] arrayInfoList = new ImageStore.ImageInfo[imgs.size()];
    	arrayInfoList = imgs.toArray(arrayInfoList); 
    	if (sortType == SORT_TYPE_GRID) {
			ListItemInfo itemInfo = new ListItemInfo();
			int size = arrayInfoList.length;
			for (int i = 0; i < size; ) {
				itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ICON;
				items.add(itemInfo);
				// 每行放 mColNumber 张图片
				for (int a = 0; a < mColNumber; a++) {
					if (i >= size) break;
					ThumbInfo ti = new ThumbInfo();
					ti.img = arrayInfoList[i];
					itemInfo.thumbs.add(ti);
					i ++;
				}
			}
			return items;
    	}else if (sortType == SORT_TYPE_DATE) {	
    	
		// groupByTime holds the buckets in first-seen order. times maps a midnight key in
		// milliseconds to its bucket, so images from the same day join one bucket whatever their
		// input order.
		ArrayList<ArrayList<ImageStore.ImageInfo>> groupByTime = new ArrayList<ArrayList<ImageStore.ImageInfo>>();
		HashMap<Long, ArrayList<ImageStore.ImageInfo>> times = new HashMap<Long, ArrayList<ImageStore.ImageInfo>>();
		Date date = new Date();
		// 取得日期相同的文件, 并根据日期依次排列
		for (ImageStore.ImageInfo info: arrayInfoList) {
			date.setTime(info.lastModified * 1000L);
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			long d = date.getTime();
			ArrayList<ImageStore.ImageInfo> list = times.get(d);
			if (null == list) {
				list = new ArrayList<ImageStore.ImageInfo>();
				times.put(d, list);
				groupByTime.add(list);
			}
			list.add(info);
		}
		// 按日期迭代排列
		Collections.sort(groupByTime, new Comparator<ArrayList<ImageStore.ImageInfo>>() {
			public int compare(ArrayList<ImageStore.ImageInfo> item1, ArrayList<ImageStore.ImageInfo> item2) {
				if (item1.size() > 0 && item2.size() > 0) {
					return item1.get(0).lastModified < item2.get(0).lastModified ? 1 : -1;
				}
				return 0;
			}
		});
		// 根据当前日期获得 '今天' 及 '昨天' 的年、月、日
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// 处理每一天的图片, 生成列表项
		for (ArrayList<ImageStore.ImageInfo> infos : groupByTime) {
			if (infos == null) continue;
			
			//数据整理：按天为单位
			int len = infos.size();
			if (len <= 0) continue;
			
			// 取该天第一张图片的时间
			long lastModified = infos.get(0).lastModified;				
			date.setTime(lastModified * 1000L);
			calendar.setTimeInMillis(lastModified * 1000L);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			
			ListItemInfo itemInfo = new ListItemInfo();
			// Same today/yesterday rule as in updateList, based on the bucket's first image.
			int days = curDay - day;
			date.setTime(lastModified * 1000L);
			if (year == curYear && month == curMonth && days < 2 && days >= 0) {
				// 今天 昨天
				itemInfo.title = DAYS[days];
				itemInfo.title2 = sf.format(date);
				itemInfo.title2 += "(" + WEEKS[week] + ")";
			} else {
				// 星期一 2015-08-08
				itemInfo.title = sf.format(date);
				itemInfo.title2 = "(" + WEEKS[week] + ")";
			}
			
			// The count is stored as text; ListItem appends a unit suffix when showing it.
			itemInfo.number = "" + len;
			itemInfo.type = ListItemInfo.TYPE_TITLE;
			items.add(itemInfo);
			
			for (int i = 0; i < len; ) {
				itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ICON;
				items.add(itemInfo);
				
				for (int a = 0; a < mColNumber; a++) {
					if (i >= len) break;
					ThumbInfo ti = new ThumbInfo();
					ti.img = infos.get(i ++);
					itemInfo.thumbs.add(ti);
				}
			}
		}
    	return items;
    }	
		return items;
	}
    /**
     * 读取文件数据
     * @param folders 需要加载的图片目录
     */
    private ArrayList<ListItemInfo> loadFileListProc(String[] folders, boolean isEncryptedImg, 
    		int sizeLimit, boolean filter, int sortType) {
    	ArrayList<ImageStore.ImageInfo> list = ImageStore.getImages(this.getContext(), folders, isEncryptedImg, sizeLimit);
    	if (list == null) {
    		return null;
    	}

    	ArrayList<ListItemInfo> items = new ArrayList<ListItemInfo>();
    	ImageStore.ImageInfo[] arrayInfoList = new ImageStore.ImageInfo[list.size()];
    	arrayInfoList = list.toArray(arrayInfoList); 
    	
    	if (sortType == SORT_TYPE_GRID || filter) {
			int size = arrayInfoList.length;
			ListItemInfo itemInfo = new ListItemInfo();
			for (int i = 0; i < size; ) {
				itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ICON;
				items.add(itemInfo);
				// 每行放 mColNumber 张图片
				for (int a = 0; a < mColNumber; a++) {
					if (i >= size) break;
					ThumbInfo ti = new ThumbInfo();
					ti.img = arrayInfoList[i];
					itemInfo.thumbs.add(ti);
					i ++;
				}
			}
			return items;
    	}else {	
		// Day grouping is keyed by local midnight in milliseconds, computed the same way as in the
		// other overload.
		ArrayList<ArrayList<ImageStore.ImageInfo>> groupByTime = new ArrayList<ArrayList<ImageStore.ImageInfo>>();
		HashMap<Long, ArrayList<ImageStore.ImageInfo>> times = new HashMap<Long, ArrayList<ImageStore.ImageInfo>>();
		Date date = new Date();
		// 取得日期相同的文件, 并根据日期依次排列
		for (ImageStore.ImageInfo info: arrayInfoList) {
			// 过滤模式下不分组
			if (filter) continue;
			
			date.setTime(info.lastModified * 1000L);
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			long d = date.getTime();
			ArrayList<ImageStore.ImageInfo> l = times.get(d);
			if (null == l) {
				l = new ArrayList<ImageStore.ImageInfo>();
				times.put(d, l);
				groupByTime.add(l);
			}
			l.add(info);
		}
		// 按日期迭代排列
		Collections.sort(groupByTime, new Comparator<ArrayList<ImageStore.ImageInfo>>() {
			public int compare(ArrayList<ImageStore.ImageInfo> item1, ArrayList<ImageStore.ImageInfo> item2) {
				if (item1.size() > 0 && item2.size() > 0) {
					return item1.get(0).lastModified < item2.get(0).lastModified ? 1 : -1;
				}
				return 0;
			}
		});
		// 根据当前日期获得 '今天' 及 '昨天' 的年、月、日
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// 处理每一天的图片, 生成列表项
		for (ArrayList<ImageStore.ImageInfo> infos : groupByTime) {
			if (infos == null) continue;
			
			//数据整理：按天为单位
			int len = infos.size();
			if (len <= 0) continue;
			
			// 取该天第一张图片的时间
			long lastModified = infos.get(0).lastModified;
			date.setTime(lastModified * 1000L);
			calendar.setTimeInMillis(lastModified * 1000L);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			
			ListItemInfo itemInfo = new ListItemInfo();
			int days = curDay - day;
			date.setTime(lastModified * 1000L);
			if (year == curYear && month == curMonth && days < 2 && days >= 0) {
				// 今天 昨天
				itemInfo.title = DAYS[days];
				itemInfo.title2 = sf.format(date);
				itemInfo.title2 += "(" + WEEKS[week] + ")";
			} else {
				// 星期一 2015-08-08
				itemInfo.title = sf.format(date);
				itemInfo.title2 = "(" + WEEKS[week] + ")";
			}
			
			itemInfo.type = ListItemInfo.TYPE_TITLE;
			itemInfo.number = "" + len;
			items.add(itemInfo);

			for (int i = 0; i < len; ) {
				itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ICON;
				items.add(itemInfo);
				
				for (int a = 0; a < mColNumber; a++) {
					if (i >= len) break;
					ThumbInfo ti = new ThumbInfo();
					ti.img = infos.get(i ++);
					itemInfo.thumbs.add(ti);
				}
			}
		}
    	return items;
    }	
	}
    
    /**
     * Ignores zero sizes seen during layout. The column count is how many cell-plus-gap widths
     * fit, and the cell then stretches to fill. For example, if the scaled gap is 10 px and the
     * cell 350 px, a width of 1080 gives 1080/360 = 3 columns of 1080/3 - 10 = 350 px. The cache
     * holds columns × (rows that fit + 1): a height of 1920 gives 3 × (5 + 1) = 18.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
    	super.onSizeChanged(w, h, oldw, oldh);

    	if (w <= 0 || h <= 0) return;
    	
    	mItemSpace = UiUtils.getRealPixel2(4);
		mItemSize = UiUtils.getRealPixel2(175);
		
		mColNumber = Math.max(1, w / (mItemSize + mItemSpace));
		mItemSize = w / mColNumber - mItemSpace;
		mCacheSize = mColNumber * (h / mItemSize + 1);
		
		// The first measurement does not regroup. Later width changes regroup, because row
		// chunking depends on the column count.
		if (!mIsFirstSizeChanged && mLastWidth != w) {
			updateList();
		}
		mLastWidth = w;
		mIsFirstSizeChanged = false;
    }    
    
    /**
     * Copies msg into the dialog; it does nothing when either is null.
     */
    private class ProgressRunnable implements Runnable {
    	public String msg;
    	
    	@Override
		public void run() {
    		if (msg != null) {
    			if (mProgressDialog != null) {
    				mProgressDialog.setMessage(msg);
    			}
    		}
		}
    }
    
	/**
	 * One list row. Title rows use title, title2 and number and keep an empty thumbs list; icon
	 * rows hold up to mColNumber thumbnails.
	 */
	static class ListItemInfo {
		public static final int TYPE_ICON = 1;
		public static final int TYPE_TITLE = 2;
		
		public int type = TYPE_ICON;
		public ArrayList<ThumbInfo> thumbs = new ArrayList<ThumbInfo>();
		public String title;
		public String title2;
		public String number;
	}
	
	/**
	 * Its identity is the cache key: getItemBitmap and updateItemBitmap compare ThumbInfo
	 * references. Every rebuild creates new ThumbInfo objects, which therefore miss existing cache
	 * entries.
	 */
	class ThumbInfo {
		public ImageStore.ImageInfo img;
	}	
	
    /**
     * A recycled row view that holds both a title bar and a row of ThumbItem cells; setItemInfo
     * shows one of them depending on the row type.
     */
    private class ListItem extends RelativeLayout {
    	private ListItemInfo mItemInfo;
    	private ThumbItem[] mThumbItems;
    	private TextView mTxTitle;
    	private TextView mTxTitle1;
    	private TextView mTxNumber;
    	private TextView mSelAllBtn;
    	private RelativeLayout mTitleBar;
    	private LinearLayout mIconGroup;
    	/**
    	 * Kept on the view, so it travels with the recycled view rather than with a particular
    	 * title row.
    	 */
    	private boolean mIsAllSelect = false;
    	
		/**
		 * Any cell being unchecked resets this row's label back to select-all.
		 */
		private CheckCallback mCheckCallback = new CheckCallback() {
			@Override
			public void checked(boolean checked) {
				if (!checked) {
					mSelAllBtn.setText("选择全部");
					mIsAllSelect = false;
				}
			}
		};
		
		/**
		 * Flips the label. The first pass finds this title row, scans the icon rows that follow up
		 * to the next title, and sets checked if any image there is unselected. The second pass
		 * writes that value to the whole group. For example, with 2 of 3 selected, all 3 become
		 * selected; with all 3 selected, all are cleared. Each image goes through pre-choose, and
		 * onSelected is called unless pre-choose vetoes it.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				mIsAllSelect = ! mIsAllSelect;
				mSelAllBtn.setText(mIsAllSelect ? "取消选择" : "选择全部");
				
				int size = mListItemInfos.size();
				boolean checked = false;
				for (int i = 0; i < size; i++) {
					ListItemInfo info = mListItemInfos.get(i);
					if (info != mItemInfo) continue;
					for (int j = i + 1; j < size; j++) {
						info = mListItemInfos.get(j);
						if (info.type == ListItemInfo.TYPE_TITLE) break;
						// Stops at the next row once an unselected image is found; the current row
						// is still finished.
						if (checked) break;
						int s = info.thumbs.size();
						for (int k = 0; k < s; k++) {
							if (!info.thumbs.get(k).img.selected) {
								checked = true;
							}
						}
					}
					break;
				}
				
				for (int i = 0; i < size; i++) {
					ListItemInfo info = mListItemInfos.get(i);
					if (info != mItemInfo) continue;
					for (int j = i + 1; j < size; j++) {
						info = mListItemInfos.get(j);
						if (info.type == ListItemInfo.TYPE_TITLE) break;
						int s = info.thumbs.size();
						for (int k = 0; k < s; k++) {
							ThumbInfo ti = info.thumbs.get(k);
							ti.img.selected = checked;
							boolean preChoose = false;
							if (mOnPreChooseImageListener != null)
								preChoose = mOnPreChooseImageListener.onPreChoose(new ImageStore.ImageInfo[] {ti.img});
							if (!preChoose && mOnImageSelectListener != null) {
								mOnImageSelectListener.onSelected(new ImageStore.ImageInfo[] {ti.img});
							}
						}
					}
					break;
				}
				
				// Visible cells are redrawn from the updated flags.
				mAdapter.notifyDataSetChanged();
			}
		};
		
		private boolean mIsLongClick = false;
		// 长按时, 选中图片(单选)
		private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnItemLongClickListener != null) {
					mOnItemLongClickListener.onLongClick(v);
				}
				for (int i = 0; i < mThumbItems.length; i++) {
					if (mThumbItems[i] == v) {
						mItemInfo.thumbs.get(i).img.selected = true;
						mThumbItems[i].setChecked(true);
						break;
					}
				}
				mIsLongClick = true;
				return false;
			}
		};
		
    	/**
    	 * Swallows the click that follows a long press. A true result from pre-choose cancels the
    	 * tap. Otherwise the image's selection is toggled, the check mark is updated, and the
    	 * listener is notified.
    	 */
    	private OnClickListener mOnItemClickListener = new OnClickListener() {
			public void onClick(View v) {
				if (mIsLongClick) {
					mIsLongClick = false;
					return;
				}
				
				if (mItemInfo == null) return;
				
				for (int i = 0; i < mThumbItems.length; i++) {
					if (mThumbItems[i] == v) {
						// 判断是否是合法的文件
						ThumbInfo ti = mItemInfo.thumbs.get(i);
						boolean preChoose = true;
						if (mOnPreChooseImageListener != null) {
							preChoose = !mOnPreChooseImageListener.onPreChoose(new ImageStore.ImageInfo[] {ti.img});
						}
						if (!preChoose) return;
						
						ti.img.selected = !ti.img.selected;
						mThumbItems[i].setChecked(ti.img.selected);
						if (mOnImageSelectListener != null) {
							mOnImageSelectListener.onSelected(new ImageStore.ImageInfo[] {ti.img});
						}
						return;
					}
				}
			}
		};
		
		public ListItem(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        initialize(context);
	  	}
		
	    public ListItem(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initialize(context);
	    }
	    
	    public ListItem(Context context) {
	        super(context);
	        initialize(context);
	    }
		
	    /**
	     * Builds both the icon group and the title bar once; setItemInfo hides one of them per
	     * binding. The title gets id 1 so that title2 can sit RIGHT_OF it. The count and the
	     * select-all button share the right edge, and showSelAllBtn keeps only one of them
	     * visible.
	     */
	    public void initialize(Context context) {
	    	LayoutParams lp = null;

	    	lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	lp.addRule(CENTER_HORIZONTAL);
	    	lp.topMargin = UiUtils.getRealPixel(mItemSpace);
	    	lp.bottomMargin = UiUtils.getRealPixel(mItemSpace);

			mIconGroup = new LinearLayout(context);
			this.addView(mIconGroup, lp);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	lp.topMargin = UiUtils.getRealPixel2(40);
	    	lp.bottomMargin = UiUtils.getRealPixel2(20);
			mTitleBar = new RelativeLayout(context);
			this.addView(mTitleBar, lp);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
	    	lp.bottomMargin = UiUtils.getRealPixel2(20);
	    	lp.leftMargin = UiUtils.getRealPixel2(20);
			mTxTitle = new TextView(context);
			mTitleBar.addView(mTxTitle, lp);
			mTxTitle.setTextSize(22);
			mTxTitle.setTextColor(0xFF888888);
			mTxTitle.setId(1);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.RIGHT_OF,1);
	    	lp.leftMargin = UiUtils.getRealPixel2(5);
	    	lp.bottomMargin = UiUtils.getRealPixel2(10);
			mTxTitle1 = new TextView(context);
			mTitleBar.addView(mTxTitle1, lp);
			mTxTitle1.setTextSize(16);
			mTxTitle1.setTextColor(0xFF888888);

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	lp.rightMargin = UiUtils.getRealPixel(5);
	    	lp.bottomMargin = UiUtils.getRealPixel(10);
			mTxNumber = new TextView(context);
			mTitleBar.addView(mTxNumber, lp);
			mTxNumber.setTextSize(14);
			mTxNumber.setTextColor(0xFF797980);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mSelAllBtn = new TextView(context);
			mSelAllBtn.setText("选择全部");
			mTitleBar.addView(mSelAllBtn, lp);
			mSelAllBtn.setOnClickListener(mOnClickListener);
			
			addThumbItems(context);
	    }
	    
	    /**
	     * Creates mColNumber square cells with equal weight; the first cell gets half a gap as its
	     * left margin. All cells share this row's click, long-click and check handlers.
	     */
	    private void addThumbItems(Context context) {
			LinearLayout.LayoutParams lp = null;
			
			mThumbItems = new ThumbItem[mColNumber];
			for (int i = 0; i < mThumbItems.length; i++) {
				lp = new LinearLayout.LayoutParams(mItemSize, mItemSize);
				lp.weight = 1;
				if (i != 0) {
					lp.leftMargin = UiUtils.getRealPixel(mItemSpace);
				} else {
					lp.leftMargin = mItemSpace / 2;
				}
				ThumbItem item = new ThumbItem(context);
				mIconGroup.addView(item, lp);
				item.setOnClickListener(mOnItemClickListener);
				item.setOnLongClickListener(mOnLongClickListener);
				item.setCheckCallback(mCheckCallback);
				mThumbItems[i] = item;
			}
	    }
	    
	    public ListItemInfo getItemInfo() {
	    	return mItemInfo;
	    }
	    
	    public void showSelAllBtn(boolean show) {
	    	mSelAllBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	    	mTxNumber.setVisibility(show ? View.GONE : View.VISIBLE);
	    }
	    
	    /**
	     * Rebuilds the cells when the column count has changed since this view was created. For
	     * icon rows, each used slot gets its cached bitmap, or null while getItemBitmap queues a
	     * load, plus its check state, video overlay and data. Unused slots become INVISIBLE rather
	     * than GONE, so the remaining cells keep their widths.
	     */
	    public void setItemInfo(ListItemInfo info) {
	    	if (mIsAllSelect) {
				mSelAllBtn.setText("取消选择");
			} else {
				mSelAllBtn.setText("选择全部");
			}

	    	if (mThumbItems.length != mColNumber) {
	    		this.mIconGroup.removeAllViews();
	    		addThumbItems(getContext());
	    	}
	    	
	    	this.mItemInfo = info;
	    	if (info.type == ListItemInfo.TYPE_ICON) {
	    		mTitleBar.setVisibility(View.GONE);
	    		mIconGroup.setVisibility(View.VISIBLE);

	    		for (int i = 0; i < mThumbItems.length; i++) {
		    		ThumbItem item = mThumbItems[i];
		    		if (i < info.thumbs.size()) {
		    			ThumbInfo ti = info.thumbs.get(i);
		    			item.setImageBitmap(getItemBitmap(item, ti));
		    			item.setChecked(ti.img.selected);
		    			item.showVideoIcon(ti.img.isVideo);
		    			item.setVisibility(View.VISIBLE);
		    			item.setData(ti);
		    		} else {
		    			item.setVisibility(View.INVISIBLE);
		    		}
	    		}
	    	} else if (info.type == ListItemInfo.TYPE_TITLE) {
	    		mTitleBar.setVisibility(View.VISIBLE);
	    		mIconGroup.setVisibility(View.GONE);
	    		mTxTitle.setText(info.title);
	    		mTxNumber.setText(info.number + "张");
	    	    if (info.title2 != null) {
	    	    	mTxTitle1.setText(info.title2);
	    	    }
	    	}
	    }
	    
	    public void hideLine() {
	    }
	    
	    /**
	     * Returns null for positions outside the cell array.
	     */
	    public ThumbItem getThumbItem(int pos) {
	    	if (pos < 0 || pos >= mThumbItems.length) {
	    		return null;
	    	}
	    	
	    	return mThumbItems[pos];
	    }
	    
    }
    
    /**
     * Lets a cell report each change of its checked state to the row that owns it.
     */
    public interface CheckCallback {
    	public void checked(boolean isChecked);
    }
    /**
     * A square cell: a center-cropped image, a centered video overlay, an enlarge button at the
     * bottom right, and a check mark at the top right that is shown only when selected.
     */
    private class ThumbItem extends RelativeLayout {
		private ImageView mImage;
		private ImageView mVideoIcon;
		private ImageView mShowScaleBtn;
		private ImageView mIvSelected;
		private ThumbInfo mItemInfo;
		
		private CheckCallback mCheckCallback;
		
		/**
		 * Opens the browser on every listed image. The start position is the first entry whose
		 * image field equals this cell's; it stays 0 when there is no match, e.g. for a deleted
		 * image. The fragment is opened through PhotoUtils' helper before the images are passed
		 * in.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemInfo == null) return;
				
				ImageStore.ImageInfo src = mItemInfo.img;
				if (null == src) return;
				
				ArrayList<ImageStore.ImageInfo> images = getImages();
				int curPos = 0;
				for (int i = 0; i < images.size(); i++) {
					ImageStore.ImageInfo info = images.get(i);
					if (info.image.equals(src.image)) {
						curPos = i;
						break;
					}
				}
				ImageBrowserFragment fragment = new ImageBrowserFragment();
				PhotoUtils.getHelper().openFragment(fragment);
				fragment.showImages(images.toArray(new ImageStore.ImageInfo[images.size()]), curPos);
			}
		};
		public ThumbItem(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        initialize(context);
	  	}
		public ThumbItem(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initialize(context);
	    }
	    public ThumbItem(Context context) {
	        super(context);
	        initialize(context);
	    }
	    @SuppressWarnings("deprecation")
		public void initialize(Context context) {
			this.setBackgroundColor(0xFFE7E7E7);
			LayoutParams lp = null;

	    	lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mImage = new ImageView(context);
			mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			this.addView(mImage, lp);
			mImage.setId(1);

	    	lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		    mVideoIcon = new ImageView(context);
		    mVideoIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    this.addView(mVideoIcon, lp);
		    mVideoIcon.setId(3);
	    	
	        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        lp.bottomMargin = UiUtils.getRealPixel2(5);
	        lp.rightMargin = UiUtils.getRealPixel2(5);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
	        mShowScaleBtn = new ImageView(context);
	        mShowScaleBtn.setImageResource(R.drawable.icon_enlarge);
	        this.addView(mShowScaleBtn, lp);
	        mShowScaleBtn.setOnClickListener(mOnClickListener);	        
	        
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = UiUtils.getRealPixel2(5);
            lp.rightMargin = UiUtils.getRealPixel2(5);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
            mIvSelected = new ImageView(context);
            this.addView(mIvSelected,lp);
            mIvSelected.setImageResource(R.drawable.ico_choose_sel);
            mIvSelected.setClickable(false);
            mIvSelected.setId(2);

			
		}
		
		public void setData(ThumbInfo info) {
			mItemInfo = info;
		}
		
		public void showVideoIcon(boolean show) {
			if (show) {
				mVideoIcon.setImageBitmap(mBmpVIcon);
			} else {
				mVideoIcon.setImageBitmap(null);
			}
		}
		
		public void setImageBitmap(Bitmap bmp) {
			mImage.setImageBitmap(bmp);
		}
		
		/**
		 * Besides the check mark, it notifies the row's callback, so unchecking any cell resets
		 * that row's select-all label.
		 */
		public void setChecked(boolean checked) {
			mIvSelected.setVisibility(checked ? View.VISIBLE : View.GONE);
			if( mCheckCallback != null ){
				mCheckCallback.checked(checked);
			}
		}
		
		public void setCheckCallback(CheckCallback callback){
			mCheckCallback = callback;
		}
		
    }    
    
	/**
	 * One list entry per ListItemInfo; item lookup and ids are not used and return null and 0.
	 * getView reuses convertView and applies the current mode before binding the row.
	 */
	class ImageAdapter extends BaseAdapter {
		public ImageAdapter() {
		}

		public int getCount() {
			return mListItemInfos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem item = null;
			if (convertView == null) {
				item = new ListItem(getContext());
				convertView = item;
			}
			item = (ListItem)convertView;
			item.showSelAllBtn(mMode == MODE_CHOOSE);
			item.setItemInfo(mListItemInfos.get(position));
			if (position == 0) item.hideLine();
			return convertView;
		}
	}

	/**
	 * loaded turns true as soon as a loader claims the entry, before decoding; bmp is filled after
	 * decoding.
	 */
	private class CacheImage {
		public ThumbInfo thumbInfo;
		public Bitmap bmp = null;
		public boolean loaded = false;
	}
	
	/**
	 * Used by onSizeChanged to detect width changes after the first layout.
	 */
	private int mLastWidth = 0;
	private boolean mIsFirstSizeChanged = true;
	/**
	 * A first-in-first-out list capped at mCacheSize. Its structure is read and changed only while
	 * synchronized on the list itself.
	 */
	private ArrayList<CacheImage> mCacheImages = new ArrayList<CacheImage>();
	/**
	 * Created with the constructing thread's looper, so posted bitmap and dialog updates run on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Ensures at most one thumbnail loader thread: startLoader sets it, and the thread clears it
	 * on exit.
	 */
	private boolean mStarted = false;
	/**
	 * Round-robin cursor into mCacheImages; the loader advances it before each pick.
	 */
	private int mCounter = 0;
	/**
	 * The main loader sets this when the image it just claimed had no bytes. getItemBitmap then
	 * starts the fast loader for new entries whose bytes are present.
	 */
	private boolean mNeedFastLoad = false;
	/**
	 * Loops until every entry is loaded or the page exits. Under the lock it checks for any
	 * unloaded entry, advances mCounter modulo the size and takes that entry; decoding happens
	 * outside the lock. For example, with 5 entries and mCounter at 2, it looks at 3, 4, 0 and so
	 * on.
	 */
	private Runnable mLoadThumbRunnable = new Runnable() {
		public void run() {
			mIdle = false;
			for (;;) {
				CacheImage ci;
				synchronized(mCacheImages) {
					boolean finished = true;
					for(int i = 0, len = mCacheImages.size(); i < len; i++) {
						ci = mCacheImages.get(i);
						if (!ci.loaded) {
							finished = false;
							break;
						}
					}
					if (finished) break;
					// The modulo is safe because an empty list leaves finished true, so the loop
					// breaks before reaching this line.
					mCounter = (mCounter + 1) % mCacheImages.size();
					ci = mCacheImages.get(mCounter);
				}
				
				if (!ci.loaded) {
					// Claiming before decoding keeps the fast loader from decoding the same entry.
					ci.loaded = true;
					final ThumbInfo thumbInfo = ci.thumbInfo;
					if (thumbInfo.img.bytes == null) {
						mNeedFastLoad = true; // 此标识用来控制快速加载线程的激活
					} else {
						mNeedFastLoad = false;
					}
					final Bitmap bmp = ImageStore.getThumbnail(getContext(), thumbInfo.img);
					ci.bmp = bmp;
					// The bitmap is applied on the handler's thread, and only to a cell that still
					// shows this ThumbInfo.
					mHandler.post(new Runnable() {
						public void run() {
							if (mExited) return;
							updateItemBitmap(thumbInfo, bmp);
						}
					});
					
					try {
						Thread.sleep(1);
					} catch (InterruptedException ex) {
					}
				}
				
				if (mExited) break;
			}
			
			// Cleared before idleProcess, which would otherwise refuse to start cache warming.
			mStarted = false;
			
			idleProcess();
		}
	};
	
	private boolean mFastLoadStarted = false;
	/**
	 * Repeatedly takes the first unloaded entry whose image already has bytes, so those images are
	 * decoded ahead of the round-robin loader. It exits when no such entry remains.
	 */
	private Runnable mFastLoadRunnable = new Runnable() {
		public void run() {
			mIdle = false;
			CacheImage ci = null;
			outer:
			for (;;) {
				synchronized (mCacheImages) {
					// 查找第一张未加载且已有数据的图片
					boolean found = false;
					for(int i = 0, len = mCacheImages.size(); i < len; i++) {
						ci = mCacheImages.get(i);
						if (!ci.loaded && ci.thumbInfo.img.bytes != null) {
							found = true;
							break;
						}
					}
					if (!found) break outer;
				}
				if (ci == null) break outer;
				
				if (!ci.loaded) {
					ci.loaded = true;
					final ThumbInfo thumbInfo = ci.thumbInfo;
					final Bitmap bmp = ImageStore.getThumbnail(getContext(), thumbInfo.img);
					ci.bmp = bmp;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mExited) return;
							updateItemBitmap(thumbInfo, bmp);
						}
					});
					
					try {
						Thread.sleep(1);
					} catch (InterruptedException ex) {
					}
				}
				
				if (mExited) break outer;
			}
			
			mFastLoadStarted = false;
			
			idleProcess();			
		}
	};
	
	/**
	 * Cleared by scrolling and by each loader thread; the warming thread checks it and stops when
	 * it is false.
	 */
	private boolean mIdle = false;
	private int mLastVisiblePosition = 0;
	/**
	 * Once set, startCacheProc never starts warming again.
	 */
	private boolean mCachedAll = false;
	private boolean mCacheStarted = false;
	/**
	 * Starts at the last visible row and wraps through every row once, calling makeCacheBitmap for
	 * images that have no bytes. For example, with 10 rows starting at 7 it visits 7, 8, 9, 0
	 * through 6. It stops early on exit or when scrolling clears mIdle; only a full pass sets
	 * mCachedAll.
	 */
	private Runnable mLoadCacheRunnable = new Runnable() {
		public void run() {
			int count = 0;
			int pos = mLastVisiblePosition;
			// 从最后可见项开始循环遍历所有项, 为尚无缓存的图片生成缓存
			for (;;) {
				if (pos >= 0 && pos < mListItemInfos.size()) {
					ListItemInfo itemInfo = mListItemInfos.get(pos);
					for (int i = 0; i < itemInfo.thumbs.size(); i++) {
						ThumbInfo ti = itemInfo.thumbs.get(i);
						if (ti.img.bytes == null) {
							ImageStore.makeCacheBitmap(getContext(), ti.img);
						}
						if (mExited || !mIdle) break;
					}
				}
				count++;
				if (count >= mListItemInfos.size()) {
					mCachedAll = true;
					break;
				}
				pos ++;
				pos = pos % mListItemInfos.size();
				if (mExited || !mIdle) break;
				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {  }
			}
			mCacheStarted = false;
		}
	};
	
	/**
	 * Returns the bitmap of a loaded entry for this exact ThumbInfo. Otherwise it appends a new
	 * entry, evicting the oldest when the list is full, starts the loader and returns null; the
	 * bitmap arrives later through updateItemBitmap.
	 */
	private Bitmap getItemBitmap(ThumbItem item, ThumbInfo thumbInfo) {
    	synchronized (mCacheImages) {
			for(int i = 0, len = mCacheImages.size(); i < len; i++) {
				CacheImage ci = mCacheImages.get(i);
				if (ci.thumbInfo == thumbInfo && ci.loaded) {
					return ci.bmp;
				}
			}
			
			if (mCacheImages.size() >= mCacheSize) {
				mCacheImages.get(0).bmp = null;
				mCacheImages.remove(0);
			}
			// Points the round-robin at the newest entries: for example, with 29 entries and 20
			// visible cells, mCounter becomes 9, so after this entry is added the loader looks at
			// index 10 next.
			mCounter = mCacheImages.size() - getItemCount();
			if (mCounter < 0) mCounter = 0;
			CacheImage ci2 = new CacheImage();
			ci2.thumbInfo = thumbInfo;
			mCacheImages.add(ci2);
			startLoader();
			if (thumbInfo.img.bytes != null && mNeedFastLoad) {
				startFastLoader();
			}
    	}
    	
    	return null;
	}
	
	/**
	 * Estimates the visible cell count as visible rows times columns; title rows count too. For
	 * example, rows 3 to 8 with 4 columns give 24. It falls back to 15 when no rows are visible.
	 */
	private int getItemCount() {
		int firstVisiblePos, lastPos, num;
    	
		firstVisiblePos = mListView.getFirstVisiblePosition();
		lastPos = mListView.getLastVisiblePosition();
		num = Math.abs(lastPos - firstVisiblePos + 1);
		if (num > 0) {
			num = num * mColNumber;
		} else {
			num = 15;
		}

		return num;
	}
	
	private void startLoader() {
		if (mStarted) return;
		new Thread(mLoadThumbRunnable).start();
		mStarted = true;
	}
	
	/**
	 * Finds the visible row holding this ThumbInfo by identity. If that row has scrolled away,
	 * nothing changes here, and the bitmap stays in the cache for the next bind.
	 */
	private void updateItemBitmap(ThumbInfo thumbInfo, Bitmap bmp) {
		int count = mListView.getChildCount();
		for (int a = 0; a < count; a++) {
			ListItem child = (ListItem) mListView.getChildAt(a);
			ListItemInfo itemInfo = child.getItemInfo();
			if (itemInfo == null) continue;
			
			int pos = -1;
			for (int i = 0; i < itemInfo.thumbs.size(); i++) {
				ThumbInfo ti = itemInfo.thumbs.get(i);
				if (ti != thumbInfo) continue;
				pos = i;
				break;
			}
			if (pos == -1) continue;
			
			ThumbItem item = child.getThumbItem(pos);
			if (item != null) {
				item.setImageBitmap(bmp);
			}
			break;
		}		
	}

	private void startFastLoader() {
		if (mFastLoadStarted) return;
		new Thread(mFastLoadRunnable).start();
		mFastLoadStarted = true;
	}
	
	/**
	 * Warming starts only when neither loader is running, the page is active and the list is not
	 * scrolling. The last visible row becomes the starting point.
	 */
	private void idleProcess() {
		if (mStarted || mFastLoadStarted || mExited || mIsScrolling) return;
		mIdle = true;
		this.mLastVisiblePosition = mListView.getLastVisiblePosition();
		startCacheProc();
	}
	
	/**
	 * Starts at most one warming thread and none at all after a full pass.
	 */
	private void startCacheProc() {
		if (mCacheStarted) return;
		if (mCachedAll) return;
		new Thread(mLoadCacheRunnable).start();
		mCacheStarted = true;
	}
}
