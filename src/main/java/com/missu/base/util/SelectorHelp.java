/*
 * Builds a background that shows pressedColor while pressed and normalColor otherwise.
 */
package com.missu.base.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorHelp {

    public static StateListDrawable newSeletor(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches everything and the first matching state wins, so it must
        // come after the pressed one.
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }
}
