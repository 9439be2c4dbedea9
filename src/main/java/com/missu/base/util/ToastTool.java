/*
 * Shows short toasts with the context given to init, which must run before the first toast.
 */
package com.missu.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastTool {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void showToast(final String text) {
        // Posted to the main looper, so any thread may call it.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
