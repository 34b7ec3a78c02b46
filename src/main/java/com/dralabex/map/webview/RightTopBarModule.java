/*
 * Builds and shows the drop-down menu of a web page's right top bar, and turns a tapped menu item
 * into one call on a listener. The items come from a JSON array string parsed into
 * EnterDrivingClubInfo objects, with a single home item when that string is empty. The popup is
 * created on the first show and reused after that, and the current item list is pushed into it on
 * each later show. A tapped item is matched first by its type, then by its id, and an unmatched
 * item goes to the default handler with its url. A share item either hands over stored Flutter
 * share parameters or is turned into positional Cordova arguments.
 */
package com.dralabex.map.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.dralabex.map.R;
import com.dralabex.map.webview.widget.EnterDriveClubPopuWindow;
import com.dralabex.map.webview.widget.EnterDrivingClubInfo;
import com.dralabex.module.common.file.StrUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;

public class RightTopBarModule {

    /**
     * TYPE_ values are compared with an item's type and ID_ values with its id, so TYPE_SHARE and
     * ID_SHARE hold the same text but route to different callbacks.
     */
    public static final String TYPE_SHARE = "share";
    public static final String TYPE_HOME = "home";
    public static final String ID_SETTING = "setting";
    public static final String ID_SHARE = "share";
    public static final String ID_DEL = "del";
    public static final String TYPE_CONTACTCS = "contactCS";
    public static final String TYPE_SYSTEMMESSAGE = "systemMessage";
    public static final String TYPE_REPORT = "reportPoi";


    private Context context;

    /**
     * Built on the first show and kept for every later show.
     */
    private EnterDriveClubPopuWindow enterDriveClubPopuWindow;

    private List<EnterDrivingClubInfo> enterDrivingClubInfos;
    private RightTopBarModuleListener rightTopBarModuleListener;

    /**
     * When this list is non-empty, a share tap passes it to the listener instead of building
     * Cordova share arguments.
     */
    private ArrayList<Map<String, String>> flutterCustomShareParam;

    public RightTopBarModule(Context context, RightTopBarModuleListener rightTopBarModuleListener) {
        // An empty string makes the menu hold only the default home item.
        this(context, rightTopBarModuleListener, "");
    }

    public RightTopBarModule(Context context, RightTopBarModuleListener rightTopBarModuleListener, String jsonInfos) {
        this.context = context;
        this.rightTopBarModuleListener = rightTopBarModuleListener;
        //默认值
        setEnterDrivingClubInfos(jsonInfos);


    }

    /**
     * Replaces the whole list on each call; an open popup sees the new list only on the next show.
     * If an element fails to parse, the items before it stay in the list and the rest are dropped.
     */
    public void setEnterDrivingClubInfos(String jsonInfos) {
        enterDrivingClubInfos = new ArrayList<>();
        Gson gson = new Gson();
        String jString = jsonInfos;
        if (TextUtils.isEmpty(jsonInfos)) {
            // Default menu: one item titled with the localized home string and typed as home.
            jString = "[" +
                    "{" +
                    "\"title\":\"" + StrUtil.str(R.string.btn_list_home) + "\"," +
                    "\"type\":\"" + TYPE_HOME + "\"" +
                    "}" +
                    "]";
        }
        try {
            JSONArray jsonArray = new JSONArray(jString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text and mapped by Gson, so fields absent from
                // the JSON stay null on the item.
                EnterDrivingClubInfo enterDrivingClubInfo = gson.fromJson(jsonArray.getJSONObject(i).toString(), EnterDrivingClubInfo.class);
                enterDrivingClubInfos.add(enterDrivingClubInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setFlutterCustomShareParam(ArrayList<Map<String, String>> parmas) {
        flutterCustomShareParam = parmas;
    }

    public void show(View view) {
        // The first show creates the popup with the click handler below; later shows only refresh
        // its items.
        if (enterDriveClubPopuWindow == null) {
            enterDriveClubPopuWindow = new EnterDriveClubPopuWindow(context, enterDrivingClubInfos, (enterDrivingClubInfo) -> {
                // The popup is closed before the chosen action runs.
                enterDriveClubPopuWindow.dismiss();

                String type = enterDrivingClubInfo.getType();
                String id = enterDrivingClubInfo.getId();

                // Type checks run before id checks, so an item with both a known type and a known
                // id follows its type.
                if (TYPE_HOME.equals(type)) {
                    if (rightTopBarModuleListener != null) {
                        rightTopBarModuleListener.onHomeClick();
                    }
                } else if (TYPE_SHARE.equals(type)) {
                    // Non-empty Flutter share parameters take precedence over the item's own share
                    // fields.
                    if (flutterCustomShareParam != null && !flutterCustomShareParam.isEmpty()) {
                        rightTopBarModuleListener.onFlutterCustomShareClick(flutterCustomShareParam);
                    } else {
                        List<String> list = enterDrivingClubInfo.getSharePlatforms();
                        String platforms = "";
                        // Builds a JSON array of quoted platform names: for a and b the loop gives
                        // ["a","b", then the trailing comma is cut and a closing bracket added,
                        // giving ["a","b"].
                        if (list != null) {
                            platforms += '[';
                            Iterator<String> stringIterator = list.iterator();
                            while (stringIterator.hasNext()) {

                                platforms += "\"" + stringIterator.next() + "\",";
                            }
                            platforms = platforms.substring(0, platforms.length() - 1);
                            platforms += ']';
                        } else {
                            // Without a platform list, the item is shared to this fixed set of
                            // platforms.
                            platforms = "[\"wxsession\",\"wxtimeline\",\"sina\",\"qq\",\"qqzone\",\"copy\"]";
                        }

                        // The Cordova arguments are positional: title, content, icon and URL, with
                        // the platform array as the fifth element.
                        String jString = "[" +
                                "\"" + enterDrivingClubInfo.getShareTitle() + "\"," +
                                "\"" + enterDrivingClubInfo.getShareContent() + "\"," +
                                "\"" + enterDrivingClubInfo.getShareIcon() + "\"," +
                                "\"" + enterDrivingClubInfo.getShareURL() + "\"," +
                                platforms +
                                "]";
                        // If parsing fails, the error is only printed and no share callback is
                        // made.
                        try {
                            JSONArray jsonArray = new JSONArray(jString);
                            CordovaArgs cordovaArgs = new CordovaArgs(jsonArray);
                            if (rightTopBarModuleListener != null) {
                                rightTopBarModuleListener.onShareClick(cordovaArgs);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                } else if (TYPE_CONTACTCS.equals(type)) {
                    if (rightTopBarModuleListener != null) {
                        rightTopBarModuleListener.onContactCsClick();
                    }
                } else if (TYPE_SYSTEMMESSAGE.equals(type)) {
                    if (rightTopBarModuleListener != null) {
                        rightTopBarModuleListener.onSystemMessageClick(enterDrivingClubInfo.getUrl());
                    }
                } else if (TYPE_REPORT.equals(type)) {
                    if (rightTopBarModuleListener != null) {
                        rightTopBarModuleListener.onReportClick();
                    }
                } else if (ID_SETTING.equals(id)) {
                    if (rightTopBarModuleListener != null) {
                        rightTopBarModuleListener.onSettingWithJs();
                    }
                } else if (ID_SHARE.equals(id)) {
                    if (rightTopBarModuleListener != null) {
                        rightTopBarModuleListener.onShareWithJs();
                    }
                } else if (ID_DEL.equals(id)) {
                    if (rightTopBarModuleListener != null) {
                        rightTopBarModuleListener.onDelWithJs();
                    }
                } else {
                    // Any item left unmatched goes to the default handler with its url.
                    if (rightTopBarModuleListener != null) {
                        rightTopBarModuleListener.onDefaultClick(enterDrivingClubInfo.getUrl());
                    }
                }
            });
        } else {
            enterDriveClubPopuWindow.setListEnterDrivingClubInfo(enterDrivingClubInfos);
        }
        // Anchors the popup below the given view.
        enterDriveClubPopuWindow.showAsDropDown(view);
    }

    /**
     * Besides the click callbacks, it declares the setters and show, so an implementer offers the
     * same entry points as this module.
     */
    public interface RightTopBarModuleListener {
        void onHomeClick();

        void onShareClick(CordovaArgs cordovaArgs);

        void onFlutterCustomShareClick(ArrayList<Map<String, String>> parmas);

        void onContactCsClick();

        void onSystemMessageClick(String url);

        void onDefaultClick(String url);

        void onReportClick();

        void onDelWithJs();

        void onSettingWithJs();

        void onShareWithJs();

        void setEnterDrivingClubInfos(String jsonInfos);

        void setFlutterShareInterceptor(ArrayList<Map<String, String>> parmas);

        void show(View view);
    }
}
