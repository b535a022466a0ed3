/*
 * Runs an app update from the isNew flag and apkUrl that callers set beforehand: when isNew is
 * true it only shows a toast, otherwise it asks the user, then shows a non-cancelable horizontal
 * progress dialog while a worker thread downloads the APK into the app's files directory. Progress
 * and the final result are posted through one main-thread handler, which dismisses the dialog and
 * either opens the package installer through a FileProvider URI or deletes the partial file and
 * shows a failure toast.
 */
package com.nortevio.uiframe.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version, downloads its APK into the app's files and opens the installer.
 */
public class UpdateManager {

    private Context context;
    private boolean isNew;
    private String apkUrl;
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so runnables posted from the download thread update the dialogs on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Must be set before a download starts; its last path segment becomes the saved file's name.
     */
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * May be called off the main thread (from the page's bridge); the dialogs run on the main thread.
     */
    public void checkUpdateInfo() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isNew) {
                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    showNoticeDialog();
                }
            }
        });
    }

    private void showNoticeDialog() {
        new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否立即更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void showDownloadDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Max 100 so the download thread can post progress as a whole percentage.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        // Keeps the text after the last slash: a URL ending in /app.apk saves to app.apk in the
        // files directory; a URL with no slash keeps the whole string.
        final File file = new File(context.getFilesDir(), apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            // Any status other than 200 leaves ok false, so the file is deleted and the failure
            // toast shown.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int length = conn.getContentLength();
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long count = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        count += n;
                        // getContentLength returns -1 when the server sends no length; the bar
                        // then stays where it is.
                        if (length > 0) {
                            // count is a long so count * 100 does not overflow int: 4000000 of
                            // 8000000 bytes gives 50.
                            final int progress = (int) (count * 100 / length);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgress(progress);
                                }
                            });
                        }
                    }
                }
                // Reached only after both streams close without error, so a failed read, write or
                // close counts as failure.
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        // Copied into a final local so the posted runnable can read it.
        final boolean success = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if (success) {
                    installApk(file);
                } else {
                    file.delete();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.nortevio.chaohu.provider", file),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting it
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
