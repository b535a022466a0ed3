/*
 * Offers three bottom actions for adding pictures: take a photo, pick from the gallery, or cancel.
 * show stores how many pictures may still be added, stores the listener and then displays the
 * dialog. Taking a photo writes the chosen file path into the listener's tags and starts the
 * camera with request code 1. Picking starts ImageGridActivity with that count under request code
 * 2. Both launches go through the Activity that owns the dialog, so results arrive in its
 * onActivityResult, and every button tap ends by dismissing the dialog.
 */
package com.nortevio.quick_ui.picture;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nortevio.quick_ui.Config;
import com.nortevio.quick_ui.R;
import com.nortevio.quick_ui.core.OnComplateListener;
import com.nortevio.quick_ui.core.Url;

import java.io.File;

/**
 * 添加图片的时候的底部对话框
 *
 */
public class PhotoDialog extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * Number of pictures that may still be picked, passed on as the "count" extra.
     */
    private int count;

    private OnComplateListener listener;

    public PhotoDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_dialog_add);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.take_photo).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.take_photo) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Creates the cache directory first so the camera has somewhere to write the file.
            File path = new File(Config.uploadCachePath);
            if (!path.exists()) {
                path.mkdirs();
            }
            // The name comes from the current time in milliseconds: IMG_ followed by the millis
            // and .jpg.
            String filePath = Config.uploadCachePath + "/IMG_" + System.currentTimeMillis() + ".jpg";
            File file = new File(filePath);
            if (listener != null) {
                // Stored before any permission check, so the listener holds the path even when
                // only a permission request follows.
                listener.tags = filePath;
            }

            // Without camera permission, a tap only requests it, as select does for storage; the
            // camera is launched once it has been granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The context is cast to Activity here and below, so the dialog must be
                    // created with an Activity.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission
                            .CAMERA}, 1);
                } else {
                    Uri uri = Url.getUrl(context, intent, file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            } else {
                Uri uri = Url.getUrl(context, intent, file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                ((Activity) context).startActivityForResult(intent, 1);
            }

        } else if (viewId == R.id.select) {
            // Storage permission is checked on every API level; without it, a tap only requests
            // the permission, with code 2.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                    .PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 2);

            } else {
                Intent i = new Intent(context, ImageGridActivity.class);
                i.putExtra("count", count);
                ((Activity) context).startActivityForResult(i, 2);
            }

        } else if (viewId == R.id.cancel) {

        }

        dismiss();
    }

    public void show(int count, OnComplateListener listener) {
        this.count = count;
        this.listener = listener;
        show();
    }

    public void show(OnComplateListener listener) {
        // Shortcut that allows a single picture.
        show(1, listener);
    }
}
