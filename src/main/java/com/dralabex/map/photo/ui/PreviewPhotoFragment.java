/*
 * Shows a swipeable, zoomable gallery of photos and, in preview mode, lets the user pick up to
 * nine images in total and send them back to the host. Photo data arrives through one of three
 * constructors: a single URL, staged m* fields, or a JSON string kept in the arguments. initDate
 * turns these into photosPluginInfo, the one model the pager adapter, counter, description and
 * checkbox all read. Picks live in imgLists, are checked against the current page's URL, and are
 * reported through OnEventListener before PhotoUtils closes the fragment. Images load with Glide
 * from an embedded base64 JPEG, from HTTP with extra headers, or from any other string as given.
 */
package com.dralabex.map.photo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.photo.R;
import com.dralabex.map.photo.bean.PhotosPluginInfo;
import com.dralabex.map.photo.widget.PhotoViewPager;
import com.dralabex.module.common.activity.BaseFragment;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.system.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPhotoFragment extends BaseFragment {
    /**
     * The system uses this constructor when it recreates the fragment, so the photos and mode then
     * come only from the saved instance state read in onCreate.
     */
    public PreviewPhotoFragment() {
    }

    public static final String KEY_PHOTOS = "zzc.extras.photosPluginInfo";
    public static final String KEY_FROME_IMAGEVIEW_PLUGIN = "zzc.extras.imageview";
    public static final String KEY_PREVIEW_PHOTO = "zzc.extras.ispreview";
    public static final String KEY_CHOOSE_IMG_NUM = "zzc.extras.hasChooseNum";
    public static final String KEY_PREVIEW_PHOTO_LIST = "zzc.extras.ispreview.strings";
    /**
     * Used as the arguments key under which the plugin constructor stores its JSON string for
     * initDate to parse.
     */
    public static final String KEY_PRESHARE_PHOTO = "com.zentaFen.activity.mbrowser.PhotosBrowserPluginActivity";

    private PhotosViewPagerAdapter photosViewPagerAdapter;
    PhotoViewPager pbrowserVp;
    TextView num;
    TextView description;
    TextView preview;
    RelativeLayout previewLayout;
    RelativeLayout bottomLayout;
    TextView submitBtn;
    CheckBox isCheck;
    ImageView back;

    private int currentPosition;
    private ArrayList<String> imgLists;
    private boolean isPreview = false;
    private int hasChooseNum = 0;
    private OnEventListener mOnEventListener;

    /**
     * Working model read by the adapter and by every selection method; null until a constructor or
     * initDate fills it.
     */
    private PhotosPluginInfo photosPluginInfo;
    private boolean mIsFromPluging;
    private boolean mIsPreview;
    private int mHasChooseNum;
    private ArrayList<String> mImgList;
    private PhotosPluginInfo mPhotosPluginInfo;

    /**
     * Fills photosPluginInfo directly with one photo at index "1", so initDate returns at once,
     * isPreview stays false and imgLists stays null, which turns off all selection handling.
     */
    private PreviewPhotoFragment(String headPhotoUrl) {
        photosPluginInfo = new PhotosPluginInfo();
        List<PhotosPluginInfo.PhotosEntity> ps = new ArrayList<PhotosPluginInfo.PhotosEntity>();
        PhotosPluginInfo.PhotosEntity photosEntity = new PhotosPluginInfo.PhotosEntity();
        photosEntity.setUrl(headPhotoUrl);
        photosEntity.setDescription("");
        ps.add(photosEntity);
        photosPluginInfo.setTitile("");
        photosPluginInfo.setPhotos(ps);
        photosPluginInfo.setShowIndex("1");
    }

    /**
     * Only stages the values; initDate copies them at view creation. The list is shared, not
     * copied, so picks made here also change the caller's list.
     */
    public PreviewPhotoFragment(boolean isPreview, int hasChooseNum, PhotosPluginInfo photosPluginInfo, ArrayList<String> imgLists) {
        mIsPreview = isPreview;
        mHasChooseNum = hasChooseNum;
        mPhotosPluginInfo = photosPluginInfo;
        mImgList = imgLists;
    }

    /**
     * The JSON is parsed later by initDate, and only when mIsFromPluging is true; that flag is not
     * saved, so a recreated fragment rebuilds from saved state instead.
     */
    public PreviewPhotoFragment(boolean isPluging, String jsonString) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PRESHARE_PHOTO,jsonString);
        setArguments(bundle);
        mIsFromPluging = isPluging;
    }

    public static PreviewPhotoFragment showWithImageUrl(String headPhotoUrl) {
        return new PreviewPhotoFragment(headPhotoUrl);
    }

    /**
     * A fragment that the system recreates with the no-argument constructor gets its photos,
     * mode and picks back from here through the m* fields, which initDate copies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotosPluginInfo = (PhotosPluginInfo) savedInstanceState.getSerializable(KEY_PHOTOS);
            mIsPreview = savedInstanceState.getBoolean(KEY_PREVIEW_PHOTO);
            mHasChooseNum = savedInstanceState.getInt(KEY_CHOOSE_IMG_NUM);
            mImgList = savedInstanceState.getStringArrayList(KEY_PREVIEW_PHOTO_LIST);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the working fields, not the m* ones, so a recreated fragment gets the parsed
        // photos and the picks as they stood, including changes made on this screen.
        outState.putSerializable(KEY_PHOTOS, photosPluginInfo);
        outState.putBoolean(KEY_PREVIEW_PHOTO, isPreview);
        outState.putInt(KEY_CHOOSE_IMG_NUM, hasChooseNum);
        outState.putStringArrayList(KEY_PREVIEW_PHOTO_LIST, imgLists);
    }

    /**
     * All four clickable views share one handler, which tells them apart by view id.
     */
    private void initViews(View view) {
        pbrowserVp = view.findViewById(R.id.pbrowser_vp);
        num = view.findViewById(R.id.num);
        description = view.findViewById(R.id.rating_label);
        preview = view.findViewById(R.id.preview);
        previewLayout = view.findViewById(R.id.preview_layout);
        bottomLayout = view.findViewById(R.id.preview_bottom);
        submitBtn = view.findViewById(R.id.submit_btn);
        isCheck = view.findViewById(R.id.isCheck);
        back = view.findViewById(R.id.back);
        submitBtn.setOnClickListener(this::butterKnifeOnClick);
        back.setOnClickListener(this::butterKnifeOnClick);
        isCheck.setOnClickListener(this::butterKnifeOnClick);
        preview.setOnClickListener(this::butterKnifeOnClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_photos_browser_plugin,null);
        initViews(view);
        // Must run before the adapter is built, since getCount reads photosPluginInfo.
        initDate();
        pbrowserVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, moving to position 2 of 5 photos shows "3/5".
                String numStr = (position + 1) + "/" + photosViewPagerAdapter.getCount();
                num.setText(numStr);
                description.setText(photosViewPagerAdapter.getPageTitle(position));
                currentPosition = position;
                // Keeps the checkbox in step with whether the newly shown photo is among the
                // picks.
                currentSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        photosViewPagerAdapter = new PhotosViewPagerAdapter(getActivity());
        pbrowserVp.setAdapter(photosViewPagerAdapter);
        int count = photosViewPagerAdapter.getCount();
        // With one photo or none, the counter keeps whatever text the layout inflated with.
        if (count > 1) {
            String numStr = 1 + "/" + count;
            num.setText(numStr);
        }
        // showIndex is 1-based
        currentPosition = Integer.parseInt(photosPluginInfo.getShowIndex()) - 1;
        if (count > 0) {
            description.setText(photosViewPagerAdapter.getPageTitle(0));
        }
        // For example, a showIndex of "3" opens on item 2. A non-numeric showIndex makes parseInt
        // above throw NumberFormatException.
        pbrowserVp.setCurrentItem(currentPosition);
        // Keeps two pages on each side of the current one instantiated, so their images are not
        // loaded again on short swipes.
        pbrowserVp.setOffscreenPageLimit(2);
        // Restores the checkbox and send label when the fragment opens with picks already made.
        if (null != imgLists && imgLists.size() > 0) {
            currentSelect(currentPosition);
            submitStatus();
        }
        // Preview mode shows the selection controls and the send button and hides the counter and
        // description; other modes do the opposite.
        if (isPreview) {
            previewLayout.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            num.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.GONE);
            submitBtn.setVisibility(View.GONE);
            num.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Handles clicks for submit, back, the checkbox and the preview button.
     */
    public void butterKnifeOnClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_btn) {
            // Outside preview mode imgLists is null, so the submit button does nothing.
            if (null != imgLists) {
                String[] images;
                if (imgLists.size() > 0) {
                    images = imgLists.toArray(new String[imgLists.size()]);
                } else {
                    // With no picks, the photo on screen is sent alone; at currentPosition 1 that
                    // is the second photo's URL.
                    images = new String[]{photosPluginInfo.getPhotos().get(currentPosition).getUrl()};
                }

                Intent intent = new Intent();
                intent.putExtra("imageList", images);
                // setOnEventListener must have been called before submit, or before back while
                // picks exist.
                mOnEventListener.onSubmit(intent);
                PhotoUtils.getHelper().closeFragment(this);
            }
        } else if (id == R.id.back) {
            // Picks are reported only when there are some, but the fragment closes in every case.
            if (null != imgLists && imgLists.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(PhotoUtils.KEY_BACK_IMG, imgLists);
                mOnEventListener.onBackPress(intent);
            }
            PhotoUtils.getHelper().closeFragment(this);
        } else if (id == R.id.isCheck) {
            imgsChange(currentPosition);
        } else if (id == R.id.preview) {
            // The preview button has no action here.
        }
    }

    /**
     * Only updates the view; it never changes imgLists.
     */
    private void currentSelect(int currentPosition) {
        if (null != imgLists) {
            String url = photosPluginInfo.getPhotos().get(currentPosition).getUrl();
            if (imgLists.contains(url)) {
                isCheck.setChecked(true);
            } else {
                isCheck.setChecked(false);
            }
            submitStatus();
        }
    }

    /**
     * Adds or removes the current page's URL. Each setChecked call forces the checkbox to match
     * the list, because the click has already flipped it.
     */
    private void imgsChange(int currentPosition) {
        if (null != imgLists) {
            String url = photosPluginInfo.getPhotos().get(currentPosition).getUrl();
            if (imgLists.contains(url)) {
                isCheck.setChecked(false);
                imgLists.remove(url);
            } else {
                // The cap counts earlier picks too: with hasChooseNum 6 and 3 picks here, 9 >= 9
                // refuses; with 2 picks, 8 passes and the URL becomes the third pick.
                if (imgLists.size() + hasChooseNum >= 9) {
                    isCheck.setChecked(false);
                    ToastUtil.show(getActivity(), R.string.limit_nine, Toast.LENGTH_SHORT);
                } else {
                    isCheck.setChecked(true);
                    imgLists.add(url);
                }
            }
            submitStatus();
        }
    }

    /**
     * Callers reach this only when imgLists is non-null.
     */
    private void submitStatus() {
        if (imgLists.size() > 0) {
            submitBtn.setEnabled(true);
            // With hasChooseNum 4 and 2 picks, the count text is "2/5", the slots left being 9
            // minus earlier picks.
            submitBtn.setText(String.format(getString(R.string.send_with_num), imgLists.size() + "/" + (9 - hasChooseNum)));
        } else {
            // The enabled state is left unchanged when the list empties.
            submitBtn.setText(R.string.send);
        }
    }


    private void initDate() {
        // The single-URL constructor has already built the model, and nothing in its fields needs
        // copying.
        if (null != photosPluginInfo) {
            return;
        }
        if (mIsFromPluging) {
            photosPluginInfo = new PhotosPluginInfo();
            Bundle bundle = getArguments();
            String jsonString = bundle.getString(KEY_PRESHARE_PHOTO);

            try {
                if (!TextUtils.isEmpty(jsonString)) {
                    String titleStr = null;
                    String showIndexStr = null;
                    JSONArray photosMaps = null;
                    ArrayList<PhotosPluginInfo.PhotosEntity> photos = null;
                    // Expected shape is [title, [{"url", "description"}, ...], showIndex]; a
                    // missing key or index throws JSONException, which is logged and leaves an
                    // empty photo list.
                    final JSONArray array = new JSONArray(jsonString);
                    titleStr = array.getString(0);
                    showIndexStr = array.getString(2);
                    photosMaps = array.getJSONArray(1);
                    photos = new ArrayList<PhotosPluginInfo.PhotosEntity>();
                    for (int kk = 0; kk < photosMaps.length(); kk++) {
                        PhotosPluginInfo.PhotosEntity photosEntity = new PhotosPluginInfo.PhotosEntity();
                        JSONObject mapTemp = photosMaps.getJSONObject(kk);
                        photosEntity.setUrl(mapTemp.getString("url"));
                        photosEntity.setDescription(mapTemp.getString("description"));
                        photos.add(photosEntity);
                    }
                    photosPluginInfo.setTitile(titleStr);
                    photosPluginInfo.setPhotos(photos);
                    photosPluginInfo.setShowIndex(showIndexStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any case that leaves either field null, whether an empty string or a parse failure,
            // ends with an empty list shown from index "1".
            if (photosPluginInfo.getPhotos() == null || photosPluginInfo.getShowIndex() == null) {
                photosPluginInfo.setPhotos(new ArrayList<PhotosPluginInfo.PhotosEntity>());
                photosPluginInfo.setShowIndex("1");
            }
        } else {
            // The assignment both copies the staged mode into isPreview and picks the branch; only
            // preview mode takes picks and the earlier count, so in other modes imgLists stays
            // null.
            if (isPreview = mIsPreview) {
                imgLists = mImgList;
                photosPluginInfo = mPhotosPluginInfo;
                hasChooseNum = mHasChooseNum;
            } else {
                photosPluginInfo = mPhotosPluginInfo;
            }
        }
    }

    /**
     * Builds one page per photo from photosPluginInfo; each page's view is also its key object.
     */
    class PhotosViewPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotosViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return photosPluginInfo.getPhotos().size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.photos_browser_item, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            // In preview mode a tap hides or shows both control bars, and INVISIBLE keeps their
            // space in the layout; in other modes a tap closes the fragment.
            photoView.setOnViewTapListener((view1, x, y) -> {
                if (isPreview) {
                    if (previewLayout.getVisibility() == View.VISIBLE) {
                        previewLayout.setVisibility(View.INVISIBLE);
                    } else {
                        previewLayout.setVisibility(View.VISIBLE);
                    }
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.INVISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    PhotoUtils.getHelper().closeFragment(PreviewPhotoFragment.this);
                }
            });
            photoView.setOnLongClickListener(view12 -> {
                PhotoUtils.SaveImageToSysAlbum(context, photoView);
                // Returning false leaves the long press unconsumed.
                return false;
            });
            String url = photosPluginInfo.getPhotos().get(position).getUrl();
            // The prefix may sit anywhere in the string; it and everything before it are dropped,
            // and the rest is decoded as base64. Only this exact JPEG prefix is recognised, so
            // other data URIs reach the last branch.
            int index = url.indexOf("data:image/jpg;base64,");
            if (index != -1) {
                url = url.substring(index + "data:image/jpg;base64,".length(), url.length());
                byte[] b = Base64.decode(url.getBytes(), Base64.DEFAULT);
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(b);
                loadPhoto(drawableRequestBuilder, view);
            } else if (url.startsWith("http")) {
                // Network loads go through a GlideUrl so that the User-Agent header, and cookies
                // where they apply, are sent.
                LazyHeaders.Builder builder = new LazyHeaders.Builder().addHeader("User-Agent", UrlConstants.USER_AGENT);
                if (isCookieDomainUrl(url)) {
                    CookieSyncManager.createInstance(context).startSync();
                    // Cookies are read for the same domain that isCookieDomainUrl matches, and the
                    // header is added only when some exist.
                    String cookieStr = CookieManager.getInstance().getCookie(".photos.example");
                    if (!TextUtils.isEmpty(cookieStr)) {
                        builder.addHeader("cookie", cookieStr);
                    }
                }
                GlideUrl glideUrl = new GlideUrl(url, builder.build());
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(glideUrl);
                loadPhoto(drawableRequestBuilder, view);
            } else {
                // Any other string is passed to Glide as its model unchanged.
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(url);
                loadPhoto(drawableRequestBuilder, view);
            }
            container.addView(view);
            return view;
        }

        /**
         * Returns false for URLs with no host.
         */
        private boolean isCookieDomainUrl(String url) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            // Matches the domain itself or a subdomain of it; a host that only ends in the same
            // letters without the dot does not match.
            return host.equals("photos.example") || host.endsWith(".photos.example");
        }

        /**
         * Finds the photo view and spinner in the page view, so it must be given a view inflated
         * from the page layout.
         */
        private void loadPhoto(RequestBuilder<Drawable> drawableRequestBuilder, View view) {
            PhotoView photoView = view.findViewById(R.id.photoView);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
            drawableRequestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure itself; the spinner stays
                    // visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Hides the spinner, and returning false still lets Glide put the drawable
                    // into the photo view.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(photoView);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The description doubles as the page title shown under the image.
            return photosPluginInfo.getPhotos().get(position).getDescription();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view instantiateItem added, since the object is that view.
            container.removeView((View) object);
        }
    }

    /**
     * Set this before the user can submit or go back with picks; both paths call the listener
     * without a null check.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        this.mOnEventListener = onEventListener;
    }

    /**
     * onSubmit gets the chosen URLs as a string array under "imageList"; onBackPress gets the
     * picks under PhotoUtils.KEY_BACK_IMG.
     */
    public interface OnEventListener {
        void onSubmit(Intent result);

        void onBackPress(Intent result);
    }
}
