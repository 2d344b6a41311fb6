/*
 * Backs a ViewPager with a list of Fragments, and the constructor registers it as both the pager's
 * adapter and its page-change listener. Each page's key object is the fragment's root view:
 * instantiateItem adds the fragment to the FragmentManager when it is not yet added and attaches
 * its view to the pager, while destroyItem only detaches the view. Selecting a page pauses the
 * fragment stored as current, resumes the new one and reports the index to an optional
 * ExtraPageChangeListener. The list can be swapped or edited at runtime; each edit calls
 * notifyDataSetChanged, and getItemPosition makes the pager rebuild every page.
 */
package com.quadavex.mytools.utils.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.widget.viewpager.LoopViewPager;

import java.util.ArrayList;

@Deprecated
public class FragmentPagerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener {

    //	协助ViewPager，viewpager控制器，titles标题名字
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Held by reference: the constructor and updateFragments store the caller's list itself, so
     * addFragment and deleteFragment also change the caller's list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Index of the last selected page, read in onPageSelected to pause the page being left; it
     * starts at 0 to match the page shown first.
     */
    private int currentPage = 0;
    private int positionOffset = 0;
    private ViewPager mViewPager;

    private ExtraPageChangeListener extraPageChangeListener;

    public FragmentPagerAdapter(ViewPager viewPager, FragmentManager fragmentManager,
                                ArrayList<Fragment> fragments, ExtraPageChangeListener extraPageChangeListener)
    {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.extraPageChangeListener = extraPageChangeListener;
        mViewPager = viewPager;
        viewPager.setAdapter(this);//主要
        viewPager.setOnPageChangeListener(this);//监听回调
        // Reports page 0 up front, matching the initial currentPage.
        if (extraPageChangeListener != null) extraPageChangeListener.controlerChange(0);
    }

    /**
     * Only the view is removed; the fragment stays added to the FragmentManager, so a later
     * instantiateItem skips the transaction and just reattaches the view.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 移除已加载的碎片
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return fragments!=null?fragments.size():0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 创建碎片界面
        Fragment fragment;
        // A LoopViewPager position is mapped with LoopViewPager.toRealPosition and then reduced
        // modulo the count, so the index used stays inside the list.
        if (mViewPager instanceof LoopViewPager) {
            position = LoopViewPager.toRealPosition(position, getCount());
            fragment = fragments.get(position % getCount());
        } else fragment = fragments.get(position);
        // A fragment that is not yet added but is a MyFragment reporting isDestroy is not added
        // again; its current view is returned as it is.
        if (!fragment.isAdded()) { // 如果没有被添加
            if (fragment instanceof MyFragment &&
                    ((MyFragment) fragment).isDestroy())
                return fragment.getView();
            // 开启事务
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The tag joins the class's simple name with the current time in milliseconds, so two
            // fragments of the same class normally get different tags.
            ft.add(fragment, fragment.getClass().getSimpleName() + System.currentTimeMillis());
            // executePendingTransactions follows the commit so the add runs now and the fragment's
            // view can be read right below.
            ft.commitAllowingStateLoss();
            // 提交事务
            fragmentManager.executePendingTransactions();
        }

        // addView throws for a child that already has a parent, so a view still attached from an
        // earlier call is not added twice.
        if (fragment.getView().getParent() == null)
            container.addView(fragment.getView());

        return fragment.getView();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        // instantiateItem returns the fragment's view as the page key, so identity comparison
        // matches a page to its view.
        return arg0 == arg1;
    }

    @Override
    public void onPageScrolled(int position, float offset,
                               int positionOffsetPixels) {
        positionOffset = positionOffsetPixels;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int position) {
        // When the stored index is past the end of the list, for example after deletions, it is
        // reset to 0 and this selection is dropped: nothing is paused or resumed and the listener
        // is not told.
        if (currentPage >= fragments.size()) {
            currentPage = 0;
            return;
        }
        // Example: moving from page 1 to page 2 pauses fragment 1, resumes fragment 2 and sets its
        // user-visible hint only if it is added, then stores 2 and reports 2.
        fragments.get(currentPage).onPause();
        if (fragments.get(position).isAdded()) {

            fragments.get(position).onResume();
            fragments.get(position).setUserVisibleHint(true);
        }
        currentPage = position;
        if (extraPageChangeListener != null) {
            extraPageChangeListener.controlerChange(position);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPositionOffset() {
        return positionOffset;
    }

    public void updateFragments() {
        this.notifyDataSetChanged();
    }

    public void updateFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        this.notifyDataSetChanged();
    }

    public void updateFragment(int position, Fragment fragment) {
        fragments.set(position, fragment);
        this.notifyDataSetChanged();
    }

    public void updateFragment(Fragment oldFragment, Fragment newFragment) {
        int index = fragments.indexOf(oldFragment);
        if (index != -1) updateFragment(index, newFragment);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        this.notifyDataSetChanged();
    }

    public void deleteFragment(Fragment fragment) {
        int index = fragments.indexOf(fragment);
        if (index != -1) {
            deleteFragment(index);
        }
    }

    public void deleteFragment(int position) {
        fragments.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE tells the pager that every page moved, so notifyDataSetChanged makes it
        // destroy and re-instantiate all pages; with no pages it falls back to PagerAdapter's
        // default.
        return getCount() > 0 ? POSITION_NONE : super.getItemPosition(object);
    }

    public Fragment getItem(int postion) {
        return fragments.get(postion);
    }

    public ArrayList<String> getTitles() {
        return titles;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Once titles are set they are indexed by page position, so the list needs at least one
        // title per page.
        return titles.size() > 0 ? titles.get(position)
                : super.getPageTitle(position);
    }

    public interface ExtraPageChangeListener {
        void controlerChange(int position);
    }
}
