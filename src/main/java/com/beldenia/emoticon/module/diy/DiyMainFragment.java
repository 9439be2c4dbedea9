/*
 * Runs the DIY screen: a pager with a template page and a text-input page, a large preview image,
 * and share, favourite and download buttons. The most recently created instance is kept in a
 * static field so that the static refresh methods can reach it. refreshTemplateModel stores the
 * selected template, shows its preview and clears any composed image. refreshHecheng records and
 * shows a composed image. onClick shares the composed image when one exists and the template
 * preview otherwise, then reports the action to the template server. initData uses the pager found
 * in initView, so it has to run after onActivityCreated.
 */
package com.beldenia.emoticon.module.diy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.beldenia.emoticon.R;
import com.beldenia.emoticon.base.BaseActivity;
import com.beldenia.emoticon.module.diy.adapter.DiyPagerAdapter;
import com.beldenia.emoticon.module.diy.model.TemplateModel;
import com.beldenia.emoticon.module.diy.view.InputTextView;
import com.beldenia.emoticon.network.EmoticonTemplateServer;
import com.beldenia.emoticon.tool.EmoticonLocalDataHelp;
import com.beldenia.emoticon.tool.SystemShareHelp;

import java.util.ArrayList;

public class DiyMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Makes initData a one-time step: only the first call creates the adapter, and later calls do
     * nothing.
     */
    private boolean init = false;


    private ViewPager viewPager;
    private ImageView main_img;
    private ImageView diy_qq;
    private ImageView diy_wechat;
    private ImageView diy_save;
    private ImageView diy_download;

    private LinearLayout chooseTemplateLayout;
    private ImageView imgTemplate;

    private LinearLayout inputTextLayout;
    private ImageView imgInputText;

    /**
     * Set by refreshHecheng and reset to null by refreshTemplateModel. Picking a new template
     * therefore drops any earlier composition, and sharing falls back to the preview.
     */
    protected String hechengPath;//表示合成图片的本地路径，为空表示未合成
    /**
     * This is static, so every instance shares it. The share, download and save branches of
     * onClick read its fields, so those buttons do nothing until refreshTemplateModel has run.
     */
    private static TemplateModel templateModel;//被选中的素材模板

    private DiyPagerAdapter diyPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_diy,container,false);
    }

    /**
     * Assigned in onActivityCreated. Both static refresh methods dereference it, so they need a
     * fragment that has reached that point. A later fragment replaces the earlier one here.
     */
    private static DiyMainFragment _instance;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _instance = this;
        BaseActivity.setColor(getActivity(),getView());
        initView();
        bindListener();
    }

    private void initView() {
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        main_img = (ImageView) getView().findViewById(R.id.main_img);
        diy_qq = (ImageView) getView().findViewById(R.id.diy_qq);
        diy_wechat = (ImageView) getView().findViewById(R.id.diy_wechat);
        diy_save = (ImageView) getView().findViewById(R.id.diy_shoucang);
        diy_download = (ImageView) getView().findViewById(R.id.diy_download);

        chooseTemplateLayout = (LinearLayout) getView().findViewById(R.id.choose_template_layout);
        imgTemplate = (ImageView) getView().findViewById(R.id.img_template);
        inputTextLayout = (LinearLayout) getView().findViewById(R.id.input_text_layout);
        imgInputText = (ImageView) getView().findViewById(R.id.img_input);
    }

    /**
     * Reads viewPager, which initView sets, so it must not be called before onActivityCreated.
     */
    public void initData() {
        if(!init){
            init = true;
            diyPagerAdapter = new DiyPagerAdapter(getContext());
            viewPager.setAdapter(diyPagerAdapter);
        }
    }



    private void bindListener() {
        diy_qq.setOnClickListener(this);
        diy_wechat.setOnClickListener(this);
        diy_save.setOnClickListener(this);
        diy_download.setOnClickListener(this);
        chooseTemplateLayout.setOnClickListener(this);
        inputTextLayout.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the template page and every other position lights the text-input
                // indicator. This matches the indices 0 and 1 that onClick passes to
                // setCurrentItem.
                if(position==0){
                    imgTemplate.setImageResource(R.drawable.icon_diy_select);
                    imgInputText.setImageResource(R.drawable.icon_diy_unselect);
                }else{
                    imgTemplate.setImageResource(R.drawable.icon_diy_unselect);
                    imgInputText.setImageResource(R.drawable.icon_diy_select);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no template selected, only the two page-switch layouts respond. The other branches
        // read fields of templateModel and cannot run without one.
        if(templateModel == null && v != chooseTemplateLayout && v != inputTextLayout){
            return;
        }
        if(v == diy_qq){
            // A non-empty composed path wins. For example, after refreshHecheng("x.gif") the share
            // sends x.gif, and after refreshTemplateModel it sends templateModel.preview.
            if (!TextUtils.isEmpty(hechengPath)){
                SystemShareHelp.shareImageToQQ(getActivity(),hechengPath);
            }else{
                SystemShareHelp.shareImageToQQ(getActivity(),templateModel.preview);
            }
            // Each share branch reports "use", download reports "download" and favourite reports
            // "save", after the local action.
            EmoticonTemplateServer.upgradeParamter(templateModel,"use");
        }else if(v==diy_wechat){
            if (!TextUtils.isEmpty(hechengPath)){
                SystemShareHelp.shareImageToWeixin(getActivity(),hechengPath);
            }else {
                SystemShareHelp.shareImageToWeixin(getActivity(),templateModel.preview);
            }
            EmoticonTemplateServer.upgradeParamter(templateModel,"use");
        }else if(v==diy_download){
            // The last argument is derived from the preview's extension. A preview ending in
            // ".gif" passes true, and one ending in ".png" passes false.
            EmoticonLocalDataHelp.saveToLocal(getContext(),templateModel.name,templateModel.preview,templateModel.preview.endsWith(".gif"));
            EmoticonTemplateServer.upgradeParamter(templateModel,"download");

        }else if(v==diy_save){
            EmoticonLocalDataHelp.saveToFavarite(templateModel,diy_save);
            EmoticonTemplateServer.upgradeParamter(templateModel,"save");
        }else if(v==chooseTemplateLayout){
            viewPager.setCurrentItem(0,true);
        }else if(v==inputTextLayout){
            viewPager.setCurrentItem(1,true);
        }
    }

    private int index = 0;

    /**
     * Shows bitmaps in turn every 100 ms, wrapping index back to 0 at the end of the list. With 3
     * bitmaps it shows 0, 1, 2, 0, 1, and so on. Each run posts itself again, so it keeps looping
     * until removed from handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(index >= bitmaps.size()){
                index = 0;
            }
            main_img.setImageBitmap(bitmaps.get(index));
            index ++;
            handler.postDelayed(runnable, 100);
        }
    };
    private Handler handler = new Handler();
    private ArrayList<Bitmap> bitmaps;


    /**
     * Sets the favourite icon from isSaved, stores the template in the shared static field and
     * loads its preview into main_img with Glide. It then clears the composed path and passes the
     * template to InputTextView.refresh.
     */
    public static void refreshTemplateModel(TemplateModel _templateModel){
        if(EmoticonLocalDataHelp.isSaved(_templateModel)){
            _instance.diy_save.setImageResource(R.drawable.icon_diy_shoucang_after);
        }else{
            _instance.diy_save.setImageResource(R.drawable.icon_diy_shoucang_before);
        }
        templateModel = _templateModel;
        ImageView imageView = (ImageView) _instance.getView().findViewById(R.id.main_img);
        Glide.with(_instance.getContext()).load(_templateModel.preview).into(imageView);
        _instance.hechengPath = null;
        InputTextView.refresh(_templateModel);
    }

    /**
     * Skips both Glide's disk cache and memory cache, so the image is read from bitmapPath on
     * every call rather than from a cached copy of an earlier load of the same path.
     */
    public static void refreshHecheng(String bitmapPath) {
        _instance.hechengPath = bitmapPath;
        ImageView imageView = (ImageView) _instance.getView().findViewById(R.id.main_img);
        Glide.with(_instance.getContext()).load(bitmapPath).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).into(imageView);
    }



}
