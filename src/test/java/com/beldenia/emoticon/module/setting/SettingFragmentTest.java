package com.beldenia.emoticon.module.setting;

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
import com.beldenia.emoticon.module.diy.model.*;
import com.beldenia.emoticon.module.setting.about.*;
import com.beldenia.emoticon.tool.*;
import com.bumptech.glide.load.resource.gif.*;
import com.missu.base.util.*;

import org.junit.*;
import org.robolectric.*;

import java.io.*;
import java.nio.file.*;

public class SettingFragmentTest extends ServerTest {

    private MainActivity launched;

    private ViewPager startOnMine() {
        (launched = launch()).findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.setting_pager);
    }

    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, started(type.getName())).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View cell(int page) {
        return ((SettingFragment) launched.getSupportFragmentManager().getFragments().get(1)).adapters[page].getView(0, null, new ListView(activity)).findViewById(R.id.layout1);
    }

    @Test
    public void showsGroupsFavouritesAndFilesAndChoosesThem() throws Exception {
        TemplateModel wave = new TemplateModel();
        wave.name = "wave";
        wave.preview = SERVER + "wave.gif";
        EmoticonLocalDataHelp.saveToFavarite(wave, new ImageView(RuntimeEnvironment.getApplication()));
        new File(CommonData.ALBUM_PATH).mkdirs();
        Files.copy(Paths.get("stubs/server/templates/sunny.png"), Paths.get(CommonData.ALBUM_PATH, "sunny.png"), StandardCopyOption.REPLACE_EXISTING);
        startOnMine();
        ImageView chosen = activity.findViewById(R.id.chosen_img);
        // the files are read last, so the first file is the chosen one
        waitFor(() -> chosen.getDrawable() instanceof BitmapDrawable && cell(0).getVisibility() == View.VISIBLE);

        cell(0).performClick();
        assertEquals("sad", text(open(EmoticonGroupDetailActivity.class), R.id.title));
        cell(1).performClick();
        waitFor(() -> chosen.getDrawable() instanceof GifDrawable);
        cell(2).performClick();
        waitFor(() -> chosen.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tappingATabLabelSwitchesThePage() {
        View tabs = startOnMine().getRootView().findViewById(R.id.tab_layout);
        tabs.draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 20, 0));
        }
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.setting_pager)).getCurrentItem());
    }

    @Test
    public void aboutRowsOpenAppInfoAndTheAgreementAndPrivacyPages() throws Exception {
        startOnMine();
        activity.findViewById(R.id.about).performClick();
        activity = open(AboutActivity.class);
        activity.findViewById(R.id.layout_app_info).performClick();
        started(AppInfoActivity.class.getName());
        String page = "http://conf.example/app/android/com.yima.dayima/xbwl/com.beldenia.emoticon/";
        activity.findViewById(R.id.layout_user_agreement).performClick();
        assertEquals(page + "agreement.html", started(EmoticonWebH5Activity.class.getName()).getStringExtra("url"));
        activity.findViewById(R.id.layout_privacy).performClick();
        Activity web = open(EmoticonWebH5Activity.class);
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(page + "privacy.html", shadowOf(webView).getLastLoadedUrl());
        // an empty title leaves the heading to the page, a given one keeps it
        for (String title : new String[]{"", "协议"}) {
            web = Robolectric.buildActivity(EmoticonWebH5Activity.class, web.getIntent().putExtra("title", title)).setup().get();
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
        assertTrue(info.isFinishing());
    }
}
