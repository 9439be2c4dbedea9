package com.beldenia.emoticon.module.diy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.beldenia.emoticon.module.diy.DiyMainFragment;
import com.beldenia.emoticon.module.diy.model.TemplateModel;
import com.beldenia.emoticon.module.diy.view.InputTextView;
import com.beldenia.emoticon.network.EmoticonTemplateServer;
import com.bumptech.glide.Glide;
import com.missu.base.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The DIY screen's two pages: the template chooser (page 0) and the text input (page 1).
 */
public class DiyPagerAdapter extends PagerAdapter {

    private final List<TemplateModel> templates = new ArrayList<>();
    private final View[] pages;

    public DiyPagerAdapter(final Context context) {
        final BaseAdapter gridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return templates.size();
            }

            @Override
            public TemplateModel getItem(int position) {
                return templates.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(context);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dip2px(70), DisplayUtil.dip2px(70)));
                }
                Glide.with(context).load(getItem(position).preview).into(imageView);
                return imageView;
            }
        };
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiyMainFragment.refreshTemplateModel(templates.get(position));
            }
        });
        pages = new View[]{gridView, new InputTextView(context)};

        EmoticonTemplateServer.load("templates", TemplateModel.class, new EmoticonTemplateServer.OnLoadListener<TemplateModel>() {
            @Override
            public void onLoad(List<TemplateModel> list) {
                templates.addAll(list);
                gridAdapter.notifyDataSetChanged();
                // The first template is chosen, so the share, download and save buttons have one.
                if (!list.isEmpty()) {
                    DiyMainFragment.refreshTemplateModel(list.get(0));
                }
            }
        });
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
