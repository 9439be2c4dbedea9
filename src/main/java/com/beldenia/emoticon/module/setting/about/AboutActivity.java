/*
 * Shows an about screen with three tappable rows. One row opens the app info screen, and the other
 * two open the user agreement and privacy policy web pages inside EmoticonWebH5Activity. The
 * activity itself is the single click listener for all rows and tells them apart by view identity.
 */
package com.beldenia.emoticon.module.setting.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.missu.base.util.SelectorHelp;
import com.beldenia.emoticon.R;
import com.beldenia.emoticon.base.BaseActivity;
import com.beldenia.emoticon.common.EmoticonWebH5Activity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutAgreement;
    private LinearLayout layoutPrivacy;

    private LinearLayout layoutAppInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initHolder();
    }

    private void initHolder() {

        // Each row gets the same two-colour background selector and this activity as its listener,
        // so onClick has to compare against these fields to know which row was tapped.
        layoutAgreement = (LinearLayout) findViewById(R.id.layout_user_agreement);
        layoutAgreement.setBackground(SelectorHelp.newSeletor(0xFFFFFFFF, 0xFFF2F2F2));
        layoutAgreement.setOnClickListener(this);

        layoutPrivacy = (LinearLayout) findViewById(R.id.layout_privacy);
        layoutPrivacy.setBackground(SelectorHelp.newSeletor(0xFFFFFFFF, 0xFFF2F2F2));
        layoutPrivacy.setOnClickListener(this);

        layoutAppInfo = (LinearLayout) findViewById(R.id.layout_app_info);
        layoutAppInfo.setBackground(SelectorHelp.newSeletor(0xFFFFFFFF, 0xFFF2F2F2));
        layoutAppInfo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == layoutAppInfo) {
            startActivity(new Intent(AboutActivity.this, AppInfoActivity.class));
        } else if (v == layoutAgreement) {
            Intent intent = new Intent(AboutActivity.this, EmoticonWebH5Activity.class);
            // Passes an empty title, and the page URL includes this app's own package name, so
            // each package loads its own page.
            intent.putExtra("title", "");
            intent.putExtra("url", "http://conf.example/app/android/com.yima.dayima/xbwl/" + getPackageName() + "/agreement.html");
            startActivity(intent);
        } else {
            Intent intent = new Intent(AboutActivity.this, EmoticonWebH5Activity.class);
            intent.putExtra("title", "");
            intent.putExtra("url", "http://conf.example/app/android/com.yima.dayima/xbwl/" + getPackageName() + "/privacy.html");
            startActivity(intent);
        }


    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
