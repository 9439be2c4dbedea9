/*
 * Turns a GIF into frame bitmaps and frame bitmaps back into a GIF file. gifToBitmaps downloads
 * the GIF when no local copy exists, blocking the calling thread on lock until the download
 * listener signals. It then decodes every frame and records each frame's duration in the shared
 * static frameDuration list. bitmapsToGif reads those durations by index, so it depends on a prior
 * gifToBitmaps call for the same animation, with no more bitmaps than frames decoded.
 */
package com.beldenia.emoticon.module.diy.gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.missu.base.listener.OnDownloadListener;
import com.missu.base.util.CommonData;
import com.missu.base.util.DownLoadUtils;
import com.missu.base.util.ToastTool;
import com.beldenia.emoticon.module.diy.gif.encoder.AnimatedGifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class GifFactory {

    /**
     * Output directory for GIFs built by bitmapsToGif, separate from the download directory
     * DownLoadUtils.PIC_PATH.
     */
    public static final String PIC_PATH = CommonData.ALBUM_PATH + "template/pic/";

    /**
     * Entry i holds the duration of frame i from the last gifToBitmaps call, which clears the list
     * first.
     */
    private static ArrayList<Integer> frameDuration = new ArrayList<>();

    /**
     * gif转bitmap
     *
     * @param gifPath
     */
    public static ArrayList<Bitmap> gifToBitmaps(Context context, String gifPath) {
        try {
            frameDuration.clear();
            ArrayList<Bitmap> list = new ArrayList<Bitmap>();
            //通过GifDrawable加载gif图片
            if(!new File(DownLoadUtils.PIC_PATH, gifPath.hashCode()+"").exists()) {
                // The listener notifies on both error and completion, so the waiting thread always
                // wakes. After an error the file may be absent, the GifDrawable constructor then
                // throws, and the catch below handles it.
                DownLoadUtils downLoadUtils = new DownLoadUtils();
                downLoadUtils.setListener(new OnDownloadListener() {
                    @Override
                    public void onDownloadError(DownLoadUtils downloader, Exception e) {
                        synchronized (lock){
                            lock.notifyAll();
                        }
                    }

                    @Override
                    public void onDownloadComplete(DownLoadUtils downloader, Object result) {
                        synchronized (lock){
                            lock.notifyAll();
                        }
                    }
                });
                // The download starts while the lock is held, so its notify cannot come before
                // this wait.
                synchronized (lock){
                    downLoadUtils.download(gifPath);
                    lock.wait();
                }
            }
            // The local copy is named by the hash of the GIF path string, so repeated calls with
            // the same path reuse one file.
            File file = new File(DownLoadUtils.PIC_PATH, gifPath.hashCode()+"");
            GifDrawable gifDrawable = new GifDrawable(file);
            int frameNum = gifDrawable.getNumberOfFrames();
            for (int i = 0; i < frameNum; i++) {
                //i代表是第几帧  获取Bitmap图片
                list.add(gifDrawable.seekToFrameAndGet(i));
                frameDuration.add(gifDrawable.getFrameDuration(i));//播放一帧的时长
            }
            //添加到列表中并返回 ArrayList<Bitmap>

            return list;
        } catch (Exception e) {
            // Any failure shows a toast with the exception message and returns null, so callers
            // must check for null.
            ToastTool.showToast("合成失败："+e.getMessage());
            return null;
        }
    }

    /**
     * Encodes into memory first, then writes the bytes to a new file under PIC_PATH. It returns
     * that file's path, or null if writing fails.
     */
    public static String bitmapsToGif(ArrayList<Bitmap> listBitmap,IProgressListener progressListener) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //提供自制gif的方法
        AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
        gifEncoder.start(baos);
        // With this encoder, a repeat count of 0 makes the GIF loop indefinitely.
        gifEncoder.setRepeat(0);
        //定义每一帧的时间间隔
        int progress = 0;
        for (int i = 0; i < listBitmap.size(); i++) {
            gifEncoder.setDelay(frameDuration.get(i));
            gifEncoder.addFrame(listBitmap.get(i), false);
            // Integer division: with 10 frames the reported values are 0, 10, …, 90. The loop
            // itself never reports 100.
            progress = i*100 / listBitmap.size();
            if(progress<=100){
                progressListener.onProgress(progress);
            }
        }
        // Completes the GIF data in baos, so it must come before writeTo.
        gifEncoder.finish();

        File fPath = new File(PIC_PATH);
        if (!fPath.exists()) {
            fPath.mkdirs();
        }

        // The millisecond timestamp in the name keeps successive outputs from overwriting each
        // other.
        String gifPath = PIC_PATH + System.currentTimeMillis() + ".gif";
        try {
            FileOutputStream fos = new FileOutputStream(gifPath);
            baos.writeTo(fos);
            //释放资源
            baos.flush();
            fos.flush();
            baos.close();
            fos.close();
            return gifPath;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public interface IProgressListener{
        void onProgress(int progress);
    }

    /**
     * A single monitor shared by every gifToBitmaps call; both the wait and the listener's
     * notifyAll synchronize on it.
     */
    private static Object lock = new Object();

}
