/*
 * Builds a Uri for a photo file that can be passed to another app through the given intent.
 */
package com.nortevio.quick_ui.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class Url {
    public static Uri getUrl(Context context, Intent intent, File photoFile) {
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 and later a file Uri cannot be shared with another app, so a content
            // Uri from FileProvider is used. The authority must match the provider the app
            // declares, and the intent is given read permission for it.
            photoUri = FileProvider.getUriForFile(context, "com.nortevio.chaohu.provider",
                    photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // On older versions the intent is left unchanged.
            photoUri = Uri.fromFile(photoFile);
        }
        return photoUri;
    }
}
