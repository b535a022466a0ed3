/*
 * Measures and clears the files under the app's internal and external cache directories. Sizes are
 * summed recursively and formatted in steps of 1024; clearing empties both directories but keeps
 * the directories themselves.
 */
package com.nortevio.uiframe.tool.clearCache;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class CleanMessageUtil {

    public static String getTotalCacheSize(Context context) {
        // The external cache directory can be null when external storage is unavailable;
        // getFolderSize counts null as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Each child is emptied before it is deleted because File.delete fails on a non-empty
            // directory; failed deletes are ignored.
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * e.g. "0.0Byte", "12.5KB", "1.2MB"
     */
    private static String getFormatSize(double size) {
        String[] units = {"Byte", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Divides by 1024 while at least 1024 and below TB: 1536000 bytes gives 1500 then about
        // 1.46, printed as 1.5MB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }
}
