/*
 * Shows a page with the app's version name under a toolbar. init looks up the toolbar and fills
 * the version label. onResume then configures the toolbar, so init must have run first. The
 * toolbar's back arrow and the hardware back key each post a PAGE_POP EventOrder on the default
 * EventBus, and whatever subscribes to it removes the page.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 关于 fragment
 */
public class AboutFragment extends MyFragment {

    Toolbar mToolbar;

    /**
     * Runs on every resume, so the toolbar is installed again as the activity's support action bar
     * each time the page comes back to the front, with its title blanked.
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
        return R.layout.fragment_about;
    }

    @Override
    public void onKeyDown(int keycode, KeyEvent event) {
        // Only the back key is handled, and only while the host is a ContainerActivity; in any
        // other host the key press is ignored here.
        switch (keycode) {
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

        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_about);

        // If reading the version name throws, the stack trace is printed and the label keeps
        // whatever text the layout gave it.
        try {
            ((TextView) parent.findViewById(R.id.tv_version_fragment_about))
                    .setText(MyBaseUtils.getVersionName(getmActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
