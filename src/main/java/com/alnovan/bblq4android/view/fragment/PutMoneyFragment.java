/*
 * Lets the user pick one of four top-up amounts and pay it with Alipay or WeChat. init wires the
 * amount tiles, the pay button (which branches on the checked radio button) and the agreement
 * link, then selects the first amount. Each payment first asks the server for an order for
 * nowMoney with the user's token. For Alipay, the order string is paid on a TaskPool background
 * task and the result comes back through mHandler as a toast. For WeChat, the order fields are
 * sent through Global's message API; success then arrives as an EventBus event that sets
 * isPaySuccess, and the next onResume pops the page.
 */
package com.alnovan.bblq4android.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.OrderInfo;
import com.alnovan.bblq4android.model.data.OrderInfoWx;
import com.alnovan.bblq4android.model.data.PayResult;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.wxapi.WXPayEntryActivity;
import com.quadavex.mytools.utils.BaseTask;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.TaskPool;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 充值界面
 */
public class PutMoneyFragment extends MyFragment implements View.OnClickListener {

    /**
     * what-code that tags Alipay results sent to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    boolean isPaySuccess;
    Toolbar mToolbar;
    RadioGroup rgPay;
    /**
     * Amount tiles in index order 0 to 3, matching the cases of changeNowMoney.
     */
    ArrayList<TextView> tvMoneys = new ArrayList<>();
    /**
     * Charge sent with each order; init replaces this 300 default with 100 by calling
     * changeNowMoney(0).
     */
    int nowMoney = 300;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_put_money;
    }

    private void setToolBar() {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime rather than only while visible, so the
        // WeChat event is caught while WeChat covers this page; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * WXPayEntryActivity posts PAY_SUCCESS_WX while WeChat is in front; the page pops once it is
     * back (onResume).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventOrder order) {
        if (WXPayEntryActivity.PAY_SUCCESS_WX.equals(order.getOrder())) {
            isPaySuccess = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolBar();
        if (isPaySuccess) {
            // Cleared before popping, so a later resume does not pop again.
            isPaySuccess = false;
            paySuccess();
        }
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

        // The agreement title inside the tip is passed in to be coloured red_main.
        String tip = "点击去充值，即代表已阅读并同意《充值协议》";
        ((TextView) parent.findViewById(R.id.tv_user_license_fragment_put_money))
                .setText(MyBaseUtils.getColorText(tip,
                        ContextCompat.getColor(getmActivity(), R.color.red_main),
                        "《充值协议》"));
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_put_money);
        rgPay = (RadioGroup) parent.findViewById(R.id.rg_pay_type_fragment_put_money);
        tvMoneys.add((TextView) parent.findViewById(R.id.tv_recharge_0_fragment_put_money));
        tvMoneys.add((TextView) parent.findViewById(R.id.tv_recharge_1_fragment_put_money));
        tvMoneys.add((TextView) parent.findViewById(R.id.tv_recharge_2_fragment_put_money));
        tvMoneys.add((TextView) parent.findViewById(R.id.tv_recharge_3_fragment_put_money));

        parent.findViewById(R.id.btn_done_fragment_put_money)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With neither payment button checked, the click does nothing.
                        switch (rgPay.getCheckedRadioButtonId()) {
                            case R.id.btn_alipay_fragment_put_money:
                                newOrder();
                                break;
                            case R.id.btn_wxpay_fragment_put_money:
                                newOrderWeixin();
                                break;
                        }
                    }
                });

        for (TextView tvTemp: tvMoneys) {
            tvTemp.setOnClickListener(this);
        }

        parent.findViewById(R.id.tv_user_license_fragment_put_money).setOnClickListener(this);

        // Selecting tile 0 makes nowMoney and the tile colours agree from the start.
        changeNowMoney(0);
    }

    /**
     * Requests an Alipay order for nowMoney, and the server's order string arrives in outtradeno.
     * Without a user, or on error, nothing happens; a refused order shows the server's error.
     */
    void newOrder() {
        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(false);

        if (user != null) {
            params.put("token", user.token);
            params.put("charge", nowMoney);
            Global.getInstance().getTaskServiceMain().getOrderAlipay(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<OrderInfo>>() {
                        @Override
                        public void doWhat(final ResultData<OrderInfo> orderInfoResultData) {
                            // A refused order shows the server's error and starts no payment.
                            if (!orderInfoResultData.state) {
                                Toast.makeText(getmActivity(), orderInfoResultData.error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // payV2 waits until the payment ends, so it runs on a TaskPool task
                            // instead of the main thread, and its result map is handed back
                            // through mHandler.
                            TaskPool.getInstance().submitTask(new BaseTask(new BaseTask.BaseTaskListener() {
                                @Override
                                public void doWhat(Object... requestData) {

                                    PayTask alipay = new PayTask(((Activity)getContext()));

                                    Map<String, String> result = alipay.payV2(orderInfoResultData.result.outtradeno, true);

                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            }));

                        }

                        @Override
                        public void error(Call<ResultData<OrderInfo>> call, Throwable t) {
                        }
                    }));
        }
    }

    /**
     * Checks for the WeChat app before contacting the server, so no order is created when it
     * cannot be paid. Otherwise it follows newOrder, except that the reply's fields are copied
     * into a PayReq and sent to WeChat. The outcome arrives later through the PAY_SUCCESS_WX
     * event, not here.
     */
    void newOrderWeixin() {
        if(!isWXAppInstalled()) {
            Toast.makeText(getmActivity(), "没安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(false);

        if (user != null) {
            params.put("token", user.token);
            params.put("charge", nowMoney);
            Global.getInstance().getTaskServiceMain().getOrderWXpay(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<OrderInfoWx>>() {
                        @Override
                        public void doWhat(ResultData<OrderInfoWx> orderInfoWxResultData) {
                            if (!orderInfoWxResultData.state) {
                                Toast.makeText(getmActivity(), orderInfoWxResultData.error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Each server field is copied unchanged into the matching PayReq
                            // field.
                            PayReq req = new PayReq();
                            req.appId			= orderInfoWxResultData.result.appid;
                            req.partnerId		= orderInfoWxResultData.result.partnerid;
                            req.prepayId		= orderInfoWxResultData.result.prepayid;
                            req.nonceStr		= orderInfoWxResultData.result.noncestr;
                            req.timeStamp		= orderInfoWxResultData.result.timestamp;
                            req.packageValue	= orderInfoWxResultData.result.packagestr;
                            req.sign			= orderInfoWxResultData.result.sign;
                            Global.getInstance().getMsgApi().sendReq(req);
                        }

                        @Override
                        public void error(Call<ResultData<OrderInfoWx>> call, Throwable t) {
                        }
                    }));
        }
    }

    private boolean isWXAppInstalled() {
        return Global.getInstance().getMsgApi().isWXAppInstalled();
    }

    /**
     * Bound to the looper of the thread that creates the fragment; the background Alipay task
     * posts its result here, so the toast is shown on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult reads the status from the map that payV2 returned.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status is reported as a failure.
                        Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reached only from onResume after the WeChat event; the Alipay path shows a toast but does
     * not pop the page.
     */
    void paySuccess() {
        EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
    }

    /**
     * Maps a tile index to an amount: 0 gives 100, 1 gives 50, 2 gives 20 and 3 gives 10. An index
     * outside 0 to 3 keeps the old amount and leaves every tile grey. Example: index 2 sets 20 and
     * paints tile 2 red with white text, and tiles 0, 1 and 3 grey with black text.
     */
    void changeNowMoney(int index) {
        switch (index) {
            case 0:
                nowMoney = 100;
                break;
            case 1:
                nowMoney = 50;
                break;
            case 2:
                nowMoney = 20;
                break;
            case 3:
                nowMoney = 10;
                break;
        }

        for (int i = 0; i < tvMoneys.size(); i++) {
            if(i == index) {
                tvMoneys.get(i).setBackground(ContextCompat.getDrawable(getmActivity(),
                        R.drawable.corner_red_0_bblq));
                tvMoneys.get(i).setTextColor(ContextCompat.getColor(getmActivity(),
                        R.color.WHITE));
            } else {
                tvMoneys.get(i).setBackground(ContextCompat.getDrawable(getmActivity(),
                        R.drawable.corner_gray_0_bblq));
                tvMoneys.get(i).setTextColor(ContextCompat.getColor(getmActivity(),
                        R.color.black_main));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge_0_fragment_put_money:
                changeNowMoney(0);
                break;
            case R.id.tv_recharge_1_fragment_put_money:
                changeNowMoney(1);
                break;
            case R.id.tv_recharge_2_fragment_put_money:
                changeNowMoney(2);
                break;
            case R.id.tv_recharge_3_fragment_put_money:
                changeNowMoney(3);
                break;
            // The agreement opens as a WebFragment over a bundled asset page; the cast needs the
            // host to be ContainerActivity.
            case R.id.tv_user_license_fragment_put_money:
                ((ContainerActivity) getmActivity()).showFragment(new WebFragment().setUrl("file:///android_asset/chongzhi.html").setTitle("充值协议"),
                        R.id.lay_content_activity_container);
                break;
        }
    }
}
