/*
 * Static rules screen holding only a toolbar. Its back arrow, and the back key when hosted in
 * ContainerActivity, post a PAGE_POP EventOrder on the default EventBus.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import org.greenrobot.eventbus.EventBus;

public class RuleFragment extends MyFragment {
    Toolbar mToolbar;

    /**
     * Relies on mToolbar from init and on an AppCompatActivity host; the click listener is
     * replaced on each resume.
     */
    public void initToolbar() {
        mToolbar.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_arrow_left_0_bblq);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initToolbar();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_rule;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getmActivity() instanceof ContainerActivity) {
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
                break;
        }
    }

    @Override
    protected void init(View parent) {
        super.init(parent);
        // The toolbar is the only view bound, and initToolbar depends on it being set here.
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_rule);
    }
}
