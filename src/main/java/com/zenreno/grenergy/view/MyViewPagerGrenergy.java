/*
 * A plain ViewPager subclass. Its two constructors serve creation in code and inflation from a
 * layout, and it adds no behaviour.
 */
package com.zenreno.grenergy.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager, inflated from the layout.
 */
public class MyViewPagerGrenergy extends ViewPager {

    public MyViewPagerGrenergy(Context context) {
        super(context);
    }

    public MyViewPagerGrenergy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
