/*
 * Shows two history lists in a swipeable pager under a row of radio-button tabs. init finds the
 * views, builds two UseHistoryFragment pages whose "type" argument is 1 for the first and 2 for
 * the second, and links pager and tabs both ways: a swipe checks the tab at the same child index,
 * and checking a tab moves the pager and recolours the labels. The toolbar arrow and the back key
 * both post a PAGE_POP EventOrder on the default EventBus.
 */
package com.alnovan.bblq4android.view.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyFragmentStatePagerAdapter;
import com.quadavex.mytools.widget.TabLayout.MyTabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * @describtion fragment消费历史
 */

public class CostHistoryFragment extends MyFragment {
    Toolbar mToolbar;
    ViewPager vpContent;
    MyTabLayout myTabLayout;

    /**
     * 设置toolbar
     */
    private void setToolBar() {
        mToolbar.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_arrow_left_0_bblq);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow posts the same PAGE_POP order as the back key, but without
                // checking what type the host activity is.
                EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so this page's toolbar is set again as the activity's action bar
        // whenever the page comes back to the front.
        setToolBar();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_cost_history;
    }

    /**
     * 返回键总控制
     *
     * @param keyCode
     * @param event
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 返回键pop
            case KeyEvent.KEYCODE_BACK:
                // The pop is posted only when the host is a ContainerActivity; any other key, or
                // any other host, does nothing here.
                if (getmActivity() instanceof ContainerActivity) {
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
                break;
        }
    }

    /**
     * 初始化
     *
     * @param parent
     */
    @Override
    protected void init(View parent) {
        super.init(parent);
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_cost_history);
        vpContent = (ViewPager) parent.findViewById(R.id.vp_content_fragment_cost_history);
        myTabLayout = (MyTabLayout) parent.findViewById(R.id.lay_tab_fragment_cost_history);
        // List order is page order: index 0 gets type 1 and index 1 gets type 2, and the tab
        // handler below relies on these two positions.
        ArrayList<Fragment> fragments = new ArrayList<>();

        UseHistoryFragment useBallHistoryFragment = new UseHistoryFragment();
        Bundle b1 = new Bundle();
        b1.putInt("type", 1);
        useBallHistoryFragment.setArguments(b1);
        fragments.add(useBallHistoryFragment);

        UseHistoryFragment useBoxHistoryFragment = new UseHistoryFragment();
        Bundle b2 = new Bundle();
        b2.putInt("type", 2);
        useBoxHistoryFragment.setArguments(b2);
        fragments.add(useBoxHistoryFragment);

        // Pages are added through the child fragment manager, so they belong to this fragment
        // rather than to the activity.
        vpContent.setAdapter(new MyFragmentStatePagerAdapter(getChildFragmentManager(), fragments));
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page position straight to the tab child at that index, so the tab
                // layout's children must be in the same order as the pages; checking the tab fires
                // the listener below, which recolours the labels.
                myTabLayout.check(myTabLayout.getChildAt(position).getId());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        myTabLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Tab ids map to fixed pages: the ball button to page 0 and the box button to page
                // 1; any other id leaves the pager and the colours unchanged.
                switch (checkedId) {
                    case R.id.btn_ball_fragment_cost_history:
                        vpContent.setCurrentItem(0);
                        changeState(0);
                        break;

                    case R.id.btn_box_fragment_cost_history:
                        vpContent.setCurrentItem(1);
                        changeState(1);
                        break;
                }
            }
        });
    }

    /**
     * 改变标签文字颜色
     *
     * @param index
     */
    void changeState(int index) {
        // Every child is cast to RadioButton, so the tab layout must hold only radio buttons.
        // Example: index 1 with two children paints child 0 black_main and child 1 red_main.
        for (int i = 0; i < myTabLayout.getChildCount(); i++) {
            if (index == i) {
                ((RadioButton) myTabLayout.getChildAt(i)).setTextColor(ContextCompat.getColor(getmActivity(), R.color.red_main));
            } else {
                ((RadioButton) myTabLayout.getChildAt(i)).setTextColor(ContextCompat.getColor(getmActivity(), R.color.black_main));

            }
        }
    }


}
