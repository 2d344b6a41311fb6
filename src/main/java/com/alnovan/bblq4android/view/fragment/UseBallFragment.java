/*
 * Shows a ball use that is still running and watches for its end. init reads the UseData passed as
 * JSON under the "data" argument, fills the serial fields and starts a repeating MyTimer. Every
 * tick redraws the elapsed minutes, and every second tick polls the current service. A poll that
 * still reports a ball replaces mUseData and shows its cost. Any other answer calls getBallResult,
 * which on success stops the timer, opens the result screen and posts PAGE_FINISH. onResume polls
 * and redraws at once and reads mUseData, so init must have run before it.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.StateData;
import com.alnovan.bblq4android.model.data.UseData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.MyTimer;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class UseBallFragment extends MyFragment implements View.OnClickListener {

    Toolbar mToolbar;

    TextView tvDeviceSn;
    TextView tvUseSn;
    TextView tvTime;
    TextView tvMoney;

    /**
     * Starts as the argument data and is replaced by every poll that reports a ball, so later
     * minute counts and the result request use the server's startTime and deviceSn.
     */
    UseData mUseData;
    /**
     * Set to null wherever it is stopped, and each stop checks for null first, so a stop in
     * onDestroy after the result arrived is skipped.
     */
    MyTimer timer;

    @Override
    public void onResume() {
        super.onResume();
        initToolbar();
        getState();
        // toMinutes truncates, so 45 seconds gives 0 and is shown as 1分钟, while 150 seconds gives
        // 2. A start time in the future gives a negative value, which is also shown as 1.
        long min = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - mUseData.startTime);
        tvTime.setText((min <= 0 ? 1 : min) + "分钟");
    }

    public void initToolbar() {
        mToolbar.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mToolbar);
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_use_ball;
    }

    /**
     * Key events passed to this fragment are ignored.
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    @Override
    protected void init(View parent) {
        super.init(parent);
        mUseData = MyBaseUtils.getJsonData(getArguments().getString("data"), new TypeToken<UseData>() {
        });
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_use_ball);
        tvDeviceSn = (TextView) parent.findViewById(R.id.tv_device_sn_fragment_use_ball);
        tvUseSn = (TextView) parent.findViewById(R.id.tv_use_sn_fragment_use_ball);
        tvTime = (TextView) parent.findViewById(R.id.tv_time_fragment_use_ball);
        tvMoney = (TextView) parent.findViewById(R.id.tv_money_fragment_use_ball);
        tvDeviceSn.setText(mUseData.deviceSn);
        tvUseSn.setText(mUseData.ballSn);
        timer = new MyTimer(1, 1000 * 30, true, new MyTimer.TimerListener() {
            int count = 0;

            @Override
            public void nowTime(int timeLeft) {
                // refresh the service state on every second tick
                if (count++ == 1) {
                    getState();
                    count = 0;
                }
                long min = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - mUseData.startTime);
                tvTime.setText((min <= 0 ? 1 : min) + "分钟");
            }
        });
        timer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    void getState() {
        HashMap<String, Object> hashMap = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            hashMap.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getCurrentService(hashMap).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<StateData>>() {
                @Override
                public void doWhat(ResultData<StateData> re) {
                    // The && keeps re.result from being read on a refused answer. A refused
                    // answer, or one without a ball, is taken as the ball use having ended.
                    if (re.state && re.result.ball != null) {
                        mUseData = re.result.ball;
                        tvMoney.setText(mUseData.consume + "元");
                    } else {
                        // The timer keeps running, so if the result request fails or is refused,
                        // the next poll that sees no ball asks again.
                        getBallResult();
                    }
                }

                @Override
                public void error(Call<ResultData<StateData>> call, Throwable t) {
                    //获取数据失败
                }
            }));
        }
    }

    void getBallResult() {
        HashMap<String, Object> hashMap = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            hashMap.put("token", user.token);
            // deviceSn comes from mUseData, which may already hold the last polled value rather
            // than the argument.
            hashMap.put("sn", mUseData.deviceSn);
            Global.getInstance().getTaskServiceMain().getBallResult(hashMap).enqueue(new MyCallBack<ResultData<UseData>>(new MyCallBack.Lisener<ResultData<UseData>>() {
                @Override
                public void doWhat(ResultData<UseData> re) {
                    if (re.state) {
                        // Stopping first ends the ticks, so no further polls start another result
                        // request once this one has succeeded.
                        if (timer != null) {
                            timer.stop();
                            timer = null;
                        }
                        UseData useData = re.result;
                        useData.type = "用球";
                        // The container activity is reached by action string, with the RESULT tag
                        // and the result serialized to JSON. PAGE_FINISH is posted afterwards for
                        // whichever subscriber closes the current page.
                        getmActivity().startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "RESULT").putExtra("data", MyBaseUtils.toJsonData(useData)));
                        EventBus.getDefault().post(new EventOrder("PAGE_FINISH", null));
                    }
                }

                @Override
                public void error(Call<ResultData<UseData>> call, Throwable t) {
                    //获取数据失败
                }
            }));
        }
    }

}
