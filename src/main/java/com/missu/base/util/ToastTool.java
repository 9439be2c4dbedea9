package com.missu.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastTool {

    private static Context context;

    /**
     * The Application hands its context here once.
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
