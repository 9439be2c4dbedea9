/*
 * Draws a row of text tabs that follows a ViewPager: while the pager scrolls, the tab being left
 * shrinks and the next one grows. Tapping a tab moves the pager to it. setParamters supplies the
 * labels, and setupWithViewPager registers a listener that stores position and offset and asks for
 * a redraw. draw lays the labels out left to right and records each tab's left edge in topX, and
 * onTouchEvent uses those edges to map a tap to a page.
 */
package com.beldenia.emoticon.module.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.missu.base.util.DisplayUtil;

import java.lang.ref.WeakReference;

public class CustomTabLayout extends View {
    private String[] topText;
    /**
     * Has one more entry than there are labels. topX[i] is tab i's left edge and topX[i+1] its
     * right edge, including the trailing padding, as of the last draw.
     */
    private float[] topX;
    private int padding = DisplayUtil.dip2px(20);
    protected int normalTextSize = 15;
    protected int maxTextSize = 25;
    private Point downPoint = new Point();

    /**
     * Kept weak so this view does not keep the pager alive. Once the pager is collected, a tap
     * only redraws.
     */
    private WeakReference<ViewPager> weakRefercene;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final int textColor = Color.DKGRAY;

    private int position = 0;
    private float positionOffset = 0;


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            CustomTabLayout.this.position = position;
            CustomTabLayout.this.positionOffset = positionOffset;
            postInvalidate();
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    //外面传入需要在本控件显示的文字
    public void setParamters(String[] topText) {
        // topText must be non-null, and no labels are drawn until this has been called.
        this.topText = topText;
        topX = new float[topText.length + 1];
    }

    //点击事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, even when disabled or without labels, so touches never
        // reach views underneath.
        if (!isEnabled() || topText == null || topText.length == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = (int) event.getX();
            downPoint.y = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (topX != null) {
                int topPage = -1;
                // Uses the point where the finger went down, not where it lifted. A point exactly
                // on an edge, or past the last edge, matches no tab, and before the first draw
                // every edge is zero, so nothing matches.
                for (int i = 0; i < topText.length; i++) {
                    if (downPoint.x > topX[i] && downPoint.x < topX[i + 1]) {
                        topPage = i;
                    }
                }
                if (topPage >= 0 && topPage < topText.length) {
                    if (weakRefercene != null && weakRefercene.get() != null) {
                        weakRefercene.get().setCurrentItem(topPage, true);
                    }
                    postInvalidate();
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

        }
        return true;
    }


    //画笔画上去
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Fills the whole canvas white after super.draw, which covers any background drawn there.
        canvas.drawColor(Color.WHITE);
        if (topText != null && topText.length > 0) {
            float currentLeft = 0;
            for (int i = 0; i < topText.length; i++) {
                if (i == position) {
                    // The size blends between 15 and 25 by the scroll offset. At offset 0.3, tab
                    // position gets 15 + 10 × 0.7 = 22 and the next tab gets 15 + 10 × 0.3 = 18,
                    // before conversion from dp to pixels.
                    float fontSize = normalTextSize + (maxTextSize - normalTextSize) * (1 - positionOffset);
                    paint.setTextSize(DisplayUtil.dip2px(fontSize));
                } else if (i == position + 1) {
                    float fontSize = normalTextSize + (maxTextSize - normalTextSize) * (positionOffset);
                    paint.setTextSize(DisplayUtil.dip2px(fontSize));
                } else {
                    paint.setTextSize(DisplayUtil.dip2px(normalTextSize));
                }

                paint.setColor(textColor);
                // The baseline sits 15dp above the bottom edge.
                canvas.drawText(topText[i], currentLeft, getHeight() - DisplayUtil.dip2px(15), paint);
                topX[i] = currentLeft;
                // Each width is measured at the size just set, so the edges move as tabs grow and
                // shrink.
                currentLeft = currentLeft + paint.measureText(topText[i]) + padding;
            }
            topX[topX.length - 1] = currentLeft;
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        weakRefercene = new WeakReference<ViewPager>(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

}
