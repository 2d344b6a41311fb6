package com.quadavex.mytools.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private boolean IntercepterDisallowed = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Tracked so dispatchTouchEvent knows a child asked not to be intercepted.
        IntercepterDisallowed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean handled;
        // The framework clears a child's request at each touch-down without calling the method
        // above, so the field is cleared there too.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) IntercepterDisallowed = false;
        // Single-pointer events keep the child's request in force.
        if (ev.getPointerCount() > 1 && IntercepterDisallowed) {
            // with two or more pointers, allow interception while dispatching, then restore the disallow state
            requestDisallowInterceptTouchEvent(false);
            handled = super.dispatchTouchEvent(ev);
            // This goes through the override, so the field is true again afterwards, as the check
            // above required.
            requestDisallowInterceptTouchEvent(true);
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }
}
