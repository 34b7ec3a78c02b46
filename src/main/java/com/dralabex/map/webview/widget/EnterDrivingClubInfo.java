package com.dralabex.map.webview.widget;

import java.util.List;

/** One entry of the web page's "more" menu, read with Gson from the page's JSON list. */
public class EnterDrivingClubInfo {
    private String title;
    private String type;
    private String id;
    private String url;
    private String color;
    private List<String> sharePlatforms;
    private String shareTitle;
    private String shareContent;
    private String shareIcon;
    private String shareURL;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    public List<String> getSharePlatforms() {
        return sharePlatforms;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public String getShareURL() {
        return shareURL;
    }
}
