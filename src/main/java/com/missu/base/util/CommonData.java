package com.missu.base.util;

import android.os.Environment;

public class CommonData {

    /**
     * The app's folder on external storage; saved emoticons land here.
     */
    public static final String ALBUM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/emoticon/";
}
