/*
 * Talks HTTP to the server whose base address is the template_server string. load reads a JSON
 * array into model objects and returns them on the main thread, and upgradeParamter sends a POST
 * whose reply is dropped. Both need EmoticonApplication.context set, because server() reads the
 * string through it.
 */
package com.beldenia.emoticon.network;

import android.os.Handler;
import android.os.Looper;

import com.beldenia.emoticon.EmoticonApplication;
import com.beldenia.emoticon.R;
import com.beldenia.emoticon.module.diy.model.TemplateModel;
import com.missu.base.util.ToastTool;

import org.json.JSONArray;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Client of the template server at the template_server setting; each call runs on its own thread.
 */
public class EmoticonTemplateServer {

    public interface OnLoadListener<T> {
        void onLoad(List<T> list);
    }

    private static String server() {
        return EmoticonApplication.context.getString(R.string.template_server);
    }

    public static void upgradeParamter(final TemplateModel templateModel, final String paramter) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(server() + "upgrade?name="
                        + URLEncoder.encode(templateModel.name, "UTF-8") + "&param=" + paramter).openConnection();
                connection.setRequestMethod("POST");
                // Reading the response code sends the request and waits for the reply.
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Reads the list at path into objects of type, a public field per JSON key, and hands it to
     * the listener on the main thread; empty when the server fails.
     */
    public static <T> void load(final String path, final Class<T> type, final OnLoadListener<T> listener) {
        new Thread(() -> {
            final List<T> list = new ArrayList<>();
            try (InputStream in = new URL(server() + path).openStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token.
                JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < array.length(); i++) {
                    // Needs a public no-argument constructor. Every public field is set from the
                    // key of its name, or "" when the key is absent, so each field must be a
                    // String.
                    T item = type.newInstance();
                    for (Field field : type.getFields()) {
                        field.set(item, array.getJSONObject(i).optString(field.getName()));
                    }
                    list.add(item);
                }
            } catch (Exception e) {
                ToastTool.showToast("加载失败：" + e.getMessage());
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoad(list));
        }).start();
    }
}
