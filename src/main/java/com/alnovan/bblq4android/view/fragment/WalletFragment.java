/*
 * Shows the wallet balance and links to recharge and recharge history. init shows the balance
 * passed in the "money" argument. Each onResume sets up the toolbar and asks the server for user
 * info, redrawing the balance from its wallet value. The recharge button posts PUTMONEY, the
 * toolbar's back arrow posts PAGE_POP, and the menu's detail item opens RechargeHistoryFragment in
 * the container layout. The balance text is the formatted amount run through getColorText with the
 * black_main colour and through getSizeText with 15sp, both given the label 余额(元).
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class WalletFragment extends MyFragment implements Toolbar.OnMenuItemClickListener {

    Toolbar mToolbar;
    TextView tvMoney;

    /**
     * Starts as the argument value and is replaced by each accepted user info reply.
     */
    float money;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_wallet;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key posts PAGE_POP only inside a ContainerActivity; elsewhere it is
                // ignored.
                if (getmActivity() instanceof ContainerActivity) {
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
                break;
        }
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
        // Routes toolbar menu clicks to onMenuItemClick.
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolBar();
        getUserInfo();
    }

    @Override
    protected void init(View parent) {
        super.init(parent);
        // Bundle.getFloat gives 0 when the key is missing, so the balance then starts at 0.
        money = getArguments().getFloat("money");
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_wallet);
        tvMoney = (TextView) parent.findViewById(R.id.tv_money_fragment_wallet);
        tvMoney.setText(MyBaseUtils.getSizeText(MyBaseUtils.getColorText
                (String.format(getString(R.string.money_unit_format_1), money), ContextCompat.getColor(getmActivity(), R.color.black_main), "余额(元)")
                , DisplayUtils.sp2px(15, getmActivity()), "余额(元)"));
        parent.findViewById(R.id.btn_recharge_fragment_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventOrder("PUTMONEY", null));
            }
        });
    }

    void getUserInfo() {
        HashMap<String, Object> hashMap = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        // Without a user nothing is requested and the argument balance stays shown.
        if (user != null) {
            hashMap.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getUserInfo(hashMap).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UserInfo>>() {
                @Override
                public void doWhat(ResultData<UserInfo> re) {
                    // A refused answer keeps the balance shown. The activity gives the format, so
                    // an answer after the user has left is still shown on the old view.
                    if (!re.state) return;
                    money = re.result.wallet;
                    tvMoney.setText(MyBaseUtils.getSizeText(MyBaseUtils.getColorText
                            (String.format(getmActivity().getString(R.string.money_unit_format_1), money), ContextCompat.getColor(getmActivity(), R.color.black_main), "余额(元)")
                            , DisplayUtils.sp2px(15, getmActivity()), "余额(元)"));
                }

                @Override
                public void error(Call<ResultData<UserInfo>> call, Throwable t) {
                    //获取数据失败
                }
            }));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the wallet items again on top of those
        // already in the menu.
        menu.clear();
        getmActivity().getMenuInflater().inflate(R.menu.menu_wallet, menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The host must be a ContainerActivity here, or the cast throws ClassCastException.
            case R.id.action_detail_menu_wallet:
                ((ContainerActivity) getmActivity()).showFragment(new RechargeHistoryFragment(), R.id.lay_content_activity_container);
                break;
        }
        // true is returned for every item, marking the click handled even when no case matched.
        return true;
    }

}
