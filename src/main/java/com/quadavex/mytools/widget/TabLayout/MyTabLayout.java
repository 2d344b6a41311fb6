package com.quadavex.mytools.widget.TabLayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * RadioGroup of tabs kept in step with a ViewPager; when the parent is a HorizontalScrollView it
 * also scrolls toward the checked tab.
 */
public class MyTabLayout extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
	private boolean isScrollChange=false;
	private ViewPager mViewPager;
	private int nowIndex=0;
	public MyTabLayout(Context context) {
		super(context);
		init();
	}

	public MyTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		this.setOnCheckedChangeListener(this);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Set when a page change calls check(), which calls back more than once: the first
		// callback (for the old tab as it is unchecked, if one was checked) is swallowed so the
		// pager is not sent back; the later ones, for the new tab, scroll the strip.
		if(isScrollChange){
			isScrollChange=false;
			return;
		}
		
		RadioButton radioButton=(RadioButton) this.findViewById(checkedId);
		if(mViewPager!=null){
			// The page index is the button's child index, so children must be RadioButtons in page
			// order.
			mViewPager.setCurrentItem(this.indexOfChild(radioButton));
			isScrollChange=false;
		}

		if(this.getParent() instanceof HorizontalScrollView){
			// Scrolls to the tab's left edge minus the width of the child at nowIndex, skipped
			// when nowIndex is 0: left 300 and width 100 give 200.
			int right=radioButton.getLeft();
			if(nowIndex!=0){
				View v=group.getChildAt(nowIndex);
				right=right-v.getWidth();
			}
			((HorizontalScrollView)this.getParent()).smoothScrollTo(right, 0);
		}
	}

	public boolean isScrollChange() {
		return isScrollChange;
	}

	public void setScrollChange(boolean isScrollChange) {
		this.isScrollChange = isScrollChange;
	}
	
	
	//关联viewpager
	private FragmentPagerAdapter.ExtraPageChangeListener mExtraPageChangeListener;
	@Deprecated
	public FragmentPagerAdapter bindPager(ViewPager viewPager, FragmentManager fm, ArrayList<Fragment> fragments, FragmentPagerAdapter.ExtraPageChangeListener onPageChangeListener){
		mViewPager=viewPager;
		mExtraPageChangeListener = onPageChangeListener;
		return new FragmentPagerAdapter(viewPager, fm, fragments, new FragmentPagerAdapter.ExtraPageChangeListener() {
			@Override
			public void controlerChange(int index) {
				nowIndex = index;
				// Raised before check() so the first resulting onCheckedChanged returns early.
				isScrollChange = true;
				// The listener passed to bindPager must not be null, because it is called without
				// a check.
				mExtraPageChangeListener.controlerChange(index);
				// Every page needs a child at the same index.
				check(getChildAt(index).getId());
			}
		});
	}
	
}
