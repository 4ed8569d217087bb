package uk.co.garrono.Util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of fragment_home.
 */
public class HomeCustomViewPager extends ViewPager {

    public HomeCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
