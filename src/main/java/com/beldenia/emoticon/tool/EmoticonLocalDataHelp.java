/*
 * Keeps the user's saved images and favourite templates. Downloads land in the cache through
 * DownLoadUtils and are copied into the album folder. Favourites live in a private
 * SharedPreferences file keyed by preview address.
 */
package com.beldenia.emoticon.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.beldenia.emoticon.EmoticonApplication;
import com.beldenia.emoticon.R;
import com.beldenia.emoticon.module.diy.model.TemplateModel;
import com.missu.base.listener.OnDownloadListener;
import com.missu.base.util.CommonData;
import com.missu.base.util.DownLoadUtils;
import com.missu.base.util.ToastTool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EmoticonLocalDataHelp {

    // favourite templates, each under its image address with its name as the value
    private static SharedPreferences favarites() {
        return EmoticonApplication.context.getSharedPreferences("favarite", Context.MODE_PRIVATE);
    }

    public static void saveToLocal(Context context, final String name, String url, final boolean isGif) {
        download(url, file -> {
            // The download created the cache folder inside ALBUM_PATH, so the album folder exists
            // by now; REPLACE_EXISTING lets a second save under the same name overwrite the first.
            File target = new File(CommonData.ALBUM_PATH, name + (isGif ? ".gif" : ".png"));
            try {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Runs on the download's thread; ToastTool posts to the main looper.
                ToastTool.showToast("已保存到" + target);
            } catch (IOException e) {
                ToastTool.showToast("下载失败：" + e.getMessage());
            }
        });
    }

    /**
     * Downloads url through DownLoadUtils and hands the file on, on the download's thread; a
     * failure is told to the user.
     */
    static void download(String url, final Consumer<File> then) {
        // A new downloader per call, with its listener set before the download starts.
        DownLoadUtils downLoadUtils = new DownLoadUtils();
        downLoadUtils.setListener(new OnDownloadListener() {
            @Override
            public void onDownloadError(DownLoadUtils downloader, Exception e) {
                ToastTool.showToast("下载失败：" + e.getMessage());
            }

            @Override
            public void onDownloadComplete(DownLoadUtils downloader, Object result) {
                then.accept((File) result);
            }
        });
        downLoadUtils.download(url);
    }

    public static List<TemplateModel> getFavarites() {
        List<TemplateModel> list = new ArrayList<>();
        // getAll gives no set order, so favourites come back in no particular order.
        for (Map.Entry<String, ?> favarite : favarites().getAll().entrySet()) {
            TemplateModel templateModel = new TemplateModel();
            templateModel.preview = favarite.getKey();
            // saveToFavarite writes the values as strings.
            templateModel.name = (String) favarite.getValue();
            list.add(templateModel);
        }
        return list;
    }

    public static boolean isSaved(TemplateModel templateModel) {
        return favarites().contains(templateModel.preview);
    }

    public static void saveToFavarite(TemplateModel templateModel, ImageView icon) {
        // apply updates the in-memory map at once and writes to disk later, so isSaved sees the
        // new favourite straight away.
        favarites().edit().putString(templateModel.preview, templateModel.name).apply();
        icon.setImageResource(R.drawable.icon_diy_shoucang_after);
    }
}
