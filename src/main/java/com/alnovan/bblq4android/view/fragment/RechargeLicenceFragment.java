/*
 * Static screen with only a toolbar. Its back arrow, and the back key when hosted in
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

public class RechargeLicenceFragment extends MyFragment {
    Toolbar mToolbar;

    /**
     * Uses mToolbar, so init must have run first; the cast assumes an AppCompatActivity host.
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
        // Each return to this screen installs this toolbar as the support action bar again.
        initToolbar();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_recharge_licence;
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
        // The toolbar is the only view this screen keeps a reference to.
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_use_licence);

    }
}
