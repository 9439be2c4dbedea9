/*
 * Base activity of the app, a support FragmentActivity, with a helper that paints an activity's
 * status bar in the colorPrimary resource.
 */
package com.beldenia.emoticon.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beldenia.emoticon.R;

public class BaseActivity extends FragmentActivity {

    public static void setColor(Activity activity, View view) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
    }
}
