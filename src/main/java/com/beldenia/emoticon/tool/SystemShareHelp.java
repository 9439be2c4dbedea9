/*
 * Hands an image to a messaging app's share activity, chosen by explicit component, through a
 * FileProvider URI. An http address is first downloaded to the cache and then shared from there on
 * the UI thread.
 */
package com.beldenia.emoticon.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.missu.base.util.ToastTool;

import java.io.File;

/**
 * Sends an image to QQ's or WeChat's share screen; a web address is downloaded first.
 */
public class SystemShareHelp {

    public static void shareImageToQQ(Activity activity, String path) {
        share(activity, path, new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
    }

    public static void shareImageToWeixin(Activity activity, String path) {
        share(activity, path, new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
    }

    private static void share(final Activity activity, String path, final ComponentName component) {
        // "https" addresses match too; anything else is taken as a local path.
        if (path.startsWith("http")) {
            EmoticonLocalDataHelp.download(path, file -> activity.runOnUiThread(() -> send(activity, file, component)));
        } else {
            send(activity, new File(path), component);
        }
    }

    private static void send(Activity activity, File file, ComponentName component) {
        try {
            // The authority must match the provider declared for this package; the read grant lets
            // the other app open the file.
            activity.startActivity(new Intent(Intent.ACTION_SEND).setComponent(component).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            // Raised when the target app is not installed.
            ToastTool.showToast("未安装该应用");
        }
    }
}
