package com.beldenia.emoticon.module.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenia.emoticon.MainActivity;
import com.beldenia.emoticon.R;
import com.beldenia.emoticon.ServerTest;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.missu.base.util.CommonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import stubs.TemplateServer;

public class DiyMainFragmentTest extends ServerTest {

    private MainActivity activity;
    private ViewPager pager;
    private ImageView mainImg;

    /** Starts the launcher and waits for the first template (sunny.png) to show. */
    private DiyMainFragment start() throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        pager = activity.findViewById(R.id.viewpager);
        mainImg = activity.findViewById(R.id.main_img);
        waitFor(() -> mainImg.getDrawable() != null);
        return (DiyMainFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private GridView templateGrid() {
        return (GridView) (pager.getChildAt(0) instanceof GridView ? pager.getChildAt(0) : pager.getChildAt(1));
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void chooseWave() throws InterruptedException {
        templateGrid().performItemClick(null, 1, 1);
        waitFor(() -> mainImg.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void opensOnTheDiyScreenWithTheServersTemplatesAndSwitchesToMine() throws Exception {
        DiyMainFragment diy = start();
        print(activity.getWindow().getDecorView(), "");
        View setting = activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.GONE, setting.getVisibility());
        assertEquals(2, templateGrid().getCount());
        assertEquals(R.drawable.icon_diy_shoucang_before, icon(R.id.diy_shoucang));

        activity.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, setting.getVisibility());
        assertEquals(View.GONE, diy.getView().getVisibility());
    }

    @Test
    public void tabRowsSwitchPagesAndIcons() throws Exception {
        start();
        activity.findViewById(R.id.input_text_layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.icon_diy_select, icon(R.id.img_input));
        assertEquals(R.drawable.icon_diy_unselect, icon(R.id.img_template));
        activity.findViewById(R.id.choose_template_layout).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.icon_diy_select, icon(R.id.img_template));
    }

    @Test
    public void composesTextOnGifAndPngAndRefusesEmptyText() throws Exception {
        DiyMainFragment diy = start();
        EditText input = activity.findViewById(R.id.input_text);
        View compose = activity.findViewById(R.id.compose);
        compose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());

        input.setText("哈哈");
        compose.performClick();
        waitFor(() -> diy.hechengPath != null);
        assertTrue(diy.hechengPath.endsWith(".png") && new File(diy.hechengPath).length() > 0);

        chooseWave();
        compose.performClick();
        waitFor(() -> diy.hechengPath != null);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(diy.hechengPath)));
        assertEquals(3, reader.getNumImages(true));
    }

    @Test
    public void sharesToQqAndWechatAndCountsUse() throws Exception {
        start();
        int used = TemplateServer.counts.getOrDefault("sunny/use", 0);
        activity.findViewById(R.id.diy_qq).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        Uri image = qq.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            assertTrue(in.read() >= 0);
        }

        activity.findViewById(R.id.diy_wechat).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        waitFor(() -> TemplateServer.counts.getOrDefault("sunny/use", 0) == used + 2);
    }

    @Test
    public void downloadsToTheAlbumAndKeepsTheFavouriteAcrossARestart() throws Exception {
        start();
        chooseWave();
        File saved = new File(CommonData.ALBUM_PATH, "wave.gif");
        saved.delete();
        activity.findViewById(R.id.diy_download).performClick();
        waitFor(saved::exists);
        activity.findViewById(R.id.diy_shoucang).performClick();
        assertEquals(R.drawable.icon_diy_shoucang_after, icon(R.id.diy_shoucang));
        waitFor(() -> TemplateServer.counts.getOrDefault("wave/download", 0) > 0 && TemplateServer.counts.getOrDefault("wave/save", 0) > 0);

        activity.finish();
        start();
        chooseWave();
        assertEquals(R.drawable.icon_diy_shoucang_after, icon(R.id.diy_shoucang));
    }

    /** Prints what the screen shows. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
