/*
 * Builds a Uri for a file. On API 24 and above, it is a content Uri from FileProvider with
 * authority G.getPacketName() + ".provider", and read access is granted through the intent when
 * one is given; below that, it is a plain file Uri.
 */
package com.torlavik.apk_framework.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.torlavik.apk_framework.data.G;

import java.io.File;

public class UriBuilder {

    @NonNull
    public static Uri build(Context context, @Nullable Intent intent, @NonNull File file){
        Uri uri;
        if(Build.VERSION.SDK_INT >= 24){
            uri = FileProvider.getUriForFile(context, G.getPacketName() + ".provider", file);
            if(intent != null){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }else{
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
