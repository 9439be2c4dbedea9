/*
 * Converts dp to pixels with the system density, rounded to the nearest pixel: 70 dp at density 2
 * gives 140.
 */
package com.missu.base.util;

import android.content.res.Resources;

public class DisplayUtil {

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
