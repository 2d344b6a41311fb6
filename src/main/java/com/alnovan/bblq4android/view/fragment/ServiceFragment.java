/*
 * Contact page with a toolbar back arrow and a phone entry; tapping the entry opens the dialer
 * with a fixed number filled in. Back from the toolbar or the back key posts PAGE_POP on EventBus.
 * The toolbar is set up again on each resume, using the view bound in init.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import org.greenrobot.eventbus.EventBus;

//联系客服
public class ServiceFragment extends MyFragment {
    Toolbar mToolbar;

    //设置toolBar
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
        return R.layout.fragment_service;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // PAGE_POP is posted only when the host is a ContainerActivity; any other key is ignored.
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


        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_service);

        parent.findViewById(R.id.tv_title_phone_fragment_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:400-0000-000"));
                startActivity(intent);
            }
        });
    }
}
