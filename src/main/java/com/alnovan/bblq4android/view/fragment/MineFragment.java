/*
 * Shows the user's profile page and links from it to other pages. init binds the layout and shows
 * the profile cached in Global at once. Each onResume then sets the toolbar and asks the server
 * for a fresh profile with the user's token. A reply replaces both the Global copy and the bound
 * data and switches the layout to its signed-in state; with no user the layout is switched to its
 * signed-out state instead. Taps open pages through an implicit intent with the Container action
 * whose CONTAINER_TAG extra names the page, and going back posts a PAGE_POP event on EventBus.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.alnovan.bblq4android.FragmentMineBinding;
import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;

/**
 * "我的"页面
 */
public class MineFragment extends MyFragment implements View.OnClickListener {

    /**
     * Profile shown on the page, first taken from Global in init and then replaced by each server
     * reply; the wallet tap reads its wallet field.
     */
    UserInfo mUserInfo;
    /**
     * Created in init from the inflated view; every other method uses it, so each relies on init
     * having run first.
     */
    FragmentMineBinding mBinding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the host activity's status bar translucent as soon as the fragment is created.
        StatusBarCompat.translucentStatusBar(getmActivity());
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back posts PAGE_POP only when the host is ContainerActivity; in any other host
                // the key does nothing here.
                if (getmActivity() instanceof ContainerActivity) {
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
                break;
        }
    }

    /**
     * Installs the layout's toolbar as the activity's action bar, with an empty title and a back
     * arrow that posts the same PAGE_POP event as the back key. The cast needs an
     * AppCompatActivity host.
     */
    private void setToolBar() {
        mBinding.toolbarFragmentMine.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mBinding.toolbarFragmentMine);
        mBinding.toolbarFragmentMine.setNavigationIcon(R.drawable.icon_arrow_left_0_bblq);
        mBinding.toolbarFragmentMine.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolBar();
        // Runs on every resume, so the profile is fetched again each time the page comes back to
        // the front, for example after returning from a page opened here.
        getUserInfo();
    }

    @Override
    protected void init(View parent) {
        super.init(parent);

        mBinding = DataBindingUtil.bind(parent);
        // Shows the cached Global profile immediately, before the server reply from getUserInfo
        // arrives.
        mBinding.setData(mUserInfo = Global.getInstance().getmUserInfo());

        mBinding.tvTitleSettingsFragmentMine.setOnClickListener(this);
        mBinding.tvTitleMoneyFragmentMine.setOnClickListener(this);
        mBinding.tvTitleCostFragmentMine.setOnClickListener(this);
        mBinding.tvSignFragmentMine.setOnClickListener(this);
        mBinding.layHeadFragmentMine.setOnClickListener(this);
        mBinding.tvAccountFragmentMine.setOnClickListener(this);
        mBinding.tvTitleScoreFragmentMine.setOnClickListener(this);

    }

    /**
     * Fetches the current user's profile with the user's token and switches the layout to match. A
     * failed request leaves the page as it is.
     */
    void getUserInfo() {
        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(true);

        if (user == null) {
            // With no user, no request is sent and the signed-out layout is shown.
            changeState(false);
        } else {
            params.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getUserInfo(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UserInfo>>() {
                        @Override
                        public void doWhat(ResultData<UserInfo> userInfoResultData) {
                            // The reply is also stored in Global, so a later init shows it
                            // straight away.
                            Global.getInstance().setmUserInfo(userInfoResultData.result);
                            mBinding.setData(mUserInfo = userInfoResultData.result);
                            // The layout switches to the signed-in state only after a reply, never
                            // before.
                            changeState(true);
                        }

                        @Override
                        public void error(Call<ResultData<UserInfo>> call, Throwable t) {
                        }
                    }));
        }

    }

    @Override
    public void onClick(View v) {
        // Every target opens as a new activity through the Container intent action, and
        // CONTAINER_TAG selects the page.
        switch (v.getId()) {
            case R.id.tv_sign_fragment_mine:
                startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG",
                        "LOGIN"));
                break;
            case R.id.lay_head_fragment_mine:
            case R.id.tv_account_fragment_mine:
                // The profile-edit page opens only when a user exists; otherwise tapping the head
                // or the account text does nothing.
                if(Global.getInstance().getUser(false) != null) {
                    startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG",
                            "CHANGEINFO"));
                }
                break;
            case R.id.tv_title_money_fragment_mine:
                // The wallet page gets the current wallet value under the "money" extra.
                startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG",
                        "WALLET").putExtra("money", mUserInfo.wallet));
                break;
            case R.id.tv_title_cost_fragment_mine:
                startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG",
                        "COSTHISTORY"));
                break;
            case R.id.tv_title_score_fragment_mine:
                startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG",
                        "SCORE"));
                break;
            case R.id.tv_title_settings_fragment_mine:
                startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "SETTINGS"));
                break;
        }
    }

    /**
     * 控制当前状态
     *
     * @param isSign 判断是否登录
     */
    void changeState(boolean isSign) {
        // Signed in: the signed-in block and the account text show, and the sign-in button and the
        // no-sign block are gone. Signed out: the account text is INVISIBLE rather than GONE, so
        // it keeps its space in the layout.
        if (isSign) {
            mBinding.layNoSignFragmentMine.setVisibility(View.GONE);
            mBinding.laySignFragmentMine.setVisibility(View.VISIBLE);
            mBinding.tvAccountFragmentMine.setVisibility(View.VISIBLE);
            mBinding.tvSignFragmentMine.setVisibility(View.GONE);
        } else {
            mBinding.layNoSignFragmentMine.setVisibility(View.VISIBLE);
            mBinding.laySignFragmentMine.setVisibility(View.GONE);
            mBinding.tvAccountFragmentMine.setVisibility(View.INVISIBLE);
            mBinding.tvSignFragmentMine.setVisibility(View.VISIBLE);
        }

    }
}
