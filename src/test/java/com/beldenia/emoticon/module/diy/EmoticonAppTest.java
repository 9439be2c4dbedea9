/*
 * Robolectric tests of the whole app against a local template server on port 8765. They cover the
 * DIY screen's pages and compose, GIF splitting and encoding, saving, sharing and favourites, the
 * mine screen's lists, and the about screens. Background loads and callbacks are awaited with
 * waitFor, which runs the main looper between sleeps.
 */
package com.beldenia.emoticon.module.diy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.support.v4.view.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.beldenia.emoticon.*;
import com.beldenia.emoticon.common.*;
import com.beldenia.emoticon.module.detail.*;
import com.beldenia.emoticon.module.diy.gif.*;
import com.beldenia.emoticon.module.diy.gif.encoder.*;
import com.beldenia.emoticon.module.setting.about.*;
import com.bumptech.glide.*;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.missu.base.util.*;
import com.nostra13.universalimageloader.core.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.*;

import javax.imageio.*;
import javax.imageio.metadata.*;

import stubs.*;

@RunWith(RobolectricTestRunner.class)
public class EmoticonAppTest {

    /**
     * Base address of the files the local server serves: wave.gif and sunny.png, with none.gif
     * used as a missing file.
     */
    private static final String SERVER = "http://localhost:8765/files/templates/";

    static {
        try {
            // A second start, when the class is loaded again, finds the port in use, and the
            // server already running is kept.
            TemplateServer.start(8765);
        } catch (IOException alreadyRunning) {
        }
    }

    /**
     * The screen the helpers look views up in; the about test points it at another activity.
     */
    private Activity activity;
    private MainActivity main;
    private DiyMainFragment diy;
    private ImageView mainImg;

    // the external storage that the album folder was placed on when the app's classes loaded
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(CommonData.ALBUM_PATH).getParent());
    }

    @After
    public void tearDown() {
        // Glide and ImageLoader are process-wide singletons, so each test leaves them fresh for
        // the next test's application start.
        Glide.tearDown();
        ImageLoader.getInstance().destroy();
    }

    /** Starts the launcher; the first template, sunny.png, shows. */
    private void start() throws InterruptedException {
        // setupActivity creates, starts and resumes the launcher, so onStart has already called
        // initData.
        activity = main = Robolectric.setupActivity(MainActivity.class);
        // Index 0 is the DIY fragment, which MainActivity adds first.
        diy = (DiyMainFragment) main.getSupportFragmentManager().getFragments().get(0);
        mainImg = activity.findViewById(R.id.main_img);
        waitFor(() -> mainImg.getDrawable() != null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. Each round runs what was posted to the
        // main looper, such as load listeners and toasts, and the final assert fails the test on a
        // timeout.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent started(String className) throws InterruptedException {
        // peek waits without consuming; get then takes the intent off the queue, so a later check
        // sees only newer ones.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    private void chooseWave() throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager adds children in the order its pages were instantiated, so the grid may be
        // either child.
        GridView templates = (GridView) (pager.getChildAt(0) instanceof GridView ? pager.getChildAt(0) : pager.getChildAt(1));
        // The server lists two templates; position 1 is the GIF one.
        assertEquals(2, templates.getCount());
        templates.performItemClick(null, 1, 1);
        waitFor(() -> mainImg.getDrawable() instanceof GifDrawable);
    }

    private int icon(int id) {
        // The drawable resource that the icon was last set from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int count(String key) {
        // Requests the server counted under the key, or 0 before the first one.
        return TemplateServer.counts.getOrDefault(key, 0);
    }

    @Test
    public void opensOnTheDiyScreenSwitchesItsPagesAndSwitchesToMine() throws Exception {
        start();
        // Dumps the visible view tree to standard output.
        print(activity.getWindow().getDecorView(), "");
        assertEquals(R.drawable.icon_diy_shoucang_before, icon(R.id.diy_shoucang));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        activity.findViewById(R.id.input_text_layout).performClick();
        // The input tab moves the pager to page 1 and swaps the two tab icons.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.icon_diy_select, icon(R.id.img_input));
        assertEquals(R.drawable.icon_diy_unselect, icon(R.id.img_template));
        activity.findViewById(R.id.choose_template_layout).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.icon_diy_select, icon(R.id.img_template));

        startOnMine();
        // After the mine tab both fragments stay attached; only which one is visible changes.
        assertTrue(diy.isHidden());
        assertTrue(main.getSupportFragmentManager().getFragments().get(1).isVisible());
    }

    private static void print(View view, String indent) {
        // Hidden views and their children are skipped, and each level is indented two more spaces.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                    + (view instanceof TextView ? " " + ((TextView) view).getText() : ""));
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void composesTextOnPngAndGifAndRefusesEmptyText() throws Exception {
        start();
        View compose = activity.findViewById(R.id.compose);
        compose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Empty text gives the input toast and no compose.
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.input_text)).setText("哈哈");
        compose.performClick();
        waitFor(() -> diy.hechengPath != null);
        // A still template is composed to a non-empty PNG.
        assertTrue(diy.hechengPath.endsWith(".png") && new File(diy.hechengPath).length() > 0);

        chooseWave();
        compose.performClick();
        waitFor(() -> diy.hechengPath != null);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(diy.hechengPath)));
        // The GIF template gives one output frame per frame of wave.gif, three in all.
        assertEquals(3, reader.getNumImages(true));

        activity.findViewById(R.id.diy_wechat).performClick();
        Intent wechat = started("com.tencent.mm.ui.tools.ShareImgUI");
        // The shared URI names the composed file.
        assertTrue(wechat.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(new File(diy.hechengPath).getName()));
    }

    @Test
    public void splitsAServedGifOnceAndEncodesItBackWithItsDelays() throws Exception {
        String url = SERVER + "wave.gif";
        File cached = new File(DownLoadUtils.PIC_PATH, url.hashCode() + "");
        // Removing the cached copy makes the first split download.
        cached.delete();
        assertEquals(3, GifFactory.gifToBitmaps(null, url).size());
        // A second split reads the cached file: here under an address that serves nothing.
        String offline = "http://localhost:1/wave.gif";
        // The cached name is the address's hashCode, so a copy under the offline address's hash is
        // all the split needs.
        Files.copy(cached.toPath(), new File(DownLoadUtils.PIC_PATH, offline.hashCode() + "").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ArrayList<Bitmap> frames = GifFactory.gifToBitmaps(null, offline);
        // The first frame's corner pixel, alpha included, survives the split.
        assertEquals(0xFFE53935, frames.get(0).getPixel(0, 0));

        List<Integer> progress = new ArrayList<>();
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(GifFactory.bitmapsToGif(frames, progress::add))));
        // Three frames give three progress reports, the first being 0.
        assertEquals(Arrays.asList(0, 33, 66), progress);
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < 3; i++) {
            IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            // Frame i carries a delay of (i + 1) × 10 hundredths, as its graphic control extension
            // records it.
            assertEquals("" + (i + 1) * 10, ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
            // So few colours take the exact table path, so the pixel matches to the bit.
            assertEquals(frames.get(i).getPixel(15, 5) & 0xFFFFFF, reader.read(i).getRGB(15, 5) & 0xFFFFFF);
            if (i == 0) {
                IIOMetadataNode loop = (IIOMetadataNode) tree.getElementsByTagName("ApplicationExtension").item(0);
                // The loop extension's data: sub-block id 1, then loop count 0 in little-endian,
                // which loops forever.
                assertArrayEquals(new byte[]{1, 0, 0}, (byte[]) loop.getUserObject());
            }
        }
    }

    @Test
    public void aFileThatIsNoGifOrNoFileGivesNullAndAToast() throws Exception {
        // A served PNG is not split, and the result is null.
        assertNull(GifFactory.gifToBitmaps(null, SERVER + "sunny.png"));
        String missing = SERVER + "none.gif";
        assertNull(GifFactory.gifToBitmaps(null, missing));
        // The failed download leaves no file under the address's hash, not even a partial one.
        assertFalse(new File(DownLoadUtils.PIC_PATH, missing.hashCode() + "").exists());
        shadowOf(Looper.getMainLooper()).idle();
        // The failure shows a toast with the same prefix that InputTextView's compose failure
        // uses.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("合成失败"));
    }

    @Test
    public void aFrameOfManyColoursKeepsNearColours() throws Exception {
        Bitmap noise = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the 10000 random colours repeatable, and that many colours force the
        // 3-3-2 table.
        Random random = new Random(1);
        for (int i = 0; i < 10000; i++) {
            noise.setPixel(i % 100, i / 100, random.nextInt());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(out);
        encoder.addFrame(noise, false);
        encoder.finish();
        int[] decoded = ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getRGB(0, 0, 100, 100, null, 0, 100);
        for (int i = 0; i < 30000; i++) {
            // i / 10000 picks the channel shift 0, 8 or 16 (blue, green, red), and i % 10000 picks
            // the pixel: i = 12345 compares the green of pixel 2345, at x 45, y 23. The tolerance
            // of 32 is the widest bin error, that of blue.
            assertEquals(noise.getPixel(i % 100, i / 100 % 100) >> i / 10000 * 8 & 255, decoded[i % 10000] >> i / 10000 * 8 & 255, 32);
        }
    }

    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        // Builds the activity from the intent the current one just started, so its extras reach
        // onCreate.
        return Robolectric.buildActivity(type, started(type.getName())).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Shows the mine screen once the server's groups fill its first page, so no load outlives the test. */
    private ViewPager startOnMine() throws InterruptedException {
        activity.findViewById(R.id.tab_mine).performClick();
        ViewPager pager = activity.findViewById(R.id.setting_pager);
        waitFor(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getCount() > 0);
        return pager;
    }

    private static View cell(ViewPager pager, int child) {
        ListView list = (ListView) pager.getChildAt(child);
        // A fresh row view for position 0 from the page's adapter; its layout1 child takes the
        // tap.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.layout1);
    }

    @Test
    public void sharesDownloadsAndKeepsTemplatesThatTheMineScreenShowsAndChooses() throws Exception {
        start();
        File saved = new File(CommonData.ALBUM_PATH, "sunny.png");
        saved.delete();
        // The download button saves the current template, sunny, into the album.
        activity.findViewById(R.id.diy_download).performClick();
        waitFor(saved::exists);
        chooseWave();
        // Sharing must raise the wave template's use count on the server by one.
        int used = count("wave/use");
        activity.findViewById(R.id.diy_qq).performClick();
        Intent qq = started("com.tencent.mobileqq.activity.JumpActivity");
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        // The URI must resolve through the FileProvider to a readable file.
        assertNotNull(activity.getContentResolver().openFileDescriptor(qq.getParcelableExtra(Intent.EXTRA_STREAM), "r"));
        activity.findViewById(R.id.diy_shoucang).performClick();
        assertEquals(R.drawable.icon_diy_shoucang_after, icon(R.id.diy_shoucang));
        // The share, the download and the favourite each reach the server in the background.
        waitFor(() -> count("wave/use") == used + 1 && count("sunny/download") > 0 && count("wave/save") > 0);

        activity.finish();
        // A fresh launcher must still show wave as a favourite, so the favourite outlives the
        // activity.
        start();
        chooseWave();
        assertEquals(R.drawable.icon_diy_shoucang_after, icon(R.id.diy_shoucang));

        ViewPager pager = startOnMine();
        ImageView chosen = activity.findViewById(R.id.chosen_img);
        // pages 0 and 1 are shown; the files are read last, so the saved file is the chosen one
        waitFor(() -> chosen.getDrawable() instanceof BitmapDrawable);
        // The server lists one group.
        assertEquals(1, ((ListView) pager.getChildAt(0)).getCount());
        cell(pager, 0).performClick();
        // A group row opens the detail screen with that group's name as the heading.
        assertEquals("sad", text(open(EmoticonGroupDetailActivity.class), R.id.title));
        cell(pager, 1).performClick();
        // The favourite row chooses the wave GIF.
        waitFor(() -> chosen.getDrawable() instanceof GifDrawable);

        // a tap on the label "下载" shows the files' page
        View tabs = activity.findViewById(R.id.tab_layout);
        tabs.draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 20, 0));
        }
        assertEquals(2, pager.getCurrentItem());
        // The last child added is the files page, instantiated when page 2 came up.
        cell(pager, pager.getChildCount() - 1).performClick();
        waitFor(() -> chosen.getDrawable() instanceof BitmapDrawable);

        // no template chosen yet: share does nothing
        java.lang.reflect.Field template = DiyMainFragment.class.getDeclaredField("templateModel");
        template.setAccessible(true);
        // Clears the static template through reflection, as if none had loaded.
        template.set(null, null);
        activity.findViewById(R.id.diy_qq).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutRowsOpenAppInfoAndTheAgreementAndPrivacyPages() throws Exception {
        start();
        startOnMine();
        activity.findViewById(R.id.about).performClick();
        activity = open(AboutActivity.class);
        activity.findViewById(R.id.layout_app_info).performClick();
        started(AppInfoActivity.class.getName());
        String page = "http://conf.example/app/android/com.yima.dayima/xbwl/com.beldenia.emoticon/";
        activity.findViewById(R.id.layout_user_agreement).performClick();
        // The agreement row passes its page address in the url extra.
        assertEquals(page + "agreement.html", started(EmoticonWebH5Activity.class.getName()).getStringExtra("url"));
        activity.findViewById(R.id.layout_privacy).performClick();
        Activity web = open(EmoticonWebH5Activity.class);
        WebView webView = web.findViewById(R.id.webview);
        // The privacy page is the one the WebView loads.
        assertEquals(page + "privacy.html", shadowOf(webView).getLastLoadedUrl());
        // an empty title leaves the heading to the page, a given one keeps it
        for (String title : new String[]{"", "协议"}) {
            web = Robolectric.buildActivity(EmoticonWebH5Activity.class, web.getIntent().putExtra("title", title)).setup().get();
            // Feeds a page title through the new screen's chrome client.
            shadowOf((WebView) web.findViewById(R.id.webview)).getWebChromeClient().onReceivedTitle(webView, "隐私政策");
            assertEquals(title.isEmpty() ? "隐私政策" : title, text(web, R.id.title));
        }
    }

    @Test
    public void appInfoShowsTheVersionAndLogoAndBackCloses() throws Exception {
        AppInfoActivity info = Robolectric.setupActivity(AppInfoActivity.class);
        assertEquals("版本号:V1.0", text(info, R.id.version));
        waitFor(() -> ((ImageView) info.findViewById(R.id.logo)).getDrawable() != null);
        info.findViewById(R.id.imgBack).performClick();
        // Back finishes the screen.
        assertTrue(info.isFinishing());
    }
}
