package com.missu.base.util;

import com.missu.base.listener.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads an address on its own thread into new File(PIC_PATH, url.hashCode() + "").
 */
public class DownLoadUtils {

    public static final String PIC_PATH = CommonData.ALBUM_PATH + ".cache/";

    // Read when the download ends, so it may be set after download() is called.
    private volatile OnDownloadListener listener;

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void download(final String url) {
        new Thread(() -> {
            File file = new File(PIC_PATH, url.hashCode() + "");
            // Written beside the target and renamed, so only a whole file looks cached.
            File part = new File(PIC_PATH, url.hashCode() + ".part");
            try {
                part.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
            } catch (Exception e) {
                part.delete();
                listener.onDownloadError(this, e);
                return;
            }
            listener.onDownloadComplete(this, file);
        }).start();
    }
}
