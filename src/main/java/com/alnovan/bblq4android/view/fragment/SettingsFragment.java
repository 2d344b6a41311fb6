/*
 * Settings menu whose five items all go to the one onClick below, which dispatches on view id.
 * Change password first reads the profile. Depending on the device-password and security-question
 * flags, it opens CheckSafeFragment, posts SAFE, or posts SETDEVICE. The two agreement items open
 * local HTML pages in a WebFragment inside ContainerActivity's content layout, and About posts
 * ABOUT. Exit asks for confirmation, then logs out on the server, removes the push alias, clears
 * the cached user and user info in Global, and posts PAGE_FINISH.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

//设置
public class SettingsFragment extends MyFragment implements View.OnClickListener {
    Toolbar mToolbar;


    //设置toolBar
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
        setToolBar();


    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_settings;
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


        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_settings);

        // All five items share this fragment as their listener, so a new item needs a binding here
        // and a matching case in onClick.
        parent.findViewById(R.id.tv_change_password_fragment_settings).setOnClickListener(this);
        parent.findViewById(R.id.tv_user_license_fragment_settings).setOnClickListener(this);
        parent.findViewById(R.id.tv_recharge_license_fragment_settings).setOnClickListener(this);
        parent.findViewById(R.id.tv_about_fragment_settings).setOnClickListener(this);
        parent.findViewById(R.id.tv_exit_fragment_settings).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // An id with no matching case does nothing.
        switch (v.getId()) {
            case R.id.tv_change_password_fragment_settings:

                // Which page opens is decided only when the profile reply arrives.
                getUserInfo();

                break;
            case R.id.tv_user_license_fragment_settings:

                 ((ContainerActivity) getmActivity())
                         .showFragment(new WebFragment().setUrl("file:///android_asset/" +
                                        "yonghuxieyi.html").setTitle("用户协议")
                                 , R.id.lay_content_activity_container);


                break;
            case R.id.tv_recharge_license_fragment_settings:
                ((ContainerActivity) getmActivity())
                        .showFragment(new WebFragment().setUrl("file:///android_asset/" +
                                        "chongzhi.html").setTitle("充值协议")
                                , R.id.lay_content_activity_container);

                break;
            case R.id.tv_about_fragment_settings:

                // The About page is requested over EventBus rather than opened here.
                EventBus.getDefault().post(new EventOrder("ABOUT", null));
                break;
            case R.id.tv_exit_fragment_settings:


                //提示
                new AlertDialog.Builder(getmActivity())
                        .setTitle("同学，是否退出?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // exit runs only on confirmation; Cancel just closes the dialog.
                                exit();

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();


                break;
        }

    }

    //退出
    void exit() {
        // Steps run in order: server logout, then push alias removal, then clearing local state.
        // Local state is cleared only if the server reports state true and the alias removal
        // reports success; otherwise the user stays logged in locally. A network failure shows
        // nothing.
        HashMap<String, Object> params = new HashMap<>();

        // final so the nested push callback can read the phone after the server replies.
        final User user = Global.getInstance().getUser(true);
        if (user != null) {

            params.put("token", user.token);

            Global.getInstance().getTaskServiceMain().exit(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData>() {
                        @Override
                        public void doWhat(ResultData resultData) {
                            if (resultData.state) {
                                // The alias is "tw" plus the phone with type "bblanqiu", so the
                                // phone "12345678901" gives "tw12345678901"; only an alias with
                                // exactly this text and type is removed.
                                PushAgent.getInstance(getmActivity())
                                        .removeAlias("tw" + user.phone, "bblanqiu",
                                                new UTrack.ICallBack() {
                                                    @Override
                                                    public void onMessage(boolean b, String s) {
                                                        if (b) {
                                                            // The user and the user info are both cleared before
                                                            // PAGE_FINISH is posted, so nothing cached is left
                                                            // for the next screen.
                                                            Global.getInstance()
                                                                    .setUser(null);
                                                            Global.getInstance()
                                                                    .setmUserInfo(null);

                                                            EventBus.getDefault()
                                                                    .post(new EventOrder(
                                                                            "PAGE_FINISH", null)
                                                                    );

                                                        }
                                                    }
                                                });
                            }
                        }

                        @Override
                        public void error(Call<ResultData> call, Throwable t) {

                        }
                    }));
        }
    }

    /**
     * A refused answer shows the server's error. With a device password, the security-question
     * flag picks the next step. Without one, SETDEVICE is posted. A network failure shows nothing.
     */
    void getUserInfo() {

        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(false);
        if (user != null) {

            params.put("token", user.token);

            Global.getInstance().getTaskServiceMain().getUserInfo(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UserInfo>>() {
                        @Override
                        public void doWhat(ResultData<UserInfo> userInfoResultData) {

                            if (!userInfoResultData.state) {
                                Toast.makeText(getmActivity(), userInfoResultData.error, Toast.LENGTH_SHORT).show();
                            } else if (userInfoResultData.result.hasDevicePwd) {

                                if (userInfoResultData.result.hasQuestion) {
                                    // The device password flag is cached in Global only with a
                                    // security question, as the scan page needs both.
                                    Global.getInstance().setDevicePassword(true);
                                    //进入密保答案
                                    ((ContainerActivity) getmActivity())
                                            .showFragment(new CheckSafeFragment(), R.id
                                                    .lay_content_activity_container);
                                } else {
                                    EventBus.getDefault().post(new EventOrder("SAFE", null));
                                }
                            } else {
                                // No device password yet: the set-device page is requested, with
                                // true as its payload.
                                EventBus.getDefault().post(new EventOrder("SETDEVICE", true));
                            }

                        }

                        @Override
                        public void error(Call<ResultData<UserInfo>> call, Throwable t) {

                        }
                    }));
        }
    }

}
