/*
 * Builds a bottom share menu from a list of platform codes. When an entry is tapped, it turns the
 * stored title, text, image and link into one of these: a Umeng share, a standalone Twitter or
 * Weibo share, a clipboard copy, or a system chooser. init is meant to run once per app first,
 * since it reads the WeChat app id from manifest meta-data into the static fields used by the
 * WeChat checks. A caller then creates an instance with an Activity and sets content through a
 * setAllShareMessage overload, with an optional listener and preview settings, then calls
 * showShareDialog. The click handler runs switchByShareMedia, posts a ShareFinishEvent and uploads
 * a shareBtnClicked analytics event, in that order.
 */
package com.dralabex.map.share;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dralabex.map.R;
import com.dralabex.map.ShareManager;
import com.dralabex.map.share.independent.ShareTwitter;
import com.dralabex.map.share.independent.ShareWeibo;
import com.dralabex.map.share.ui.ShareBottomMenu;
import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.FileUtils;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.statistics.UploadTask;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.utils.DialogUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.DeviceConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟封装的社会化分享的方法
 */
public class ShareUtils {
    //  这个注意随着活动的结束而消失，因为你用的是Activity上下文，会造成内存泄露的。
    public static final String TAG = "ShareUtils";

    /**
     * The Activity used for strings, the menu, ShareAction, clipboard access and startActivity; it
     * is held for as long as this object lives.
     */
    protected Activity context;
    /**
     * Menu entries in display order, filled by addSharePlatform from the constructor's code array.
     */
    List<SharePluginInfo> sharePluginInfos = new ArrayList<>();

    /**
     * Passed only to the Umeng ShareAction, so the Twitter, Weibo, copy and chooser paths never
     * report through it. It is read at tap time, so setting it any time before the tap is enough.
     */
    private UMShareListener mShareListener;//自定义的监听实现UMShareListener接口  获取平台数据
    /**
     * 微信app id
     */
    private static String WECHAT_APP_ID = "";

    //这里的各种参数可以在分享前调用setAllShareMessage设入
    private String title;
    private String shareContent;
    /**
     * Four image sources kept side by side, and switchByShareMedia picks one by a fixed
     * precedence. Each setAllShareMessage overload overwrites only the fields it takes, so values
     * from an earlier call stay in effect.
     */
    private String photo;
    private byte[] photoByte;//用于sharewidghet  缩略图
    private File photo_file;//用于sharewidghet  缩略图
    /**
     * Decides between a web-link share and a plain image share, and is also the text that
     * copy-link puts on the clipboard.
     */
    private String shareUrl;
    private Bitmap photo_bitmap;//用于sharewidghet  缩略图

    /**
     * The preview flag and background URL are handed to ShareBottomMenu when showShareDialog
     * builds it, so they must be set before that call.
     */
    private boolean mIsPreView = false;
    private String mPreViewUrl = null;

    /**
     * Used as the label of the group-chat entry in place of a string resource.
     */
    protected String locationName;

    //用于分享，自由选择平台分别为：微信，朋友圈，微博，qq好友，qq空间，复制链接，更多
    public static int[] platformInLink = {ShareBottomMenu.WECHAT, ShareBottomMenu.WECHAT_CIRCLE, ShareBottomMenu.SINA, ShareBottomMenu.QQ, ShareBottomMenu.QZONE, ShareBottomMenu.COPYLINK, ShareBottomMenu.MORE};//分享url的平台


    /**
     * Same as platformInLink, except that the copy entry copies latitude and longitude instead of
     * the link.
     */
    public static int[] platformInLatLng = {ShareBottomMenu.WECHAT, ShareBottomMenu.WECHAT_CIRCLE, ShareBottomMenu.SINA, ShareBottomMenu.QQ, ShareBottomMenu.QZONE, ShareBottomMenu.COPYLATLNG, ShareBottomMenu.MORE};
    /**
     * Same platforms without either copy entry.
     */
    public static int[] socialPlatformInLink = {ShareBottomMenu.WECHAT, ShareBottomMenu.WECHAT_CIRCLE, ShareBottomMenu.SINA, ShareBottomMenu.QQ, ShareBottomMenu.QZONE, ShareBottomMenu.MORE};//分享文字的平台

    /**
     * Set by init to the path the application passes in.
     */
    public static String PATH_TEMP_IMAGE = "";

    /**
     * Stores the WeChat id that isInstallWeChat and checkBeforeShare read. A missing or empty
     * weChatId is logged, but it is still stored and ShareManager.init still runs. Only a
     * NameNotFoundException skips ShareManager.init and leaves the ids as they were.
     */
    public static void init(Application application, String path) {
        PATH_TEMP_IMAGE = path;
        try {
            ApplicationInfo appInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(),
                            PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data for the application, so it
            // is checked before getString.
            String weChatId = appInfo.metaData == null ? null : appInfo.metaData.getString("weChatId");
            if (TextUtils.isEmpty(weChatId)) {
                LogUtils.e(TAG, "weChatId not config\n like <meta-data android:name=\"weChatId\" android:value=\"\"/>\n");
            }
            WECHAT_APP_ID = weChatId;
            // The same id is copied into LaunchMiniProgramUtil, so mini program launches use it as
            // well.
            LaunchMiniProgramUtil.WECHAT_APP_ID = weChatId;

            ShareManager.init(application);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "weChatId not config\n like <meta-data android:name=\"weChatId\" android:value=\"\"/>\n");
            e.printStackTrace();
        }

    }



    /**
     * Leaves context null and the menu empty; addSharePlatform and every share path read context,
     * so it must be set before either is used.
     */
    ShareUtils() {
    }

    /**
     * Each known code in source adds one menu entry, in the given order; unknown codes add none. A
     * repeated code adds a second entry, and a null source gives an empty menu.
     */
    public ShareUtils(Activity cxt, int[] source) {
        context = cxt;
        sharePluginInfos.clear();
        if (source != null) {
            for (int i : source) {
                addSharePlatform(i);
            }
        }
    }

    /**
     * 设置分享的资源
     * @param title 标题
     * @param shareContent 描述
     * @param photo 图片 String类型
     * @param shareUrl 网址
     */
    public void setAllShareMessage(String title, String shareContent, String photo, String shareUrl) {
        // Sets only these four fields. A bitmap or file left from an earlier call still wins over
        // photo under the precedence in switchByShareMedia.
        this.title = title;
        this.shareContent = shareContent;
        this.photo = photo;
        this.shareUrl = shareUrl;
    }
    public void setAllShareMessage(String title, String shareContent, String photo) {
        // Passes an empty link, so the share becomes a plain image share unless a mini program id
        // is set.
        setAllShareMessage(title,shareContent,photo,"");
    }

    public void setAllShareMessage(String title, String shareContent, Bitmap bitmap) {
        this.title = title;
        this.shareContent = shareContent;
        this.photo_bitmap = bitmap;
    }
    public void setAllShareMessage(String title, String shareContent, Bitmap bitmap, double lat, double lng) {
        this.title = title;
        this.shareContent = shareContent;
        this.photo_bitmap = bitmap;
        // The doubles are joined with a comma: 39.9 and 116.4 give "39.9,116.4", which is the text
        // the copy-coordinates entry copies.
        this.latLng = lat+","+lng;
    }

    public void setAllShareMessage(String title, String shareContent, File file) {
        this.title = title;
        this.shareContent = shareContent;
        this.photo_file = file;
    }

    private String wxMiniProgramId;
    private String wxMiniProgramPath;
    private String wxMiniProgramCompatibleUrl;
    /**
     * The mini program fields are never cleared, so once a non-empty id is set, every later Umeng
     * share from this instance goes out as a mini program card. shareUrl is reset to empty through
     * the three-argument overload.
     */
    public void setWxMiniProgramShareMessage(String title, String shareContent, String miniProgramId,String path, String wxMiniProgramCompatibleUrl, String photo) {
        //小程序的id
        wxMiniProgramId = miniProgramId;
        //小程序分享的路径
        wxMiniProgramPath = path;
        //小程序分享的第三方参考链接
        this.wxMiniProgramCompatibleUrl = wxMiniProgramCompatibleUrl;
        setAllShareMessage(title,shareContent,photo);
    }

    private String latLng;
    /**
     * 设置分享的资源
     * @param title 标题
     * @param shareContent 描述
     * @param photo 图片 String类型
     * @param shareUrl 网址
     */
    public void setAllShareMessage(String title, String shareContent, String photo, String shareUrl,String lat,String lng) {
        this.title = title;
        this.shareContent = shareContent;
        this.photo = photo;
        this.shareUrl = shareUrl;
        this.latLng = lat+","+lng;
    }

    /**
     * 设置分享的资源
     * @param title 标题
     * @param shareContent 描述
     * @param photoByte 图片 Byte类型
     * @param shareUrl 网址
     */
    public void setAllShareMessage(String title, String shareContent, byte[] photoByte, String shareUrl,String lat,String lng) {
        this.title = title;
        this.shareContent = shareContent;
        this.photoByte = photoByte;
        this.shareUrl = shareUrl;
        this.latLng = lat+","+lng;
        // photo is cleared so that TextUtils.isEmpty(photo) holds and the byte array is chosen
        // first.
        this.photo = null;

    }public void setAllShareMessage(String title, String shareContent, byte[] photoByte) {
        this.title = title;
        this.shareContent = shareContent;
        this.photoByte = photoByte;
        this.photo = null;
    }

    /**
     * 设置分享的资源
     * @param title 标题
     * @param shareContent 描述
     * @param photo 图片 String类型
     * @param shareUrl 网址
     */
    public void setAllShareMessage(String title, String shareContent, String photo, String shareUrl,String latLng) {
        this.title = title;
        this.shareContent = shareContent;
        this.photo = photo;
        this.shareUrl = shareUrl;
        this.latLng = latLng;
        // Clears the bytes so that a leftover byte array cannot be picked when photo is empty.
        this.photoByte = null;

    }


    /**
     * Builds the menu from sharePluginInfos and the preview settings, then shows it. On a tap, an
     * icon file that is non-null and exists replaces photoByte with its bytes before sharing; if
     * the read fails, the old bytes are kept. poiName and userRoute feed only the analytics
     * payload, and each key is added only when it is non-empty.
     */
    public void showShareDialog(String poiName, String userRoute) {
        ShareBottomMenu sContext = new ShareBottomMenu(context,sharePluginInfos,mIsPreView,mPreViewUrl);
        sContext.setOnClickListeren((code, media, text, iconFile) -> {
                    if (iconFile != null && iconFile.exists()) {
                        try {
                            photoByte = FileUtils.getBytesFromFile(iconFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
            switchByShareMedia(code, media);
            // Posted after switchByShareMedia returns, including when it returned early for no
            // network or a missing app.
            onShareItemClick();
            try {
                JSONObject jsonObject = new JSONObject();
                if (media != null) {
                    // shareto is omitted for entries whose SHARE_MEDIA is null, such as copy and
                    // more.
                    jsonObject.put("shareto", media.getName());
                }
                if (!TextUtils.isEmpty(poiName)) {
                    jsonObject.put("poiName", poiName);
                }
                if (!TextUtils.isEmpty(userRoute)) {
                    jsonObject.put("userroute", userRoute);
                }
                UploadTask.uploadUserAction("shareBtnClicked",jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        sContext.show();

    }

    public ShareUtils(Activity cxt) {
        // The default menu is the link platforms in platformInLink.
        this(cxt, platformInLink);
    }

    /**
     * Appends at most one SharePluginInfo per call; a code with no case leaves info null and adds
     * nothing. Each entry's shareFlag equals the code switched on, and the copy, group-chat and
     * more entries carry no SHARE_MEDIA.
     */
    void addSharePlatform(int shareFlag){
        SharePluginInfo info = null;
        switch (shareFlag) {
            case ShareBottomMenu.WECHAT: {//微信
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_wechat);
                info.setText(context.getString(R.string.wechat));
                info.setShareFlag(ShareBottomMenu.WECHAT);
                info.setShare_media(SHARE_MEDIA.WEIXIN);
                info.setReturnValue("wxsession");
            }
            break;
            case ShareBottomMenu.WECHAT_CIRCLE: {//微信朋友圈
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_wechat_moment);
                info.setText(context.getString(R.string.wechat_circle));
                info.setShareFlag(ShareBottomMenu.WECHAT_CIRCLE);
                info.setShare_media(SHARE_MEDIA.WEIXIN_CIRCLE );
                info.setReturnValue("wxtimeline");
            }
            break;

            case ShareBottomMenu.SINA: {//新浪
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_sina);
                info.setText(context.getString(R.string.weibo));
                info.setShareFlag(ShareBottomMenu.SINA);
                info.setShare_media(SHARE_MEDIA.SINA);
                info.setReturnValue("sina");
            }
            break;

            case ShareBottomMenu.QQ: {//QQ
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_qq);
                info.setText(context.getString(R.string.qq));
                info.setShareFlag(ShareBottomMenu.QQ);
                info.setShare_media(SHARE_MEDIA.QQ);
                info.setReturnValue("qq");
            }
            break;

            case ShareBottomMenu.QZONE:  {//QQ空间
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.umeng_socialize_qzone_on_selector);
                info.setText(context.getString(R.string.qqzone));
                info.setShareFlag(ShareBottomMenu.QZONE);
                info.setShare_media(SHARE_MEDIA.QZONE);
                info.setReturnValue("qqzone");
            }
            break;

            case ShareBottomMenu.COPYLINK://复制链接
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_copy_link);
                info.setText(context.getString(R.string.copy_link));
                info.setShareFlag(ShareBottomMenu.COPYLINK);
                info.setShare_media(null);
                info.setReturnValue("copy");
                break;

            case ShareBottomMenu.COPYLATLNG://复制经纬度
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_copy_latlng);
                info.setText(context.getString(R.string.copy_latlng));
                info.setShareFlag(ShareBottomMenu.COPYLATLNG);
                info.setShare_media(null);
                info.setReturnValue("copyll");
                break;

            case ShareBottomMenu.CHAT_CHANNEL://群聊
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_chat_group);
                info.setText(locationName);
                info.setShareFlag(ShareBottomMenu.CHAT_CHANNEL);
                info.setShare_media(null);
                info.setReturnValue("chatChannel");
                break;

            case ShareBottomMenu.FACEBOOK://facebook
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_facebook);
                info.setText(context.getString(R.string.facebook));
                info.setShareFlag(ShareBottomMenu.FACEBOOK);
                info.setShare_media(SHARE_MEDIA.FACEBOOK);
                info.setReturnValue("facebook");
                break;

            case ShareBottomMenu.TWITTER://Twitter
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.selector_twitter);
                info.setText(context.getString(R.string.twitter));
                info.setShareFlag(ShareBottomMenu.TWITTER);
                info.setShare_media(SHARE_MEDIA.TWITTER);
                info.setReturnValue("twitter");
                break;

            case ShareBottomMenu.INSTAGRAM://Instagram
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.select_more);
                info.setText(context.getString(R.string.instagram));
                info.setShareFlag(ShareBottomMenu.INSTAGRAM);
                info.setShare_media(SHARE_MEDIA.INSTAGRAM);
                info.setReturnValue("instagram");
                break;

            case ShareBottomMenu.PINTEREST://PINTEREST
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.select_more);
                info.setText(context.getString(R.string.pinterest));
                info.setShareFlag(ShareBottomMenu.PINTEREST);
                info.setShare_media(SHARE_MEDIA.PINTEREST);
                info.setReturnValue("pinterest");
                break;
                
            // This is the last case, so having no break does not fall through into anything.
            case ShareBottomMenu.MORE://通用的分享
                info = new SharePluginInfo();
                info.setDrawableId(R.drawable.select_more);
                info.setText(context.getString(R.string.more));
                info.setShareFlag(ShareBottomMenu.MORE);
                info.setShare_media(null);
                info.setReturnValue("more");
        }
        if (info != null) {
            sharePluginInfos.add(info);
        }
    }

    /**
     * 切换到各个分享，which代表分享到哪里
     */
    public void  switchByShareMedia(int which, SHARE_MEDIA share_media){
            if (!checkNetwork()) {
                return;
            }
            UMImage image;
            // Image precedence is bytes when photo is null or empty, else the bitmap, else the
            // file, else the photo string. For example, photo "" with bytes set gives a byte
            // image, and a non-empty photo with a bitmap also set gives the bitmap.
            if (TextUtils.isEmpty(photo) && photoByte != null) {
                image = new UMImage(this.context, photoByte);
            } else if (photo_bitmap != null) {
                image = new UMImage(this.context, photo_bitmap);
            } else if (photo_file != null) {
                image = new UMImage(this.context, photo_file);
            } else {
                image = new UMImage(this.context, photo);
            }
            image.setTitle(title);//缩略图标题
            // The image serves as its own thumbnail and is reused as the thumb of the mini program
            // or web media below.
            image.setThumb(image);//缩略图
            image.setDescription(shareContent);
            ShareAction shareAction = new ShareAction(this.context);
            // Media precedence is a non-empty mini program id first, then a non-empty shareUrl,
            // then the bare image.
            if (!TextUtils.isEmpty(wxMiniProgramId)){//小程序分享
                UMMin umMin = new UMMin(wxMiniProgramCompatibleUrl);
                umMin.setThumb(image);
                umMin.setTitle(title);
                umMin.setDescription(shareContent);
                umMin.setPath(wxMiniProgramPath);// 路径
                // 小程序原始id,在微信平台查询
                umMin.setUserName(wxMiniProgramId);
                shareAction.withMedia(umMin);
            }else if (!TextUtils.isEmpty(shareUrl)) {
                UMWeb umWeb;
                umWeb = new UMWeb(shareUrl);
                umWeb.setTitle(title);
                umWeb.setDescription(shareContent + " ");
                umWeb.setThumb(image);
                shareAction.withMedia(umWeb);
            } else {
                shareAction.withMedia(image);
            }
                // Cases that return early after the install toast never call share(), so the
                // listener is not invoked for them.
                shareAction.setCallback(mShareListener);
            switch (which) {
                case ShareBottomMenu.FACEBOOK:
                    if (!isInstallFacebook(context)) {
                        ToastUtil.show(context, context.getString(R.string.not_install_facebook), Toast.LENGTH_SHORT);
                        return;
                    }
                    shareAction.setPlatform(SHARE_MEDIA.FACEBOOK).share();
                    break;
                case ShareBottomMenu.INSTAGRAM:
                    if (!isInstallInstagram()) {
                        ToastUtil.show(context, context.getString(R.string.not_install_instagram), Toast.LENGTH_SHORT);
                        return;
                    }
                    shareAction.setPlatform(SHARE_MEDIA.INSTAGRAM).share();
                    break;
                case ShareBottomMenu.PINTEREST:
                    if (!isInstallPinterest()) {
                        ToastUtil.show(context, context.getString(R.string.not_install_pinterest), Toast.LENGTH_SHORT);
                        return;
                    }
                    shareAction.setPlatform(SHARE_MEDIA.PINTEREST).share();
                    break;
                case ShareBottomMenu.TWITTER:
                    if (!isInstallTwitter()) {
                        ToastUtil.show(context, context.getString(R.string.not_install_twitter), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Twitter and Weibo go through their own classes with the raw fields, not
                    // through shareAction or its listener.
                    ShareTwitter shareTwitter = new ShareTwitter(context);
                    shareTwitter.setTitle(title).setShareContent(shareContent).setPhoto(photo).setPhoto(photoByte).setShareWebUrl(shareUrl).share();

                    break;
                case ShareBottomMenu.WECHAT:
                    if (!isInstallWeChat()) {
                        ToastUtil.show(context, context.getString(R.string.not_install_wechat), Toast.LENGTH_SHORT);

                        return;
                    }
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                    Log.i(TAG, "switchByShareMedia: start share");
                    break;
                case ShareBottomMenu.WECHAT_CIRCLE:
                    if(!isInstallWeChat()){
                        ToastUtil.show(context,context.getString(R.string.not_install_wechat),Toast.LENGTH_SHORT);
                        return;
                    }
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                    break;
                case ShareBottomMenu.SINA:
                    if(!isInstallWeiBo()){
                        ToastUtil.show(context,context.getString(R.string.not_install_weibo),Toast.LENGTH_SHORT);
                    }
                    ShareWeibo shareWeiBo= new ShareWeibo(context);
                    shareWeiBo.setTitle(title).setShareContent(shareContent).setPhoto(photo).setPhoto(photoByte).setShareWebUrl(shareUrl).share();
                    break;
                case ShareBottomMenu.QQ:
                    if(!isInstallQQ()){
                        ToastUtil.show(context,context.getString(R.string.not_install_qq),Toast.LENGTH_SHORT);
                        return;
                    }
                    shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                    break;
                case ShareBottomMenu.QZONE:
                    shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                    break;
                case ShareBottomMenu.COPYLINK:
                    ClipboardManager cmbCopy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies shareUrl as plain text with no label, followed by a short "copied"
                    // toast.
                    ClipData clipPost = ClipData.newPlainText(null, shareUrl);
                    cmbCopy.setPrimaryClip(clipPost);
                    ToastUtil.show(context, context.getString(R.string.copied), Toast.LENGTH_SHORT);
                    break;
                case ShareBottomMenu.COPYLATLNG:
                    ClipboardManager cmbCopy2 = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipPost2 = ClipData.newPlainText(null, latLng);
                    cmbCopy2.setPrimaryClip(clipPost2);
                    ToastUtil.show(context, context.getString(R.string.copied), Toast.LENGTH_SHORT);
                    break;
                case ShareBottomMenu.MORE:
                    // Uses only title, text and link; no image is attached.
                    showMoreIntentShareText();
                    break;
                default:
                    break;
            }
    }

    /**
     * 进行简单的invent intent
     */
    private void showMoreIntentShareText(){
        // Puts the title and text on separate lines and adds the link on a third line only when it
        // is non-empty. For example, title T, text C and link U give "T\nC\nU", while an empty
        // link gives "T\nC".
        String shareTxt = title+"\n"+shareContent;
        if (!TextUtils.isEmpty(shareUrl)){
            shareTxt += "\n"+shareUrl;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
        shareIntent.setType("text/plain");//设置分享内容的类型
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);//添加分享内容
                    /* 创建一个Chooser */
        shareIntent = Intent.createChooser(shareIntent, context.getResources().getString(R.string.share));

                    /* 调用系统的分享Activity */
        context.startActivity(shareIntent);
    }

    private boolean checkNetwork() {
        // Reads the static NetworkMonitor state rather than querying the system; when it is 0, the
        // no-network dialog is shown and the share stops.
        int mNetworkType = NetworkMonitor.NETWORK_STATE;
        if (mNetworkType == 0) {
            DialogUtils.showNoNetworkDialog(context);
            return false;
        } else {
            return true;
        }
    }

    String shareToChatUrl;
    public void setShareToChatUrl(String shareToChatUrl){
        this.shareToChatUrl = shareToChatUrl;
    }

    
    
   //点击分享项后发出分享结束事件
    private void onShareItemClick() {
        // Signals that an entry was tapped, not that the share succeeded.
        EventBus.getDefault().post(new ShareFinishEvent());
    }

    /**
     * DeviceConfig decides by package name.
     */
    private boolean isInstallWeiBo() {
        return  DeviceConfig.isAppInstalled("com.sina.weibo",context);
    }

    private boolean isInstallWeChat() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        // Returns true at once when the WeChat SDK reports the app installed and its support level
        // is below this fixed threshold. Otherwise it scans the installed packages for the WeChat
        // package name, and returns false if the list is null.
        boolean bIsWX4Acttion = (api.isWXAppInstalled()&&(api.getWXAppSupportAPI() < 570425345));
        if (bIsWX4Acttion){
            return true;
        }
        // Flag 0 requests the package list with no extra details.
        List<PackageInfo> pInfoList = this.context.getPackageManager().getInstalledPackages(0);
        boolean bornot = false;
        if (pInfoList != null) {
            for (int i = 0; i < pInfoList.size(); i++) {
                String pName = pInfoList.get(i).packageName;
                if (pName.equals("com.tencent.mm")) {
                    bornot = true;
                    break;
                }
            }
        }else {
            //如果安装列表为null的时候，则返回为false
            return false;
        }
        return  bornot;
    }

    //判断qq是否在手机上
    private boolean isInstallQQ() {
        return DeviceConfig.isAppInstalled("com.tencent.mobileqq",context);
    }
    //判断Twitter是否在手机上
    private boolean isInstallTwitter() {
        return DeviceConfig.isAppInstalled("com.twitter.android",context);
    }

    //判断facebook是否在手机上
    public static boolean isInstallFacebook(Context context) {
        // Static, so it can be called with any Context without an instance.
        return DeviceConfig.isAppInstalled("com.facebook.katana",context);
    }

    //判断instaggram是否在手机上
    private boolean isInstallInstagram() {
        return DeviceConfig.isAppInstalled("com.instagram.android",context);
    }

    //判断pinterest是否在手机上
    private boolean isInstallPinterest() {
        return DeviceConfig.isAppInstalled("com.pinterest",context);
    }


    /**
     * 平台数据监听
     * @param listener
     */
    public void setOnShareListener(UMShareListener listener){
        this.mShareListener = listener;
    }

    /**
     * 设置分享内容是否为预览
     * @param isPreview true 为预览， false 为 非预览
     */
    public void setPreView(boolean isPreview){
        mIsPreView = isPreview;
    }

    /**
     * 设置分享内容为预览时的背景图片（url）
     * @param url 背景url
     */
    public void setPreViewUrl(String url){
        mPreViewUrl = url;
    }

    /**
     * Works apart from the menu: it uses the passed context, not the stored Activity, and checks
     * WeChat install before network. It returns false with a toast at the first failure. The
     * network check calls NetworkMonitor.isNetworkAvailable with the library's application context
     * instead of reading the static state that checkNetwork uses.
     */
    public boolean checkBeforeShare(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            ToastUtil.show(context, context.getString(R.string.wechat_share_no_install), Toast.LENGTH_SHORT);
            return false;
        }
        if (!NetworkMonitor.isNetworkAvailable(LibCommonCtx.getInstanceApp())) {
            ToastUtil.show(context, context.getString(R.string.share_net_error_message), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

}
