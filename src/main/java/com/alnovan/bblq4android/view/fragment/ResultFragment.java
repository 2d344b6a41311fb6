/*
 * Displays one finished use record passed in as JSON under the "data" argument. init parses it
 * into UseData and fills in the amount, type, id and a whole-minute duration. Back navigation
 * posts PAGE_POP on the default EventBus.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.UseData;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ResultFragment extends MyFragment {
    Toolbar mToolbar;
    TextView tvTime, tvMoney, tvOrderSn, tvType;
    UseData mUseData;

    /**
     * Depends on mToolbar, which init assigns, and on an AppCompatActivity host.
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
        return R.layout.fragment_result;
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
        // getArguments() must be non-null and hold a "data" string that parses into UseData, since
        // the fields below are read without any null check.
        mUseData = MyBaseUtils.getJsonData(getArguments().getString("data"), new TypeToken<UseData>() {
        });
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_result);
        tvMoney = (TextView) parent.findViewById(R.id.tv_money_fragment_result);
        tvOrderSn = (TextView) parent.findViewById(R.id.tv_order_sn_fragment_result);
        tvType = (TextView) parent.findViewById(R.id.tv_type_fragment_result);
        tvTime = (TextView) parent.findViewById(R.id.tv_time_fragment_result);
        // The amount text is a fixed prefix character followed by consume as String.valueOf prints
        // it.
        tvMoney.setText("\uffe5" + String.valueOf(mUseData.consume));
        tvType.setText(mUseData.type);
        // id goes into the order-number field and must be a String or CharSequence for this
        // setText overload.
        tvOrderSn.setText(mUseData.id);
        // The millisecond span is truncated to whole minutes: 150000 ms gives 2, and 59000 ms
        // gives 0. A negative span also gives a value below 1.
        long time = TimeUnit.MILLISECONDS.toMinutes(mUseData.endTime - mUseData.startTime);
        // Durations under one minute are shown as one minute
        tvTime.setText(String.valueOf(time < 1 ? 1 : time) + "分钟");
    }
}
