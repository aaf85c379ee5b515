/*
 * Bottom dialog offering camera or gallery, or a static entry point that skips the dialog and goes
 * straight to camera, gallery or scanner depending on CropType. Each route passes its launch to
 * Permission.execute with the permissions it needs, then starts an activity for result on the
 * caller's activity, so results arrive in the caller's onActivityResult under REQUEST_CODE_PHOTO
 * or REQUEST_CODE_SCAN. After any button is tapped, the dialog is dismissed.
 */
package com.torlavik.apk_framework.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torlavik.apk_framework.R;
import com.torlavik.apk_framework.data.Constant;
import com.torlavik.apk_framework.lib.Executor;
import com.torlavik.apk_framework.lib.Permission;
import com.torlavik.apk_framework.lib.UriBuilder;

import java.io.File;
import java.io.IOException;

/**
 * 图片选择器工厂
 */
public class PhotoFactory extends Dialog implements View.OnClickListener {
    private Activity activity;      // 起始Activity
    private int count;              // 选择图片张数
    private CropType cropType;      // 裁剪类型

    // 私有构造器
    private PhotoFactory(Activity activity, int count, CropType cropType) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        this.count = count;
        this.cropType = cropType;
    }

    /**
     * 启动图片选择器
     * @param activity 从哪个activity启动
     * @param count 选择图片张数
     */
    public static void start(Activity activity, int count) {
        // Always shows the chooser, with BOTH_NO_CROP.
        PhotoFactory dialog = new PhotoFactory(activity, count, CropType.BOTH_NO_CROP);
        dialog.show();
    }

    /**
     * 启动图片选择器
     * @param activity 从哪个activity启动
     * @param count 选择图片张数
     * @param cropType 裁剪类型
     */
    public static void start(Activity activity, int count, CropType cropType) {
        PhotoFactory dialog = new PhotoFactory(activity, count, cropType);
        // CAMERA_* goes to the camera, PICTURE_* and BOTH_CROP go to ActivityPhoto (BOTH_CROP adds
        // the camera tile there), SCAN goes to the scanner, and BOTH_NO_CROP or null shows the
        // chooser; on the direct routes the dialog is never shown.
        if (CropType.CAMERA_CROP.equals(cropType) || CropType.CAMERA_NO_CROP.equals(cropType)) {
            dialog.startFromCamera();
        } else if (CropType.PICTURE_CROP.equals(cropType) || CropType.PICTURE_NO_CROP.equals(cropType)) {
            dialog.startFromPhoto();
        } else if (CropType.SCAN.equals(cropType)) {
            dialog.startFromScan();
        } else if (CropType.BOTH_CROP.equals(cropType)) {
            dialog.startFromPhoto();
        } else {
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_photo_type);
        // The window spans the full width and sits at the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.from_camera).setOnClickListener(this);
        findViewById(R.id.from_photo).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    // 提示消息
    private void alert(String message) {
        com.torlavik.apk_framework.widget.Dialog.alert(getContext(), message);
    }

    // 从扫描器
    private void startFromScan() {
        Permission.execute(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new Executor() {
            @Override
            public void execute() {
                Intent intent = new Intent(activity, ActivityScanner.class);
                activity.startActivityForResult(intent, Constant.REQUEST_CODE_SCAN);
            }
        });
    }

    // 从相机中
    private void startFromCamera() {
        Permission.execute(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new Executor() {
            @Override
            public void execute() {
                try {
                    Intent intent;
                    // CAMERA_CROP sends the crop action with scale and read/write URI grants
                    // instead of a plain capture.
                    if (CropType.CAMERA_CROP.equals(cropType)) {
                        intent = new Intent("com.android.camera.action.CROP");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra("scale", true);
                    } else {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                    File file = new File(Environment.getExternalStorageDirectory(), "IMG_" + System.currentTimeMillis() + ".jpg");
                    // An existing file is deleted and then created empty; if either step fails,
                    // the error alert is shown.
                    if ((file.exists() && !file.delete()) || (!file.exists() && !file.createNewFile())) {
                        throw new IOException();
                    }
                    Uri uri = UriBuilder.build(activity, intent, file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Started on the caller's activity, so the result goes there and not to this
                    // dialog.
                    activity.startActivityForResult(intent, Constant.REQUEST_CODE_PHOTO);
                } catch (IOException e) {
                    alert("IO错误");
                }
            }
        });
    }

    // 从相片中
    private void startFromPhoto() {
        Permission.execute(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Executor() {
            @Override
            public void execute() {
                Intent intent = new Intent(activity, ActivityPhoto.class);
                // ActivityPhoto reads these two extras; idName is not set here, so it arrives
                // there as null.
                intent.putExtra("count", count);
                intent.putExtra("cropType", cropType);
                activity.startActivityForResult(intent, Constant.REQUEST_CODE_PHOTO);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.from_camera == id) {
            startFromCamera();
        } else if (R.id.from_photo == id) {
            startFromPhoto();
        }
        // Runs for every button, so cancel only closes the dialog, and the other buttons close it
        // after starting their route.
        dismiss();
    }
}
