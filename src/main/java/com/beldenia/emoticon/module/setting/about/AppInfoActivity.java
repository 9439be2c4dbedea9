/*
 * Shows the app's version and a rounded logo, and closes when the back image is tapped. The
 * version text comes from getAppVersionName, which reads the package's versionName through
 * PackageManager and falls back to an empty string. The logo is a bundled resource displayed
 * through Universal Image Loader.
 */
package com.beldenia.emoticon.module.setting.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.missu.base.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.beldenia.emoticon.R;
import com.beldenia.emoticon.base.BaseActivity;

public class AppInfoActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView version;
    private ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initHolder();
    }

    private void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        version = (TextView) findViewById(R.id.version);
        // If the version lookup fails or gives nothing, the label ends right after the V prefix.
        version.setText("版本号:V"+getAppVersionName(this));
        logo = (ImageView) findViewById(R.id.logo);

        // Caches the decoded logo in memory and on disk, keeps full ARGB_8888 colour, and rounds
        // the corners with a 5dp radius converted to pixels.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()//
                .cacheInMemory(true)//
                .cacheOnDisc(true)//
                .bitmapConfig(Bitmap.Config.ARGB_8888)//
                .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(5)))//
                .cacheOnDisk(true)//
                .build();

        ImageLoader.getInstance().displayImage( "drawable://"+ R.mipmap.emotion_logo, logo, options);
    }

    /**
     * Static, so it works with any Context. It never throws: any failure is printed and the
     * initial empty string is returned.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A missing or empty versionName gives an empty string rather than null.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
