/*
 * Shows a storage box in use and lets the user end it. init reads the UseData from the JSON "data"
 * argument, fills the device serial and box number, and starts a repeating MyTimer. Each tick
 * redraws the elapsed minutes, and every 31st tick polls the current service. Polls only replace
 * mUseData and the cost shown, and unlike the ball screen they never end the session. Ending
 * happens only through the close button: its closeBox call opens the result screen on success or
 * shows the server's error. onResume reads mUseData, so init must have run before it.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

public class UseBoxFragment extends MyFragment implements View.OnClickListener {

    Toolbar mToolbar;

    TextView tvDeviceSn;
    TextView tvUseSn;
    TextView tvTime;
    TextView tvMoney;

    /**
     * Replaced by each poll that reports a box, so close then sends the polled deviceSn.
     */
    UseData mUseData;
    MyTimer timer;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_use_box;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
    }

    public void initToolbar() {
        mToolbar.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mToolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        initToolbar();
        getState();
        // Truncated minutes are shown with a floor of 1: 59 seconds shows 1分钟, and 3 minutes 40
        // seconds shows 3.
        long min = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - mUseData.startTime);
        tvTime.setText((min <= 0 ? 1 : min) + "分钟");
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
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_use_box);
        tvDeviceSn = (TextView) parent.findViewById(R.id.tv_device_sn_fragment_use_box);
        tvUseSn = (TextView) parent.findViewById(R.id.tv_use_sn_fragment_use_box);
        tvTime = (TextView) parent.findViewById(R.id.tv_time_fragment_use_box);
        tvMoney = (TextView) parent.findViewById(R.id.tv_money_fragment_use_box);
        // The close label is the only view given this listener, and onClick routes it to close().
        parent.findViewById(R.id.tv_close_fragment_use_box).setOnClickListener(this);
        tvDeviceSn.setText(mUseData.deviceSn);
        // The number is prefixed with a literal 0 whatever its size, so 5 shows as 05 and 12 as
        // 012.
        tvUseSn.setText("0" + mUseData.num);
        timer = new MyTimer(1, 1000 * 60, true, new MyTimer.TimerListener() {
            int count = 0;

            @Override
            public void nowTime(int timeLeft) {
                // refresh the service state every 31 ticks
                if (count++ == 30) {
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
            case R.id.tv_close_fragment_use_box:
                close();
                break;
        }
    }

    void close() {
        HashMap<String, Object> hashMap = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        // Without a user nothing is sent and the tap has no effect.
        if (user != null) {
            hashMap.put("token", user.token);
            hashMap.put("sn", mUseData.deviceSn);
            Global.getInstance().getTaskServiceMain().closeBox(hashMap).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UseData>>() {
                @Override
                public void doWhat(ResultData<UseData> re) {
                    if (re.state) {
                        UseData useData = re.result;
                        // This type label is what separates this result from the ball screen's,
                        // which sets 用球.
                        useData.type = "储物";
                        getmActivity().startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "RESULT").putExtra("data", MyBaseUtils.toJsonData(useData)));
                        EventBus.getDefault().post(new EventOrder("PAGE_FINISH", null));
                    } else {
                        // A refused close keeps the session running and shows the server's error
                        // text as a toast.
                        Toast.makeText(getmActivity(), re.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(Call<ResultData<UseData>> call, Throwable t) {
                    //获取数据失败
                }
            }));
        }
    }

    /**
     * Without a user no poll is sent and the cost stays as it was.
     */
    void getState() {
        HashMap<String, Object> hashMap = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            hashMap.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getCurrentService(hashMap).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<StateData>>() {
                @Override
                public void doWhat(ResultData<StateData> re) {
                    // A refused answer, or one without a box, leaves the previous cost and data on
                    // screen.
                    if (re.state && re.result.box != null) {
                        mUseData = re.result.box;
                        tvMoney.setText(mUseData.consume + "元");
                    }
                }

                @Override
                public void error(Call<ResultData<StateData>> call, Throwable t) {
                    //获取数据失败
                }
            }));
        }
    }

}
