package com.quadavex.mytools.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager for looping pages: the real pages sit at positions 1 to count, with a copy of the
 * last page at 0 and of the first page at count + 1.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps a loop position to a real index in [0, count): 0 gives count - 1, 1 gives 0, and
     * count + 1 gives 0 again. count must be greater than 0.
     */
    public static int toRealPosition(int position, int count) {
        return ((position - 1) % count + count) % count;
    }
}
