package com.beldenia.emoticon.module.diy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.content.*;
import android.os.*;
import android.support.v4.view.*;
import android.view.*;
import android.widget.*;

import com.beldenia.emoticon.*;
import com.bumptech.glide.load.resource.gif.*;
import com.missu.base.util.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;

import javax.imageio.*;

import stubs.*;

public class DiyMainFragmentTest extends ServerTest {

    private ViewPager pager;
    private ImageView mainImg;
    private DiyMainFragment diy;

    /** Starts the launcher; the first template, sunny.png, shows. */
    private void start() throws InterruptedException {
        diy = (DiyMainFragment) launch().getSupportFragmentManager().getFragments().get(0);
        pager = activity.findViewById(R.id.viewpager);
        mainImg = activity.findViewById(R.id.main_img);
        waitFor(() -> mainImg.getDrawable() != null);
    }

    private void chooseWave() throws InterruptedException {
        GridView templates = (GridView) (pager.getChildAt(0) instanceof GridView ? pager.getChildAt(0) : pager.getChildAt(1));
        assertEquals(2, templates.getCount());
        templates.performItemClick(null, 1, 1);
        waitFor(() -> mainImg.getDrawable() instanceof GifDrawable);
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int count(String key) {
        return TemplateServer.counts.getOrDefault(key, 0);
    }

    @Test
    public void opensOnTheDiyScreenSwitchesItsPagesAndSwitchesToMine() throws Exception {
        start();
        print(activity.getWindow().getDecorView(), "");
        assertEquals(R.drawable.icon_diy_shoucang_before, icon(R.id.diy_shoucang));
        activity.findViewById(R.id.input_text_layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.icon_diy_select, icon(R.id.img_input));
        assertEquals(R.drawable.icon_diy_unselect, icon(R.id.img_template));
        activity.findViewById(R.id.choose_template_layout).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.icon_diy_select, icon(R.id.img_template));

        activity.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(diy.isHidden());
        assertTrue(diy.getFragmentManager().getFragments().get(1).isVisible());
    }

    @Test
    public void composesTextOnPngAndGifAndRefusesEmptyText() throws Exception {
        start();
        View compose = activity.findViewById(R.id.compose);
        compose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.input_text)).setText("哈哈");
        compose.performClick();
        waitFor(() -> diy.hechengPath != null);
        assertTrue(diy.hechengPath.endsWith(".png") && new File(diy.hechengPath).length() > 0);

        chooseWave();
        compose.performClick();
        waitFor(() -> diy.hechengPath != null);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(diy.hechengPath)));
        assertEquals(3, reader.getNumImages(true));

        activity.findViewById(R.id.diy_wechat).performClick();
        Intent wechat = started("com.tencent.mm.ui.tools.ShareImgUI");
        assertTrue(wechat.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(new File(diy.hechengPath).getName()));
    }

    @Test
    public void sharesTheTemplateToQqAndCountsItsUse() throws Exception {
        start();
        int used = count("sunny/use");
        activity.findViewById(R.id.diy_qq).performClick();
        Intent qq = started("com.tencent.mobileqq.activity.JumpActivity");
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        assertNotNull(activity.getContentResolver().openFileDescriptor(qq.getParcelableExtra(Intent.EXTRA_STREAM), "r"));
        waitFor(() -> count("sunny/use") == used + 1);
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
        waitFor(() -> count("wave/download") > 0 && count("wave/save") > 0);

        activity.finish();
        start();
        chooseWave();
        assertEquals(R.drawable.icon_diy_shoucang_after, icon(R.id.diy_shoucang));
    }

    /** Prints what the screen shows. */
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
