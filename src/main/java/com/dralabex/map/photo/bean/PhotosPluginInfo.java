/*
 * Serializable holder for a titled photo set: a title, a showIndex value and a list of photo
 * entries, each with a URL and a description. Because both classes are Serializable, the whole set
 * can be passed as one value as long as the list object it holds is serializable too.
 */
package com.dralabex.map.photo.bean;

import java.io.Serializable;
import java.util.List;

public class PhotosPluginInfo implements Serializable{
    private String titile;
    /**
     * Stored as text, not as an int.
     */
    private String showIndex;
    private List<PhotosEntity> photos;

    public void setTitile(String titile) {
        this.titile = titile;
    }

    public void setShowIndex(String showIndex) {
        this.showIndex = showIndex;
    }

    public void setPhotos(List<PhotosEntity> photos) {
        this.photos = photos;
    }

    public String getTitile() {
        return titile;
    }

    public String getShowIndex() {
        return showIndex;
    }

    public List<PhotosEntity> getPhotos() {
        return photos;
    }

    public static class PhotosEntity implements Serializable{

        private String url;
        private String description;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }
    }
}
