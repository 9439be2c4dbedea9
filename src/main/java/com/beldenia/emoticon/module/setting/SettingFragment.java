/*
 * Builds three list pages in a pager with tab labels once the activity exists, and reloads them
 * whenever the fragment becomes visible. chooseTemplate and chooseFile load an image into the
 * large view of the instance set up last, so onActivityCreated must have run before either is
 * called.
 */
package com.beldenia.emoticon.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldenia.emoticon.R;
import com.beldenia.emoticon.data.EmoticonGroupModel;
import com.beldenia.emoticon.module.diy.adapter.DiyPagerAdapter;
import com.beldenia.emoticon.module.diy.model.TemplateModel;
import com.beldenia.emoticon.module.setting.about.AboutActivity;
import com.beldenia.emoticon.module.setting.adapter.SettingEmoticonAdapter;
import com.beldenia.emoticon.module.setting.view.CustomTabLayout;
import com.beldenia.emoticon.network.EmoticonTemplateServer;
import com.beldenia.emoticon.tool.EmoticonLocalDataHelp;
import com.bumptech.glide.Glide;
import com.missu.base.util.CommonData;

import java.io.File;

/**
 * The "mine" screen: the server's emoticon groups, the favourite templates and the saved files,
 * and the chosen one shown large. The last created instance serves the static choose methods.
 */
public class SettingFragment extends Fragment {

    /**
     * Set in onActivityCreated and read by the static choose methods.
     */
    private static SettingFragment _instance;

    /**
     * Index order matches the tab labels: server groups, favourites, saved files.
     */
    private final SettingEmoticonAdapter[] adapters = {new SettingEmoticonAdapter(), new SettingEmoticonAdapter(), new SettingEmoticonAdapter()};
    private ImageView chosenImg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _instance = this;
        chosenImg = (ImageView) getView().findViewById(R.id.chosen_img);
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.setting_pager);
        ListView[] lists = new ListView[adapters.length];
        // One ListView per adapter, paged by DiyPagerAdapter's view-array constructor.
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new ListView(getContext());
            lists[i].setAdapter(adapters[i]);
        }
        viewPager.setAdapter(new DiyPagerAdapter(lists));
        CustomTabLayout tabLayout = (CustomTabLayout) getView().findViewById(R.id.tab_layout);
        tabLayout.setParamters(new String[]{"表情包", "收藏", "下载"});
        tabLayout.setupWithViewPager(viewPager);
        getView().findViewById(R.id.about).setOnClickListener(v -> startActivity(new Intent(getActivity(), AboutActivity.class)));
        // MainActivity adds this fragment hidden, so the first load then waits for
        // onHiddenChanged.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    // Read again each time the screen shows, so new favourites and downloads appear.
    private void refresh() {
        // The groups arrive later on the main thread; the favourites and files below are read at
        // once, before them.
        EmoticonTemplateServer.load("groups", EmoticonGroupModel.class, list -> {
            adapters[0].addList(list, 0);
            adapters[0].notifyDataSetChanged();
        });
        adapters[1].addList(EmoticonLocalDataHelp.getFavarites(), 1);
        adapters[1].notifyDataSetChanged();
        // Only plain files count, so the cache folder inside the album is left out; listFiles
        // gives null when the album folder does not exist.
        adapters[2].addFiles(new File(CommonData.ALBUM_PATH).listFiles(File::isFile));
        adapters[2].notifyDataSetChanged();
    }

    public static void chooseTemplate(TemplateModel templateModel) {
        // Shows the template's preview address, the same as choosing that file.
        chooseFile(templateModel.preview);
    }

    public static void chooseFile(String path) {
        // Glide ties the load to the fragment's lifecycle.
        Glide.with(_instance).load(path).into(_instance.chosenImg);
    }
}
