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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved emoticons (files in the album folder) and favourite templates (kept in preferences).
 */
public class EmoticonLocalDataHelp {

    private static SharedPreferences preferences() {
        return EmoticonApplication.context.getSharedPreferences("emoticon", Context.MODE_PRIVATE);
    }

    /**
     * Downloads url into the album folder as name plus .gif or .png and tells the user where.
     */
    public static void saveToLocal(Context context, final String name, String url, final boolean isGif) {
        DownLoadUtils downLoadUtils = new DownLoadUtils();
        downLoadUtils.setListener(new OnDownloadListener() {
            @Override
            public void onDownloadError(DownLoadUtils downloader, Exception e) {
                ToastTool.showToast("下载失败：" + e.getMessage());
            }

            @Override
            public void onDownloadComplete(DownLoadUtils downloader, Object result) {
                File target = new File(CommonData.ALBUM_PATH, name + (isGif ? ".gif" : ".png"));
                try {
                    Files.copy(((File) result).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    ToastTool.showToast("已保存到" + target.getAbsolutePath());
                } catch (IOException e) {
                    onDownloadError(downloader, e);
                }
            }
        });
        downLoadUtils.download(url);
    }

    public static List<TemplateModel> getFavarites() {
        List<TemplateModel> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences().getString("favarite", "[]"));
            for (int i = 0; i < array.length(); i++) {
                TemplateModel templateModel = new TemplateModel();
                templateModel.name = array.getJSONObject(i).getString("name");
                templateModel.preview = array.getJSONObject(i).getString("preview");
                list.add(templateModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean isSaved(TemplateModel templateModel) {
        for (TemplateModel favarite : getFavarites()) {
            if (favarite.preview.equals(templateModel.preview)) {
                return true;
            }
        }
        return false;
    }

    public static void saveToFavarite(TemplateModel templateModel, ImageView icon) {
        if (!isSaved(templateModel)) {
            try {
                JSONArray array = new JSONArray(preferences().getString("favarite", "[]"));
                array.put(new JSONObject().put("name", templateModel.name).put("preview", templateModel.preview));
                preferences().edit().putString("favarite", array.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        icon.setImageResource(R.drawable.icon_diy_shoucang_after);
    }
}
