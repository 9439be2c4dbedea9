/*
 * Hosts the DIY and mine fragments in one container and flips which one is visible when a tab is
 * tapped. Both stay attached, so each keeps its views and state while hidden.
 */
package com.beldenia.emoticon;

import android.os.Bundle;
import android.view.View;

import com.beldenia.emoticon.base.BaseActivity;
import com.beldenia.emoticon.module.diy.DiyMainFragment;
import com.beldenia.emoticon.module.setting.SettingFragment;

/**
 * The launcher: the DIY screen first, and the "mine" screen, switched by two tab buttons.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Made with the activity and kept for its life, so onClick shows and hides the very instances
     * added in onCreate.
     */
    private final DiyMainFragment diyMainFragment = new DiyMainFragment();
    private final SettingFragment settingFragment = new SettingFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fragments are made anew, so none is restored beside them.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // The DIY fragment is added first, so it is first in the manager's fragment list; the mine
        // fragment starts hidden.
        getSupportFragmentManager().beginTransaction().add(R.id.container, diyMainFragment)
                .add(R.id.container, settingFragment).hide(settingFragment).commit();
        findViewById(R.id.tab_diy).setOnClickListener(this);
        findViewById(R.id.tab_mine).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        diyMainFragment.initData();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the DIY tab counts as the mine tab.
        boolean diy = v.getId() == R.id.tab_diy;
        getSupportFragmentManager().beginTransaction().show(diy ? diyMainFragment : settingFragment)
                .hide(diy ? settingFragment : diyMainFragment).commit();
    }
}
