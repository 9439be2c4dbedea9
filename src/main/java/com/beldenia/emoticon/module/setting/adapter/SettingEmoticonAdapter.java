/*
 * Feeds a list whose rows each hold four image cells, and shows one of three data sets at a time:
 * emoticon groups, templates, or image file paths. currentIndex picks the set. addList sets it to
 * the type passed in (0 for groups, 1 for templates), addFiles sets it to 2, and getCount and
 * getView read only the set it names. Tapping a group opens its detail screen. Tapping a template
 * or file reports the choice to SettingFragment through its static chooseTemplate and chooseFile.
 */
package com.beldenia.emoticon.module.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.beldenia.emoticon.R;
import com.beldenia.emoticon.data.EmoticonGroupModel;
import com.beldenia.emoticon.module.detail.EmoticonGroupDetailActivity;
import com.beldenia.emoticon.module.diy.model.TemplateModel;
import com.beldenia.emoticon.module.setting.SettingFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingEmoticonAdapter extends BaseAdapter {

    private List<EmoticonGroupModel> groupList;
    private List<TemplateModel> templateList;

    private List<String> fileList;

    /**
     * 0 means groups, 1 templates, 2 files. Any other value makes getCount return 0 rows and
     * getView bind nothing.
     */
    private int currentIndex;

    public SettingEmoticonAdapter() {
        groupList = new ArrayList<>();
        fileList = new ArrayList<>();
        this.templateList = new ArrayList<>();
        currentIndex=0;
    }

    /**
     * The element type is not checked, so the list must match type: EmoticonGroupModel for 0,
     * TemplateModel for 1. Any other type leaves all three lists empty. Neither add method calls
     * notifyDataSetChanged, so the list view has to be refreshed by the caller.
     */
    public void addList(List<?> templateList, int type) {
        currentIndex = type;
        groupList.clear();
        this.templateList.clear();
        fileList.clear();
        if (templateList!=null&&templateList.size()>0) {
            // Collections.reverse reorders the caller's own list in place before copying. Items
            // therefore show last-first, and the caller's list is left reversed too.
            Collections.reverse(templateList);
            switch (type) {
                case 0:
                    groupList.addAll((List<EmoticonGroupModel>) templateList);
                    break;
                case 1:
                    this.templateList.addAll((List<TemplateModel>)templateList);
                    // Selects the first shown template at once, which was the last item of the
                    // list as passed in.
                    SettingFragment.chooseTemplate(this.templateList.get(0));
                    break;

            }

        }
    }

    /**
     * Switches to file mode and stores the absolute paths in array order; a null array gives an
     * empty list. The group and template lists are not cleared here, but getCount ignores them in
     * this mode.
     */
    public void addFiles(File[] files ){
        currentIndex = 2;
        fileList.clear();
        if (files!=null){
            for (File file:files){
                fileList.add(file.getAbsolutePath());
            }
        }
        // When at least one file is present, the first one is chosen straight away, just as
        // addList does for templates.
        if (fileList.size()>0){
            SettingFragment.chooseFile(fileList.get(0));
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        switch (currentIndex){
            case 0:
                count = groupList.size();
                break;
            case 1:
                count = templateList.size();
                break;
            case 2:
                count = fileList.size();
                break;
        }
        // Rounds up to whole rows of four. For example, 9 items give 9 / 4 = 2, plus 1, so 3 rows,
        // while 8 items give exactly 2 rows.
        if (count % 4 == 0) {
            return count / 4;
        } else {
            return count / 4 + 1;
        }

    }

    @Override
    public TemplateModel getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_emoticon, null);
        }

        // Row p covers list indices 4p to 4p+3. With 9 items, row 2 binds index 8 into the first
        // cell and hides the other three.
        switch (currentIndex){
            case 0:
                bindData(groupList, position * 4, convertView.findViewById(R.id.layout1), (ImageView) convertView.findViewById(R.id.img1));
                bindData(groupList, position * 4 + 1, convertView.findViewById(R.id.layout2), (ImageView) convertView.findViewById(R.id.img2));
                bindData(groupList, position * 4 + 2, convertView.findViewById(R.id.layout3), (ImageView) convertView.findViewById(R.id.img3));
                bindData(groupList, position * 4 + 3, convertView.findViewById(R.id.layout4), (ImageView) convertView.findViewById(R.id.img4));
                break;
            case 1:
                bindTemplateModel(templateList, position * 4, convertView.findViewById(R.id.layout1), (ImageView) convertView.findViewById(R.id.img1));
                bindTemplateModel(templateList, position * 4 + 1, convertView.findViewById(R.id.layout2), (ImageView) convertView.findViewById(R.id.img2));
                bindTemplateModel(templateList, position * 4 + 2, convertView.findViewById(R.id.layout3), (ImageView) convertView.findViewById(R.id.img3));
                bindTemplateModel(templateList, position * 4 + 3, convertView.findViewById(R.id.layout4), (ImageView) convertView.findViewById(R.id.img4));
                break;
            case 2:
                bindFile(fileList, position * 4, convertView.findViewById(R.id.layout1), (ImageView) convertView.findViewById(R.id.img1));
                bindFile(fileList, position * 4 + 1, convertView.findViewById(R.id.layout2), (ImageView) convertView.findViewById(R.id.img2));
                bindFile(fileList, position * 4 + 2, convertView.findViewById(R.id.layout3), (ImageView) convertView.findViewById(R.id.img3));
                bindFile(fileList, position * 4 + 3, convertView.findViewById(R.id.layout4), (ImageView) convertView.findViewById(R.id.img4));
                break;
        }



        return convertView;
    }

    /**
     * Cells past the end of the list are set INVISIBLE rather than GONE, so a short last row keeps
     * its four-cell spacing. A recycled row gets a new click listener on every bind, so a tap
     * always refers to the item now shown.
     */
    private void bindFile(final List<String> fileList, int index, View v, ImageView aImg){
        if (fileList.size()>index){
            final String fileUrl = fileList.get(index);
            v.setVisibility(View.VISIBLE);
            Glide.with(v.getContext()).load(fileUrl).into(aImg);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingFragment.chooseFile(fileUrl);
                }
            });
        }else{
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Group cells load the group's emoticonUrl, and a tap opens EmoticonGroupDetailActivity for
     * that group.
     */
    private void bindData(final List<EmoticonGroupModel> emotionList, int index, View v, ImageView aImg) {
        if (emotionList.size() > index) {
            final EmoticonGroupModel emoticonGroupModel = emotionList.get(index);
            v.setVisibility(View.VISIBLE);
            Glide.with(v.getContext()).load(emoticonGroupModel.emoticonUrl).into(aImg);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmoticonGroupDetailActivity.toActivity(v.getContext(), emoticonGroupModel);
                }
            });
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Template cells load the preview image, and a tap passes that template to
     * SettingFragment.chooseTemplate.
     */
    private void bindTemplateModel(List<TemplateModel> templateList, int index, View v, ImageView aImg) {
        if (templateList.size() > index) {
            final TemplateModel templateModel = templateList.get(index);
            v.setVisibility(View.VISIBLE);
            Glide.with(v.getContext()).load(templateModel.preview).into(aImg);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击之后选择条目
                    SettingFragment.chooseTemplate(templateModel);
                }
            });
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }
}
