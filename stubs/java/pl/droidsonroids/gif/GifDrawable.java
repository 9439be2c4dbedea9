package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder loads on Android only:
 * the members GifFactory calls, decoding with Glide's StandardGifDecoder.
 */
public class GifDrawable {

    private final StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));

    public GifDrawable(File file) throws IOException {
        if (decoder.read(Files.readAllBytes(file.toPath())) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a GIF: " + file);
        }
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    // Each frame is decoded over the one before it, so frames are read in order.
    public Bitmap seekToFrameAndGet(int index) {
        if (index <= decoder.getCurrentFrameIndex()) {
            decoder.resetFrameIndex();
        }
        Bitmap frame = null;
        while (decoder.getCurrentFrameIndex() < index) {
            decoder.advance();
            frame = decoder.getNextFrame();
        }
        return frame;
    }

    public int getFrameDuration(int index) {
        return decoder.getDelay(index);
    }
}
