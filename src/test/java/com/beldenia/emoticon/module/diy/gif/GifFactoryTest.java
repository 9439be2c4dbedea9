package com.beldenia.emoticon.module.diy.gif;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.graphics.*;
import android.os.*;

import com.beldenia.emoticon.*;
import com.beldenia.emoticon.module.diy.gif.encoder.*;
import com.missu.base.util.*;

import org.junit.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import javax.imageio.*;
import javax.imageio.metadata.*;

public class GifFactoryTest extends ServerTest {

    @Test
    public void splitsAServedGifOnceAndEncodesItBackWithItsDelays() throws Exception {
        String url = SERVER + "wave.gif";
        File cached = new File(DownLoadUtils.PIC_PATH, url.hashCode() + "");
        cached.delete();
        assertEquals(3, GifFactory.gifToBitmaps(null, url).size());
        // A second split reads the cached file: here under an address that serves nothing.
        String offline = "http://localhost:1/wave.gif";
        Files.copy(cached.toPath(), new File(DownLoadUtils.PIC_PATH, offline.hashCode() + "").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ArrayList<Bitmap> frames = GifFactory.gifToBitmaps(null, offline);
        assertEquals(0xFFE53935, frames.get(0).getPixel(0, 0));

        List<Integer> progress = new ArrayList<>();
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(GifFactory.bitmapsToGif(frames, progress::add))));
        assertEquals(Arrays.asList(0, 33, 66), progress);
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < 3; i++) {
            IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            assertEquals("" + (i + 1) * 10, ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
            assertEquals(frames.get(i).getPixel(15, 5) & 0xFFFFFF, reader.read(i).getRGB(15, 5) & 0xFFFFFF);
            if (i == 0) {
                IIOMetadataNode loop = (IIOMetadataNode) tree.getElementsByTagName("ApplicationExtension").item(0);
                assertArrayEquals(new byte[]{1, 0, 0}, (byte[]) loop.getUserObject());
            }
        }
    }

    @Test
    public void aFileThatIsNoGifOrNoFileGivesNullAndAToast() throws Exception {
        assertNull(GifFactory.gifToBitmaps(null, SERVER + "sunny.png"));
        String missing = SERVER + "none.gif";
        assertNull(GifFactory.gifToBitmaps(null, missing));
        assertFalse(new File(DownLoadUtils.PIC_PATH, missing.hashCode() + "").exists());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("合成失败"));
    }

    @Test
    public void aFrameOfManyColoursKeepsNearColours() throws Exception {
        Bitmap noise = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int i = 0; i < 10000; i++) {
            noise.setPixel(i % 100, i / 100, 0xFF000000 | random.nextInt(0x1000000));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(out);
        encoder.addFrame(noise, false);
        encoder.finish();
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        for (int i = 0; i < 30000; i++) {
            int shift = i / 10000 * 8;
            int x = i % 100;
            int y = i / 100 % 100;
            assertEquals(noise.getPixel(x, y) >> shift & 255, image.getRGB(x, y) >> shift & 255, 32);
        }
    }
}
