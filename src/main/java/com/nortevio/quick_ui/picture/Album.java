/*
 * Holds one photo bucket's display name, the path of its cover image and how many images it has.
 */
package com.nortevio.quick_ui.picture;

/**
 * 相册图片集封装
 */
public class Album {

    public String name;

    public String firstImgPath;

    public int count;

    public Album(String name, String firstImgPath, int count) {
        this.name = name;
        this.firstImgPath = firstImgPath;
        this.count = count;
    }
}
