/*
 * Callbacks that DownLoadUtils calls on its own thread: the error, or the finished File as result.
 */
package com.missu.base.listener;

import com.missu.base.util.DownLoadUtils;

public interface OnDownloadListener {

    void onDownloadError(DownLoadUtils downloader, Exception e);

    void onDownloadComplete(DownLoadUtils downloader, Object result);
}
