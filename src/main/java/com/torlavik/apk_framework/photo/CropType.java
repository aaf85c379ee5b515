/*
 * Chooses how the picker starts (camera, gallery, both, or scanner, each with or without crop);
 * the one-argument equals compares the stored numbers and returns false for null.
 */
package com.torlavik.apk_framework.photo;

// 裁剪类型
public enum CropType {
    BOTH_NO_CROP(0),
    BOTH_CROP(1),
    CAMERA_NO_CROP(2),
    CAMERA_CROP(3),
    PICTURE_NO_CROP(4),
    PICTURE_CROP(5),
    SCAN(6);

    private int value;

    CropType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // 是否相同
    public boolean equals(CropType cropType) {
        return null != cropType && value == cropType.value;
    }
}
