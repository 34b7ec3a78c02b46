/*
 * Wraps a caller's content view in a CoordinatorLayout under an AppBarLayout with a Toolbar and
 * bottom line, then manages how the bar and the status bar meet. getContentView must be called to
 * build the final root and fix fitSystemWindows. Later calls to setOverlay, setBackground*,
 * setTranslucent and transparentStatusBar all branch on that flag. In translucent mode the status
 * bar height lives as top padding on either the AppBarLayout or the Toolbar, and the background
 * setters move it between them. CustomToolBarHelper inflates a left/centre/right layout into the
 * Toolbar and keeps the centre title centred.
 */
package com.dralabex.account.login.utils;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.dralabex.account.R;
import com.dralabex.module.common.utils.SizeUtils;

/**
 * 动作栏辅助类
 *
 */
public class AppBarHelper {

    private Activity mActivity;
    private LayoutInflater mInflater;

    private CoordinatorLayout mRootView;
    private AppBarLayout mAppBarLayout;
    private View mBottomLineView;
    private Toolbar mToolBar;

    /**
     * Set only by getContentView and false until then; setOverlay and the background setters pick
     * their strategy from it, so they should run after getContentView.
     */
    private boolean fitSystemWindows;

    /**
     * 是否重叠
     */
    private boolean isOverlay;

    /**
     * 用户内容视图
     */
    private View mContentView;

    /**
     * Null until createDefaultCustomToolBar is called; setTranslucent checks for that before
     * fading the centre view.
     */
    private CustomToolBarHelper mCustomToolBarHelper;

    public AppBarHelper(Activity activity, int resource) {
        this(activity, resource, false);
    }

    public AppBarHelper(final Activity activity, View contentView) {
        this(activity, contentView, false);
    }

    public AppBarHelper(Activity activity, int resource, boolean isOverlay) {
        // Inflating with a null parent leaves the view without layout params; the
        // CoordinatorLayout supplies them when initContentView adds it.
        this(activity, LayoutInflater.from(activity).inflate(resource, null), isOverlay);
    }

    public AppBarHelper(Activity activity, View contentView, boolean isOverlay) {
        this.mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        this.isOverlay = isOverlay;
        mContentView = contentView;
        // The content view is already stored above because initContentView reads the field, not
        // its argument, when fixing the size.
        initContentView(contentView);
    }

    /**
     * 初始化用户容器
     *
     * @param contentView
     */
    private void initContentView(View contentView) {
        //根视图
        mRootView = (CoordinatorLayout) mInflater.inflate(R.layout.account_common_base, null);
        //添加用户内容视图
        mRootView.addView(contentView);

        // Must follow addView: a view inflated without a parent has no layout params until the
        // CoordinatorLayout generates defaults while adding it.
        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mContentView.setLayoutParams(params);

        //导航栏主视图
        View rootView = mInflater.inflate(R.layout.account_common_appbar, mRootView);

        //appbar布局
        mAppBarLayout = rootView.findViewById(R.id.common_appbar_layout);
        //appbar底线
        mBottomLineView = rootView.findViewById(R.id.common_appbar_bottom_line);
        //工具条
        mToolBar = rootView.findViewById(R.id.common_toolbar);


    }

    /**
     * 是否适应系统窗口，false时状态条透明，导航条顶部留出状态条高度
     *
     * @param fitSystemWindows
     * @return
     */
    public View getContentView(boolean fitSystemWindows) {
        this.fitSystemWindows = fitSystemWindows;

        // Both colours come from the same resource, so every branch below applies the same colour.
        // The isBlackColor and setStatusBarDarkIcon checks only decide which of the two variables
        // is passed.
        int statusColor = ContextCompat.getColor(Utils.getContext(), R.color.white);
        int actionBarColor = ContextCompat.getColor(Utils.getContext(), R.color.white);
        //默认导航条颜色
        mToolBar.setBackgroundColor(ContextCompat.getColor(Utils.getContext(), R.color.white));

        if (fitSystemWindows) {
            //设置状态条颜色
            if (!StatusBarUtils.isBlackColor(statusColor, 50)) {
                if (StatusBarUtils.setStatusBarDarkIcon(mActivity, true)) {
                    setStatusBarColor(mActivity, statusColor, 0);
                } else {
                    setStatusBarColor(mActivity, actionBarColor, 0);
                }
            } else {
                setStatusBarColor(mActivity, actionBarColor, 0);
            }
        } else {
            // Translucent path: the status bar becomes transparent and the AppBarLayout paints its
            // own colour behind it. Top padding equal to the status bar height keeps the toolbar
            // below the system icons.
            windowTranslucentStatus();
            if (Build.VERSION.SDK_INT >= 19) {
                mRootView.setFitsSystemWindows(false); // 需要取消该标志位
                //设置导航栏背景颜色
                if (!StatusBarUtils.isBlackColor(statusColor, 50)) {
                    if (StatusBarUtils.setStatusBarDarkIcon(mActivity, true)) {
                        mAppBarLayout.setBackgroundColor(statusColor);
                    } else {
                        mAppBarLayout.setBackgroundColor(actionBarColor);
                    }

                } else {
                    mAppBarLayout.setBackgroundColor(actionBarColor);
                }

                //设置导航条到顶部位置(状态条)
                mAppBarLayout.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }

        // Re-applies the stored overlay mode now that fitSystemWindows is known, since setOverlay
        // lays out the content differently for each mode.
        setOverlay(isOverlay());

        return mRootView;
    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    public Toolbar getToolBar() {
        return mToolBar;
    }

    public View getBottomLine() {
        return mBottomLineView;
    }

    /**
     * 是否重叠内容和导航条
     *
     * @return
     */
    public boolean isOverlay() {
        return isOverlay;
    }

    /**
     * 内容区域重叠设置
     *
     * @param isOverlay
     */
    public void setOverlay(boolean isOverlay) {
        // This is false once a constructor has run, because every constructor stores a content
        // view.
        if (mContentView == null) {
            return;
        }

        // In fitted mode the CoordinatorLayout positions the content. ScrollingViewBehavior places
        // it below the AppBarLayout, and a null behavior lets it start at the top, under the bar.
        if (fitSystemWindows) {
            try {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mContentView.getLayoutParams();
                if (!isOverlay) {
                    params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                } else {
                    params.setBehavior(null);
                }

                mContentView.setLayoutParams(params);
                this.isOverlay = isOverlay;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

        } else {
            int pading = 0;
            if (isOverlay) {
                pading = 0;
            } else {
                // In translucent mode the bar draws over the status bar, so non-overlaid content
                // is pushed down by the bar height plus the status bar height on API 19+. For
                // example, 168 + 72 gives 240 px of top padding.
                pading = getActionBarHeight();
                if (Build.VERSION.SDK_INT >= 19) {
                    pading += getStatusBarHeight();
                }
            }
            mContentView.setPadding(0, pading, 0, 0);
            this.isOverlay = isOverlay;
        }
    }

    /**
     * 显示隐藏
     *
     * @param isShow
     */
    public void toggle(boolean isShow) {
        if (!isShow) {
            // Hiding forces overlay so the content fills the space the bar leaves. Showing again
            // does not restore the previous overlay state.
            setOverlay(true);
        }
        mAppBarLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否显示
     *
     * @return
     */
    public boolean isVisible() {
        return mAppBarLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 透明比例
     *
     * @param mode 0-1值
     */
    public void setTranslucent(float mode) {
        setOverlay(true);
        // Converts the 0–1 fraction to a drawable alpha by truncation, e.g. 0.5 gives 127 and 1
        // gives 255.
        int alpha = (int) (255 * mode);

        //背景设置透明
        mAppBarLayout.getBackground().setAlpha(alpha);
        mToolBar.getBackground().setAlpha(alpha);
        // The bottom line is all-or-nothing: only a fully opaque bar (mode exactly 1) shows it.
        mBottomLineView.setAlpha(mode == 1f ? 1f : 0f);

        if (getCustomToolBarHelper() != null) {
            View centerView = getCustomToolBarHelper().getCenterView();
            if (centerView != null) {
                centerView.setAlpha(mode);
            }
        }
        //显示阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The elevation animator is reloaded on each call. Marking the bar selected at half
            // opacity or more lets the state-list animator switch to its selected state.
            mAppBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(mActivity, R.animator.account_appbar_elevation));
            mAppBarLayout.setSelected(mode >= 0.5f);
        }
    }

    /**
     * 设置appBar背景
     *
     * @param drawable
     */
    public void setBackground(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            mToolBar.setBackground(drawable);
        } else {
            mToolBar.setBackgroundDrawable(drawable);
        }
        // In translucent mode the new toolbar background should also cover the status bar area, so
        // transparentStatusBar moves the status-bar padding onto the toolbar.
        if (!fitSystemWindows) {
            transparentStatusBar();
        }
    }

    /**
     * 设置appBar背景
     *
     * @param resTocolor
     */
    public void setBackgroundResource(int resTocolor) {
        mToolBar.setBackgroundResource(resTocolor);
        if (!fitSystemWindows) {
            transparentStatusBar();
        }
    }

    /**
     * 设置appBar背景
     *
     * @param color
     * @param min
     */
    public void setBackgroundColor(int color, int min) {
        // The min argument darkens the colour through calculateStatusColor (0 leaves it unchanged)
        // before it reaches the status bar or AppBarLayout. The toolbar itself gets the undarkened
        // colour.
        mToolBar.setBackgroundColor(color);
        if (fitSystemWindows) {
            setStatusBarColor(mActivity, color, min);
        } else {
            mAppBarLayout.setBackgroundColor(calculateStatusColor(color, min));
            // A positive toolbar top padding means transparentStatusBar moved the status-bar gap
            // into the toolbar. This undoes that, returning the gap to the AppBarLayout and the
            // toolbar to plain action bar height.
            if (mToolBar.getPaddingTop() > 0) {
                //设置导航条到顶部
                mAppBarLayout.setPadding(0, getStatusBarHeight(), 0, 0);
                mToolBar.setPadding(0, 0, 0, 0);
                mToolBar.getLayoutParams().height = getActionBarHeight();
            }
        }

    }

    /**
     * 设置状态条颜色
     *
     * @param activity
     * @param color
     * @param alpha
     */
    public void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the window draws the status bar itself. The translucent flag
            // is cleared so the colour passed to setStatusBarColor is shown rather than
            // overridden.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(calculateStatusColor(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int count = decorView.getChildCount();
            // On KitKat there is no status bar colour API, so a coloured view of status bar height
            // is appended to the decor view. If it is already the last child it is reused, so
            // repeated calls do not stack views.
            if (count > 0 && decorView.getChildAt(count - 1) instanceof StatusBarView) {
                decorView.getChildAt(count - 1).setBackgroundColor(calculateStatusColor(color, alpha));
            } else {
                decorView.addView(createStatusBarView(activity, color, alpha));
            }
            // Makes the root pad itself below the translucent status bar so content is not drawn
            // under the added coloured view.
            mRootView.setFitsSystemWindows(true);
            mRootView.setClipToPadding(true);
        }
    }

    /**
     * 底部状态补充视图
     *
     * @param activity
     * @param color
     * @param alpha
     * @return
     */
    private StatusBarView createStatusBarView(Activity activity, int color, int alpha) {
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(calculateStatusColor(color, alpha));
        return statusBarView;
    }

    /**
     * 状态条高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Reads the platform dimension by name. getIdentifier returns 0 when it is not found, and
        // the height is then reported as 0.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    /**
     * 默认沉浸式状态条
     */
    public void transparentStatusBar() {
        //设置导航条到组建自己控制,
        mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);

        // Runs only while the AppBarLayout holds the status-bar gap; otherwise the padding has
        // already moved. The toolbar then grows by that gap so its background reaches the top of
        // the screen with its content still below the icons.
        if (mAppBarLayout.getPaddingTop() > 0) {
            //去除导航条的高度距离
            mAppBarLayout.setPadding(0, 0, 0, 0);
            //导航条主体被压缩一个状态条高度,
            mToolBar.setPadding(0, getStatusBarHeight(), 0, 0);
            mToolBar.getLayoutParams().height = getStatusBarHeight() + getActionBarHeight();
        }
    }


    /**
     * 设置状态条透明
     */
    public void windowTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only the translucent bit is changed; setFlags masks out every other window flag.
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 计算状态条颜色
     *
     * @param color
     * @param alpha
     * @return
     */
    private static int calculateStatusColor(@ColorInt int color, int alpha) {
        // Scales each RGB channel by 1 - alpha/255 and keeps the original alpha byte, so a larger
        // alpha darkens toward black. For 0xFF336699 with alpha 51 the factor is 0.8, giving
        // 51→41, 102→82 and 153→122, i.e. 0xFF29527A. Alpha 0 leaves the colour unchanged and 255
        // gives opaque black.
        float a = 1 - alpha / 255f;

        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        int a2 = color >> 24 & 0xff;
        red = Math.round(red * a);
        green = Math.round(green * a);
        blue = Math.round(blue * a);
        int c2 = a2 << 24 | red << 16 | green << 8 | blue;
        return c2;
    }


    /**
     * 创建TextView标题
     *
     * @return
     */
    public TextView createCenterTitle() {
        // Hides the support action bar's own title so it does not show beside the centred view.
        if (mActivity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
        }
        TextView textView = createTextView();
        // These Toolbar params replace the FrameLayout params set in createTextView, so the title
        // wraps its content height inside the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mToolBar.addView(textView, layoutParams);
        return textView;
    }

    /**
     * 创建ImgView标题
     *
     * @return
     */
    public ImageView createCenterImage() {
        if (mActivity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
        }
        ImageView imgView = createImageView();
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mToolBar.addView(imgView, layoutParams);
        return imgView;
    }

    /**
     * 创建title控件
     *
     * @return
     */
    public TextView createTextView() {
        TextView textView = new TextView(mActivity);
        // The height equals the action bar height so the centred text sits vertically in the bar.
        // Callers that add the view with their own params override this.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getActionBarHeight());
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.AppBarHelper_Text);
        } else {
            textView.setTextAppearance(mActivity, R.style.AppBarHelper_Text);
        }

        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * 创建Image控件
     *
     * @return
     */
    public ImageView createImageView() {
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A square view the size of the action bar; CENTER_INSIDE only scales images down, never
        // up.
        int imgSize = getActionBarHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgSize, imgSize);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * attr值
     *
     * @param attr
     * @return
     */
    public int getResourcesByAttr(int attr) {
        TypedValue mTypedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(attr, mTypedValue, true);
        // Returns 0 when the attribute is not defined or resolves to a literal value instead of a
        // resource reference.
        return mTypedValue.resourceId;
    }

    /**
     * 工具条高度
     *
     * @return
     */
    public int getActionBarHeight() {
        int resourcesByAttr = getResourcesByAttr(R.attr.actionBarSize);
        int height = 0;
        if (resourcesByAttr > 0) {
            // Reported as 0 when the theme gives no dimension resource for actionBarSize, so
            // padding based on it collapses to the status bar height alone.
            height = mActivity.getResources().getDimensionPixelSize(resourcesByAttr);
        }
        return height;
    }

    /**
     * 状态条高度增加一个view
     */
    public class StatusBarView extends View {

        public StatusBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public StatusBarView(Context context) {
            super(context);
        }

    }


    /**
     * 自定义标题栏
     *
     * @return
     */
    public CustomToolBarHelper createDefaultCustomToolBar() {
        // Each call inflates another copy of the custom layout into the toolbar and replaces the
        // stored helper.
        mCustomToolBarHelper = new CustomToolBarHelper(mActivity, mToolBar);
        return mCustomToolBarHelper;
    }

    public CustomToolBarHelper getCustomToolBarHelper() {
        return mCustomToolBarHelper;
    }

    public class CustomToolBarHelper {

        private Activity mInnerActivity;
        private LayoutInflater mInnerInflater;

        private View mCustomView;
        private FrameLayout mLeftLayout;
        private FrameLayout mCenterLayout;
        private FrameLayout mRightLayout;

        private TextView mTitleView;

        private CustomToolBarHelper(Activity activity, Toolbar toolbar) {
            this.mInnerActivity = activity;
            mInnerInflater = LayoutInflater.from(mInnerActivity);
            // Inflating with a non-null root attaches the layout and returns that root, so
            // mCustomView is the toolbar itself and its width is the toolbar's width.
            mCustomView = mInnerInflater.inflate(R.layout.account_common_appbar_custom, toolbar);
            // For an activity that is not an AppCompatActivity, neither branch runs and the
            // toolbar keeps its own title and icons.
            if (mInnerActivity instanceof AppCompatActivity) {
                ActionBar supportActionBar = ((AppCompatActivity) mInnerActivity).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setDisplayShowTitleEnabled(false);
                    supportActionBar.setDisplayHomeAsUpEnabled(false);
                    supportActionBar.setDisplayShowHomeEnabled(false);
                    supportActionBar.setDisplayShowCustomEnabled(true);
                } else {
                    toolbar.setNavigationIcon(null);
                    toolbar.setLogo(null);
                    toolbar.setTitle("");
                    toolbar.setContentInsetsRelative(0, 0);
                }
            }

            mLeftLayout = mCustomView.findViewById(R.id.common_appbar_custom_left_layout);
            mCenterLayout = mCustomView.findViewById(R.id.common_appbar_custom_center_layout);
            mRightLayout = mCustomView.findViewById(R.id.common_appbar_custom_right_layout);
            // Puts the side slots in their default state: a back button on the left, an empty
            // title in the centre and nothing on the right.
            reset();
        }

        public final void reset() {
            ImageView imageView = createImageView();
            imageView.setImageResource(R.drawable.icon_back_normal);
            imageView.setOnClickListener((view) -> {
                // The back button defers to the activity's own back handling.
                mInnerActivity.onBackPressed();
            });
            setLeftView(imageView);
            setDisplayLeft(true);

            setTitle(null);
            setRightView(null);
        }

        /**
         * 自动中间空间
         */
        private void autoCenter() {
            mCenterLayout.setPadding(0, 0, 0, 0);
            // The listener waits until the centre slot has a width, returning false until then and
            // true once it has acted. If the title is wider than the space left after reserving
            // the wider side slot on both ends, it is padded symmetrically by that width plus 6dp.
            // Example: a 1080 toolbar with a 144 left slot leaves 792, so a 900-wide title gets
            // about 162 px on each side.
            ViewUtils.addGlobalLayoutListener(mCenterLayout, new ViewUtils.GlobalLayoutListener() {
                @Override
                public boolean onLayout(View view) {
                    if (mCenterLayout.getWidth() > 0) {
                        int maxWidth = Math.max(mLeftLayout.getWidth(), mRightLayout.getWidth());
                        if (mCenterLayout.getWidth() > mCustomView.getWidth() - maxWidth * 2) {
                            maxWidth += SizeUtils.dp2px(view.getContext(), 6.0F);
                            mCenterLayout.setPadding(maxWidth, 0, maxWidth, 0);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * 显示左边布局
         */
        public void setDisplayLeft(boolean isShow) {
            mLeftLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        /**
         * 标题栏文字
         *
         * @param resid
         */
        public void setTitle(int resid) {
            // Keeps the current title alpha, or 1 when there is no title view yet.
            setTitle(resid, mTitleView == null ? 1f : mTitleView.getAlpha());
        }

        /**
         * 标题栏文字
         *
         * @param resid
         */
        public void setTitle(int resid, float alpha) {
            // The title view is created lazily. Creating it clears the centre slot, so any custom
            // centre view without a TextView is replaced.
            if (mTitleView == null) {
                //防止标题栏被清空
                mTitleView = createTextView();
                mCenterLayout.removeAllViews();
                mCenterLayout.addView(mTitleView);
            }

            mTitleView.setText(resid);
            // Alpha values outside 0–1 are ignored and the previous alpha stays, e.g. -1 keeps it
            // unchanged.
            if (alpha >= 0f && alpha <= 1f) {
                mTitleView.setAlpha(alpha);
            }
            mTitleView.requestLayout();
            // Centring is recomputed after every text change because the title width may have
            // changed.
            autoCenter();
        }

        /**
         * 标题栏文字
         *
         * @param title
         */
        public void setTitle(CharSequence title) {
            setTitle(title, mTitleView == null ? 1f : mTitleView.getAlpha());
        }

        /**
         * 标题栏文字
         *
         * @param title
         * @param alpha 透明度
         */
        public void setTitle(CharSequence title, float alpha) {
            if (mTitleView == null) {
                //防止标题栏被清空
                mTitleView = createTextView();
                mCenterLayout.removeAllViews();
                mCenterLayout.addView(mTitleView);
            }

            mTitleView.setText(title);
            if (alpha >= 0f && alpha <= 1f) {
                mTitleView.setAlpha(alpha);
            }

            mTitleView.requestLayout();
            autoCenter();
        }

        /**
         * 替换左边控件
         *
         * @param view
         */
        public void setLeftView(View view) {
            mLeftLayout.removeAllViews();
            // Passing null only clears the slot; the left layout stays visible.
            if (view != null) {
                mLeftLayout.addView(view);
                setDisplayLeft(true);
            }
        }

        /**
         * 替换中间控件
         *
         * @param view
         */
        public void setCenterView(View view) {
            mCenterLayout.removeAllViews();
            mTitleView = null;
            if (view != null) {
                mCenterLayout.addView(view);
                // A TextView becomes the tracked title, so later setTitle calls reuse it instead
                // of replacing it.
                if (view instanceof TextView) {
                    mTitleView = (TextView) view;
                }
            }
            autoCenter();
        }

        /**
         * 替换右边控件
         *
         * @param view
         */
        public void setRightView(View view) {
            mRightLayout.removeAllViews();
            if (view != null) {
                mRightLayout.addView(view);
            }
        }

        /**
         * 获得左边控件
         *
         * @return
         */
        public View getLeftView() {
            // The get*View methods return only the first child of each slot, or null when the slot
            // is empty.
            return mLeftLayout.getChildCount() > 0 ? mLeftLayout.getChildAt(0) : null;
        }

        /**
         * 获得中间控件
         *
         * @return
         */
        public View getCenterView() {
            return mCenterLayout.getChildCount() > 0 ? mCenterLayout.getChildAt(0) : null;
        }

        /**
         * 获得右边控件
         *
         * @return
         */
        public View getRightView() {
            return mRightLayout.getChildCount() > 0 ? mRightLayout.getChildAt(0) : null;
        }

        /**
         * 获得自定义控件
         *
         * @return
         */
        public View getCustomView() {
            return mCustomView;
        }
    }
}
