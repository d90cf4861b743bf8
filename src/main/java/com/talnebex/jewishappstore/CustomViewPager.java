package com.talnebex.jewishappstore;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the main screen's tabs, declared in activity_main as viewpager.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Only the constructor that layout inflation calls; without it the XML declaration cannot be
     * inflated.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
