/*
 * Photo picker screen that reads idName, cropType and count from its intent, loads image paths
 * from MediaStore on a background thread, and posts empty messages to two main-thread handlers
 * that pass the lists to the grid adapter and the album adapter. Tapping an image returns its path
 * together with idName as the activity result. With BOTH_CROP the first grid cell is a camera tile
 * that creates an empty file, opens the capture app on it, and then returns that file's path with
 * is_camera set, or deletes the file if capture does not succeed. The type label opens an album
 * overlay; choosing an album reloads the grid from that bucket, and a tap on the mask or the back
 * key closes the overlay.
 */
package com.torlavik.apk_framework.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlavik.apk_framework.R;
import com.torlavik.apk_framework.base.BaseActivity;
import com.torlavik.apk_framework.base.BaseListAdapter;
import com.torlavik.apk_framework.data.Constant;
import com.torlavik.apk_framework.lib.Device;
import com.torlavik.apk_framework.lib.Executor;
import com.torlavik.apk_framework.lib.Permission;
import com.torlavik.apk_framework.lib.PictureTools;
import com.torlavik.apk_framework.lib.UriBuilder;
import com.torlavik.apk_framework.lib.ValidateType;
import com.torlavik.apk_framework.widget.Dialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo Chooser
 */
public class ActivityPhoto extends BaseActivity {
    /**
     * Copied into every result so the caller can match the result to its request.
     */
    private String idName;                      // 标识
    private int count;                          // 数量
    /**
     * Null when the extra is missing; CropType.equals then returns false, so no camera tile
     * appears.
     */
    private CropType cropType;                  // 裁剪类型

    private TextView typeView;                  // 类型选择器
    private ViewGroup viewTypeList;             // 类型列表容器
    private ImageAdapter imageAdapter;          // 图片列表适配器
    private TypeAdapter typeAdapter;            // 类型列表适配器

    private ContentResolver resolver;           // Resolver
    private List<Album> albums;                 //　照片相册
    /**
     * Written on the loading thread at start and on the main thread when an album is chosen;
     * handler copies it into the grid.
     */
    private List<String> cacheImages;
    private List<String> selected;
    /**
     * Set just before the capture app starts and read in onActivityResult to return or delete that
     * file.
     */
    private String cameraPhotoPath;             // 拍照的图片路径

    /**
     * Loading Images Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            imageAdapter.setItems(cacheImages);
        }
    };

    /**
     * Loading Album Handler
     */
    private Handler typeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            typeAdapter.setItems(albums);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        idName = getIntent().getStringExtra("idName");
        cropType = (CropType) getIntent().getSerializableExtra("cropType");
        count = getIntent().getIntExtra("count", 1);
        resolver = getContentResolver();
        selected = new ArrayList<>();
        setContentView(R.layout.activity_photo);

        // Type List View
        viewTypeList = (ViewGroup) findViewById(R.id.view_type_list);
        // The overlay starts hidden; its first child serves as a mask that closes it when tapped.
        viewTypeList.setVisibility(View.GONE);
        View markView = viewTypeList.getChildAt(0);
        markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewTypeList.setVisibility(View.GONE);
            }
        });

        // Back button.
        View cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Type text view
        typeView = (TextView) findViewById(R.id.type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewTypeList.setVisibility(View.VISIBLE);
            }
        });

        // GridView
        GridView gridView = (GridView)findViewById(R.id.list);
        imageAdapter = new ImageAdapter(this);
        gridView.setAdapter(imageAdapter);

        // Type View
        ListView typeList = (ListView) findViewById(R.id.type_list);
        typeAdapter = new TypeAdapter(this);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Album album = (Album) typeAdapter.getItem(position);
                if (null != album) {
                    // This name belongs to the synthetic first album built in getAlbums, so
                    // choosing it reloads every image, with the camera tile, rather than querying
                    // a bucket of that name.
                    if ("所有图片".equals(album.name)) {
                        // On this path the MediaStore query runs on the main thread, unlike the
                        // first load.
                        cacheImages = getImages();
                    } else {
                        cacheImages = getImages(album.name);
                    }
                    typeView.setText(album.name);
                    Message message = new Message();
                    handler.sendMessage(message);
                }
                viewTypeList.setVisibility(View.GONE);
            }
        });

        // Start Thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query can throw SecurityException when storage access is not granted.
                    cacheImages = getImages();
                } catch (SecurityException e) {
                    // Without the storage grant the list stays empty, and getAlbums asks for it.
                    cacheImages = new ArrayList<>();
                }
                // Must come after cacheImages is set, because the first album is built from that
                // list.
                albums = getAlbums();
                Message message = new Message();
                handler.sendMessage(message);

                Message typeMessage = new Message();
                typeHandler.sendMessage(typeMessage);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // A back press closes the open overlay first and leaves the screen only when the overlay
        // is already hidden.
        if (View.GONE != viewTypeList.getVisibility()) {
            viewTypeList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Constant.REQUEST_CODE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent();
            intent.putExtra("idName", idName);
            intent.putExtra("is_camera", true);
            intent.putExtra("path", cameraPhotoPath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (Constant.REQUEST_CODE_PHOTO == requestCode && !ValidateType.NULL.check(cameraPhotoPath)) {
            File file = new File(cameraPhotoPath);
            if (file.exists()) {
                file.delete();
            }
            cameraPhotoPath = null;
        }
    }

    /**
     * Builds the "所有图片" entry from cacheImages, then walks the MediaStore rows from last to first,
     * skips images of 10240 bytes or less, and groups the rest by bucket name; the first row seen
     * for a bucket gives its thumbnail, and each later row adds one to its count. On any exception
     * it returns null and shows a toast on the UI thread.
     */
    private List<Album> getAlbums() {
        List<Album> albums;
        try {
            String[] columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE};
            albums = new ArrayList<>();

            // 拍照格不是图片, 不算入所有图片; an empty list has no camera tile and no first image
            int camera = CropType.BOTH_CROP.equals(cropType) && !cacheImages.isEmpty() ? 1 : 0;
            Album first = new Album("所有图片", cacheImages.size() > camera ? cacheImages.get(camera) : null, cacheImages.size() - camera);
            albums.add(first);

            Map<String, Album> map = new HashMap<>();
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            // moveToNext confirms there is at least one row; the walk then starts from the last
            // row.
            if (null != cursor && cursor.moveToNext()) {
                cursor.moveToLast();
                do {
                    int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    if (size <= (10 * 1024)) {
                        // Inside a do-while, continue jumps to the loop condition, so a skipped
                        // row still moves the cursor to the previous row.
                        continue;
                    }
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    if (map.keySet().contains(name)) {
                        map.get(name).count += 1;
                    } else {
                        Album album = new Album(name, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), 1);
                        map.put(name, album);
                        albums.add(album);
                    }
                } while (cursor.moveToPrevious());
                cursor.close();
            } else {
                if (null != cursor) {
                    cursor.close();
                }
                // With no rows, the "所有图片" entry is dropped as well and the list is empty.
                albums = new ArrayList<>();
            }
        } catch (Exception e) {
            albums = null;
            // 在后台线程调用，提示需回到主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityPhoto.this, "请打开相册权限再继续", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return albums;
    }

    /**
     * Sorted by DATE_ADDED ascending and read from the last row backward, so the newest image
     * comes first; the camera tile is added only when there is at least one row, and only images
     * above 10240 bytes are kept.
     */
    private List<String> getImages() {
        String[] columns = new String[]{MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.Media.SIZE};
        // The selection "1" is always true in SQL, so every image row matches.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "1", new String[]{}, MediaStore.Images.ImageColumns.DATE_ADDED);
        List<String> photos;
        if (null != cursor && cursor.moveToNext()) {
            photos = new ArrayList<>();
            if (CropType.BOTH_CROP.equals(cropType)) {
                photos.add("camera");
            }
            cursor.moveToLast();
            do {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                if (size > (10 * 1024)) {
                    photos.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                }
            } while (cursor.moveToPrevious());
            cursor.close();
        } else {
            if (null != cursor) {
                cursor.close();
            }
            photos = new ArrayList<>();
        }
        return photos;
    }

    /**
     * Same walk as the no-argument version, limited to one bucket and with no camera tile; the
     * name is bound as a query argument, and group is passed as the sort order.
     */
    private List<String> getImages(String ablumName) {
        String[] columns = new String[]{MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.Media.SIZE};
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
        String group = MediaStore.Images.ImageColumns.DATE_ADDED;
        String[] params = new String[] {ablumName};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, params, group);
        List<String> photos;
        if (null != cursor && cursor.moveToNext()) {
            photos = new ArrayList<>();
            cursor.moveToLast();
            do {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                if (size > (10 * 1024)) {
                    photos.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                }
            } while (cursor.moveToPrevious());
            cursor.close();
        } else {
            if (null != cursor) {
                cursor.close();
            }
            photos = new ArrayList<>();
        }
        return photos;
    }

    // Adapter List Item HolderView
    class Holder {
        ImageView img;
        ImageView check;

        void setStatus(String path) {
            if (selected.contains(path)) {
                // A selected image is covered with a translucent black tint.
                img.setColorFilter(Color.parseColor("#77000000"));
                if (null != check) {
                    check.setVisibility(View.VISIBLE);
                }
            } else {
                img.setColorFilter(null);
                if (null != check) {
                    check.setVisibility(View.GONE);
                }
            }
        }
    }

    // Adapter Implements
    class ImageAdapter extends BaseListAdapter<String> {
        private FrameLayout.LayoutParams params;

        public ImageAdapter(Context context) {
            super(context);
            // Each cell is a square one quarter of the screen width wide.
            int w = Device.screenWidth(context) / 4;
            params = new FrameLayout.LayoutParams(w, w);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (null == convertView) {
                convertView = layoutInflate(R.layout.activity_photo_item);

                holder = new Holder();
                holder.img = (ImageView)convertView.findViewById(R.id.img);
                holder.img.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final String path = (String) getItem(position);
            if ("camera".equals(path)) {
                PictureTools.load(getContext(), R.drawable.img_camera, holder.img);
                holder.setStatus(path);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launching the capture app is handed to Permission.execute along with the
                        // storage and camera permissions.
                        Permission.execute(ActivityPhoto.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new Executor() {
                            @Override
                            public void execute() {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = new File(Environment.getExternalStorageDirectory(), "IMG_" + System.currentTimeMillis() + ".jpg");
                                    // An existing file is deleted first and then created empty; if
                                    // either step fails, an IOException is thrown and an alert is
                                    // shown, and the path is saved only when both steps succeed.
                                    if ((file.exists() && !file.delete()) || (!file.exists() && !file.createNewFile())) {
                                        throw new IOException();
                                    } else {
                                        cameraPhotoPath = file.getAbsolutePath();
                                    }
                                    Uri uri = UriBuilder.build(ActivityPhoto.this, intent, file);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, Constant.REQUEST_CODE_PHOTO);
                                } catch (IOException e) {
                                    Dialog.alert(ActivityPhoto.this, "IO错误");
                                }
                            }
                        });
                    }
                });
            } else {
                PictureTools.load(getContext(), path, holder.img);
                holder.setStatus(path);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is returned and the screen finishes right after, so the tint is
                        // not visible for long.
                        holder.setStatus(path);
                        Intent intent = new Intent();
                        intent.putExtra("idName", idName);
                        intent.putExtra("path", path);
                        setResult(Activity.RESULT_OK, intent);
                        ActivityPhoto.this.finish();
                    }
                });
            }
            return convertView;
        }
    }

    class TypeAdapter extends BaseListAdapter<Album> {
        public TypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is used here; the views are looked up again each time a row is bound.
            if (null == convertView) {
                convertView = layoutInflate(R.layout.dialog_ablum_item);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.thumb);
            TextView textView = (TextView) convertView.findViewById(R.id.name);
            final Album album = (Album) getItem(position);
            PictureTools.load(getContext(), album.firstImgPath, imageView);
            textView.setText(album.name);
            return convertView;
        }
    }
}
