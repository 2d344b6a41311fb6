/*
 * Shows a page whose done button sends the stored user's token to the getZHiMaScore service. A
 * successful reply with a non-empty bizNo marks the stored user User.ZHIMA_PASS and, from this
 * page, posts PAGE_FINISH on the EventBus. The request lives in a static method taking a
 * finishPage flag, so ZhiMaFragment can send it with no page to close. The toolbar arrow posts
 * PAGE_POP in any activity, the back key only in a ContainerActivity.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.ZhiMaScoreData;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 芝麻信用 fragment
 */
public class ZhiMaScoreFragment extends MyFragment {
    @Override
    protected int getLayoutById() {
        return R.layout.fragment_zhima_score;
    }

    Toolbar mToolbar;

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
    public void onResume() {
        super.onResume();
        // The toolbar is found in init, so each resume reinstalls it as the support action bar.
        setToolBar();
    }


    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getmActivity() instanceof ContainerActivity) {
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void init(View parent) {
        super.init(parent);
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_zhima_score);
        parent.findViewById(R.id.btn_done_fragment_zhima_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button is the only path to the request that finishes the page.
                getScore();
            }
        });
    }

    /*点击完成走获取芝麻分接口*/
    void getScore() {
        // true: a successful reply closes this page.
        getScore(true);
    }

    /**
     * Also sent by ZhiMaFragment.getScore(), where there is no page to finish.
     */
    static void getScore(final boolean finishPage) {
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        // With no stored user no request is sent and the page stays open.
        if (user != null) {
            params.put("token", user.token);
            // The call is asynchronous, so the page may already be gone when the reply lands; the
            // static callback touches no views.
            Global.getInstance().getTaskServiceMain().getZHiMaScore(params).enqueue(new MyCallBack<ResultData<ZhiMaScoreData>>(new MyCallBack.Lisener<ResultData<ZhiMaScoreData>>() {
                @Override
                public void doWhat(ResultData<ZhiMaScoreData> zhiMaScoreDataResultData) {
                    // Both checks must pass; TextUtils.isEmpty counts null as empty, so state true
                    // with bizNo null or "" changes nothing.
                    if (zhiMaScoreDataResultData.state && !TextUtils.isEmpty(zhiMaScoreDataResultData.result.bizNo)) {
                        // The stored user is set to type 3 before any PAGE_FINISH is posted, so
                        // whatever shows next already sees the new type (a user who logged out
                        // meanwhile stays logged out).
                        User user1 = Global.getInstance().getUser(true);
                        if (user1 != null) user1.type = User.ZHIMA_PASS;
                        Global.getInstance().setUser(user1);
                        // false, as passed from ZhiMaFragment.getScore, updates the user but posts
                        // nothing.
                        if (finishPage) EventBus.getDefault().post(new EventOrder("PAGE_FINISH", null));
                    }
                }

                @Override
                public void error(Call<ResultData<ZhiMaScoreData>> call, Throwable t) {

                }
            }));
        }
    }
}
