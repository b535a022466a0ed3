package com.nortevio.uiframe.tool;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;

public class Common {

    /**
     * Toast on the app context from Setting; calls from other threads are posted to the main thread.
     */
    public static void showToast(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(Setting.getSystemContext(), text, android.widget.Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
