/*
 * Shows one emoticon group, with its name as the heading and its image loaded by Glide. toActivity
 * packs the group into the intent that onCreate reads back.
 */
package com.beldenia.emoticon.module.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenia.emoticon.R;
import com.beldenia.emoticon.base.BaseActivity;
import com.beldenia.emoticon.data.EmoticonGroupModel;
import com.bumptech.glide.Glide;

public class EmoticonGroupDetailActivity extends BaseActivity {

    /**
     * Puts the group under the "group" key that onCreate reads; the model is Serializable for
     * this.
     */
    public static void toActivity(Context context, EmoticonGroupModel emoticonGroupModel) {
        context.startActivity(new Intent(context, EmoticonGroupDetailActivity.class).putExtra("group", emoticonGroupModel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // The extra must be present, which holds when the screen is opened through toActivity.
        EmoticonGroupModel emoticonGroupModel = (EmoticonGroupModel) getIntent().getSerializableExtra("group");
        ((TextView) findViewById(R.id.title)).setText(emoticonGroupModel.name);
        Glide.with(this).load(emoticonGroupModel.emoticonUrl).into((ImageView) findViewById(R.id.emoticon));
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
    }
}
