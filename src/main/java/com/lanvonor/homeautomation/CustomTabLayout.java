/*
 * After each measure, sets TabLayout's private minimum width for scrollable tabs to an equal share
 * of its own measured width.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // With no tabs there is nothing to size, and the division below is skipped.
            if (getTabCount() == 0) { 
                return;
            }
            // Spread the tabs evenly over the measured width
            Field tabMinWidth = TabLayout.class.getDeclaredField("scrollableTabMinWidth");
            tabMinWidth.setAccessible(true);
            // Example: 1080 px wide with 3 tabs gives 360, with the int cast truncating any
            // fraction; a reflection failure is only printed and leaves the width as it was.
            tabMinWidth.set(this, (int) ((float) getMeasuredWidth() / getTabCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
