package com.beldenia.emoticon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.os.*;

import com.bumptech.glide.*;
import com.missu.base.util.*;
import com.nostra13.universalimageloader.core.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.util.function.*;

import stubs.*;

@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    public static final String SERVER = "http://localhost:8765/files/templates/";

    static {
        try {
            TemplateServer.start(8765);
        } catch (IOException alreadyRunning) {
        }
    }

    protected Activity activity;

    protected MainActivity launch() {
        return (MainActivity) (activity = Robolectric.setupActivity(MainActivity.class));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected Intent started(String className) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    // the external storage that the album folder was placed on when the app's classes loaded
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(CommonData.ALBUM_PATH).getParent());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        ImageLoader.getInstance().destroy();
    }
}
