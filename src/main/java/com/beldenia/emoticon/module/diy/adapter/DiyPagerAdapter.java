/*
 * Pages over a fixed array of views, each added to the pager when instantiated and removed when
 * destroyed. The context constructor builds the DIY pages, fills the template grid from the
 * server's "templates" list, and reports to DiyMainFragment both a tapped template and the first
 * one loaded.
 */
package com.beldenia.emoticon.module.diy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.beldenia.emoticon.module.diy.DiyMainFragment;
import com.beldenia.emoticon.module.diy.model.TemplateModel;
import com.beldenia.emoticon.module.diy.view.InputTextView;
import com.beldenia.emoticon.network.EmoticonTemplateServer;
import com.bumptech.glide.Glide;
import com.missu.base.util.DisplayUtil;

/**
 * The DIY screen's two pages: the template chooser (page 0) and the text input (page 1).
 */
public class DiyPagerAdapter extends PagerAdapter {

    /**
     * Fixed at construction, so the page count and each page's position never change.
     */
    private final View[] pages;

    public DiyPagerAdapter(final Context context) {
        // Delegates first, so pages is set before the grid below is taken from it.
        this(new GridView(context), new InputTextView(context));
        // Resource 0 is never inflated, because getView builds its own image views.
        final ArrayAdapter<TemplateModel> templates = new ArrayAdapter<TemplateModel>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // A recycled cell is reused as it is; only a new one gets the 70 dp square size.
                if (imageView == null) {
                    imageView = new ImageView(context);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dip2px(70), DisplayUtil.dip2px(70)));
                }
                Glide.with(context).load(getItem(position).preview).into(imageView);
                return imageView;
            }
        };
        GridView gridView = (GridView) pages[0];
        gridView.setNumColumns(4);
        gridView.setAdapter(templates);
        // Takes the item from the adapter at tap time, so the position refers to the loaded list.
        gridView.setOnItemClickListener((parent, view, position, id) -> DiyMainFragment.refreshTemplateModel(templates.getItem(position)));

        // The listener runs on the main thread, so the adapter may be changed from it.
        EmoticonTemplateServer.load("templates", TemplateModel.class, list -> {
            templates.addAll(list);
            // The first template is chosen, so the share, download and save buttons have one.
            if (!list.isEmpty()) {
                DiyMainFragment.refreshTemplateModel(list.get(0));
            }
        });
    }

    /**
     * A pager over the given pages; the mine screen pages through its grids with it too.
     */
    public DiyPagerAdapter(View... pages) {
        this.pages = pages;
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
        // Each page is a single view, so it must leave the container before the pager instantiates
        // that position again; destroyItem sees to that.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
