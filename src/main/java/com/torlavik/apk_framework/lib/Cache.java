/*
 * Measures and empties the internal and external cache folders. getTotalSize walks both trees and
 * adds up file lengths. clearAll deletes each folder's contents depth-first while keeping the
 * folders themselves.
 */
package com.torlavik.apk_framework.lib;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders, internal and external: their size and their clearing.
 */
public class Cache {

    /**
     * The size as text: "12.50KB" below one megabyte, "3.20MB" from there on.
     */
    public static String getTotalSize(Context context) {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += getSize(dir);
        }
        // For example, 12800 bytes is 12.5 KB and gives "12.50KB", while 3355443 bytes is 3276.8
        // KB, which is 3.2 MB and gives "3.20MB".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        return String.format(Locale.US, "%.2fMB", kb / 1024);
    }

    /**
     * Empties the folders and keeps them.
     */
    public static void clearAll(Context context) {
        for (File dir : getCacheDirs(context)) {
            // getExternalCacheDir returns null when external storage is unavailable, so that slot
            // is passed over.
            File[] files = null == dir ? null : dir.listFiles();
            if (null != files) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static File[] getCacheDirs(Context context) {
        // The second entry may be null; both callers allow for that.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    private static long getSize(File file) {
        if (null == file) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, so its own length is counted; an empty folder
        // gives an empty array and adds 0.
        if (null == files) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getSize(child);
        }
        return size;
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a folder that still has contents.
        File[] files = file.listFiles();
        if (null != files) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
