package com.dralabex.map.photo.bean;

/**
 * One photo album: its folder path (the id the picker filters by), its name and its newest photo.
 */
public class Album {
    private String id;
    private String name;
    private String coverPath;
    private int count;

    public Album(String id, String name, String coverPath) {
        this.id = id;
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
