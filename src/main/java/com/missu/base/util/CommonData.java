/*
 * Shared paths; ALBUM_PATH is fixed from the external storage folder when the class first loads.
 */
package com.missu.base.util;

import android.os.Environment;

public class CommonData {

    // saved emoticons land here
    public static final String ALBUM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/emoticon/";
}
