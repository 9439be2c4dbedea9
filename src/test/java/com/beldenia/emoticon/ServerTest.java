package com.beldenia.emoticon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import stubs.TemplateServer;

/**
 * Runs the app under Robolectric against the template server stand-in at the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    public static final String SERVER = "http://localhost:8765/files/templates/";

    static {
        try {
            TemplateServer.start(8765);
        } catch (BindException alreadyRunning) {
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        ImageLoader.getInstance().destroy();
    }
}
