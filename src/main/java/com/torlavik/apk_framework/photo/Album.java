/*
 * Value holder for one picture bucket: its display name, the path of its first listed image used
 * as a thumbnail, and its image count, which getAlbums increments in place.
 */
package com.torlavik.apk_framework.photo;

// 相册
public class Album {
    // 相册名称，相册第一个照片路径，照片数量
    public String name;
    public String firstImgPath;
    public int count;

    // 相册构造器
    public Album(String name, String firstImgPath, int count) {
        this.name = name;
        this.firstImgPath = firstImgPath;
        this.count = count;
    }
}
