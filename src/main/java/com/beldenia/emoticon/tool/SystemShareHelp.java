package com.beldenia.emoticon.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.missu.base.listener.OnDownloadListener;
import com.missu.base.util.DownLoadUtils;
import com.missu.base.util.ToastTool;

import java.io.File;

public class SystemShareHelp {

    public static void shareImageToQQ(Activity activity, String path) {
        share(activity, path, new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
    }

    public static void shareImageToWeixin(Activity activity, String path) {
        share(activity, path, new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
    }

    private static void share(final Activity activity, String path, final ComponentName component) {
        if (!path.startsWith("http")) {
            send(activity, new File(path), component);
            return;
        }
        DownLoadUtils downLoadUtils = new DownLoadUtils();
        downLoadUtils.setListener(new OnDownloadListener() {
            @Override
            public void onDownloadError(DownLoadUtils downloader, Exception e) {
                ToastTool.showToast("下载失败：" + e.getMessage());
            }

            @Override
            public void onDownloadComplete(DownLoadUtils downloader, Object result) {
                activity.runOnUiThread(() -> send(activity, (File) result, component));
            }
        });
        downLoadUtils.download(path);
    }

    private static void send(Activity activity, File file, ComponentName component) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setComponent(component).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            ToastTool.showToast("未安装该应用");
        }
    }
}
