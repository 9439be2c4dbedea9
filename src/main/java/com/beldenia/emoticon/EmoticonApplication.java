/*
 * Keeps the application context in a static field for code that has no context of its own. It also
 * sets up the toast helper and the image loader before any screen starts.
 */
package com.beldenia.emoticon;

import android.app.Application;
import android.content.Context;

import com.missu.base.util.ToastTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class EmoticonApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ToastTool.init(context);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }
}
