/*
 * Phone-number login page: the user requests a verification code, enters it and logs in through
 * LoginPresenter, which reports back through the LoginView methods here. Location is optional:
 * onCreate starts a Baidu LocationClient when fine-location permission is held, or asks for it and
 * starts the client once it is granted, and MyLocationListener keeps the latest fix for the login
 * call. Both code buttons share one 30-step MyTimer that drives the countdown label; a new request
 * starts only when no timer exists or its recLen is 0. After login the Umeng push alias is rebound
 * to the phone, a follow-up page may open, and PAGE_FINISH is posted.
 */
package com.alnovan.bblq4android.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alnovan.bblq4android.LoginFragmentBinding;
import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.presenter.LoginPresenter;
import com.alnovan.bblq4android.view.LoginView;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.MyTimer;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

/**
 * @describtion 登录
 */

public class LoginFragment extends MyFragment implements LoginView, View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * the answer to this request starts location.
     */
    private static final int FINE_LOCATION_REQUIRE = 99;
    public LocationClient mLocationClient = null;
    /**
     * Created together with the fragment, so it already exists when initLocation registers it.
     */
    public BDLocationListener myListener = new MyLocationListener();
    LoginFragmentBinding mBinding;
    LoginPresenter mLoginPresenter;
    MyTimer timer;
    /**
     * Latest location handed to the listener; it stays null until the first fix, and a login
     * before then sends null coordinates.
     */
    BDLocation mBdLocation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client starts here only if permission is already granted. When permission has to be
        // requested, onRequestPermissionsResult starts it once the user grants it.
        if (EasyPermissions.hasPermissions(getmActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation();
            mLocationClient.start();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.app_name) + "缺少必要权限",
                    FINE_LOCATION_REQUIRE, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the permission itself rather than reading grantResults; if it was denied, no
        // client is built and login proceeds without coordinates.
        if (requestCode == FINE_LOCATION_REQUIRE && EasyPermissions.hasPermissions(getmActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation();
            mLocationClient.start();
        }
    }

    /**
     * 设置toolbar
     */
    private void setToolBar() {
        mBinding.toolbarFragmentLogin.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mBinding.toolbarFragmentLogin);
        mBinding.toolbarFragmentLogin.setNavigationIcon(R.drawable.icon_arrow_left_0_bblq);
        mBinding.toolbarFragmentLogin.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so this page's toolbar becomes the activity's action bar again when
        // the page returns to the front.
        setToolBar();
    }

    /**
     * 更新状态
     */
    void updateState() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each part is released only if it was made: the presenter in init, the timer after a code
        // request, and the location client only when permission was granted; nulling the fields
        // marks them as gone.
        if (mLoginPresenter != null) {
            mLoginPresenter.detachView();
        }
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_login;
    }

    /**
     * 返回键总控制
     *
     * @param keyCode
     * @param event
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 返回键pop
            case KeyEvent.KEYCODE_BACK:
                if (getmActivity() instanceof ContainerActivity) {
                    // The pop is posted only for a ContainerActivity host; other keys and other
                    // hosts are ignored.
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
                break;
        }
    }

    /**
     * 初始化
     *
     * @param parent
     */
    @Override
    protected void init(View parent) {
        super.init(parent);
        // Binds the already-inflated view instead of inflating a new one, so mBinding's fields
        // point at the views inside parent.
        mBinding = DataBindingUtil.bind(parent);
        String tip = "点击注册，即代表已阅读并同意《用户协议》";
        // Only the agreement title inside the tip is drawn in red_main; the rest keeps the view's
        // own colour.
        mBinding.tvUserLicenseActivityLogin.setText(MyBaseUtils.getColorText(tip, ContextCompat.getColor(getmActivity(), R.color.red_main), "《用户协议》"));
        mBinding.tvGetVerifyCodeActivityLogin.setOnClickListener(this);
        mBinding.tvDoneActivityLogin.setOnClickListener(this);
        mBinding.tvContactActivityLogin.setOnClickListener(this);
        mBinding.tvUserLicenseActivityLogin.setOnClickListener(this);
        mBinding.tvContactActivityLogin.setOnClickListener(this);


        // The presenter takes this fragment as its view, and onDestroy detaches it again.
        mLoginPresenter = new LoginPresenter(this);
    }

    /**
     * Builds the client on the application context, registers myListener and sets the options, but
     * does not start it; both callers call start() right after this returns.
     */
    void initLocation() {
        mLocationClient = new LocationClient(getmActivity().getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        //注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式为高精度
        option.setCoorType("bd09ll"); //设置返回经纬度坐标类型为百度经纬度坐标

        option.setIsNeedAddress(true);
        //设置需要地址信息

        option.setOpenGps(true);
        //设置使用gps

        option.setLocationNotify(true);
        //设置当GPS有效时输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

        option.setIsNeedLocationPoiList(true);
        //设置需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);
        //设置是否在stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);
        //设置是否收集CRASH信息

        option.setEnableSimulateGps(false);
        //设置是否需要过滤GPS仿真结果

        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each callback replaces the stored location; nothing else is done with it here.
            mBdLocation = location;
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * 登录完成
     *
     * @param user
     */
    @Override
    public void loginSuccess(final User user) {
        if (user != null) {
            // The alias is the phone number prefixed with tw. The old alias is removed first, and
            // the exclusive alias is added only when removal reports success; if removal fails, no
            // new alias is added.
            PushAgent.getInstance(getmActivity()).removeAlias("tw" + user.phone, "bblanqiu", new UTrack.ICallBack() {

                @Override
                public void onMessage(boolean b, String s) {
                    if (b) {
                        PushAgent.getInstance(getmActivity()).addExclusiveAlias("tw" + user.phone, "bblanqiu", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean b, String s) {
                                Log.i("umengAlias", s);
                            }
                        });
                    }
                }
            });
        }

        // Type below 2 opens the container with the "ZHIMA" tag, type 2 calls
        // ZhiMaFragment.getScore(), and 3 or more (or no user) does neither. In every case the
        // page finishes afterward.
        if (user != null && user.type < User.IDCARD_PASS) {
            startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "ZHIMA"));
        } else if (user != null && user.type < User.ZHIMA_PASS) {
            ZhiMaFragment.getScore();
        }

        EventBus.getDefault().post(new EventOrder("PAGE_FINISH", null));

    }

    @Override
    public void getVerifyCodeResult(ResultData data) {
        // A false state shows the server's error and stops the countdown.
        Toast.makeText(getmActivity(), data.state ? "发送成功" : data.error, Toast.LENGTH_SHORT).show();
        if (!data.state && timer != null) {
            timer.stop();
        }
    }

    /**
     * A failed call stops the countdown but keeps the timer object, so the next request depends on
     * its recLen check.
     */
    @Override
    public void connectError(Call data, Throwable t) {
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public void showToast(String toast) {
        Toast.makeText(getmActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code_activity_login:
                // Each action in this branch runs only when MyBaseUtils.isFastClick() returns
                // true; a phone number that fails the check returns before any timer or request is
                // made.
                if (MyBaseUtils.isFastClick()) {
                    String phone = mBinding.edPhoneActivityLogin.getText().toString();
                    if (!MyBaseUtils.checkPhoneNumber(phone)) {
                        Toast.makeText(getmActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (timer == null || timer.recLen == 0) {
                        // The label shows the remaining count, for example 12 as "12s", and is
                        // cleared at 0.
                        timer = new MyTimer(30, new MyTimer.TimerListener() {
                            @Override
                            public void nowTime(int sum) {
                                if (sum == 0) {
                                    mBinding.tvGetVerifyCodeActivityLogin.setText(null);
                                } else {
                                    mBinding.tvGetVerifyCodeActivityLogin.setText(String.valueOf(sum) + "s");
                                }
                            }
                        });
                        timer.start();
                        // This button sends code type 1 and the contact button sends type 2. The
                        // timer starts before the request, so a failed request or a connection
                        // error stops it through getVerifyCodeResult or connectError.
                        mLoginPresenter.getVerifyCode(phone, 1);
                    }
                }
                break;
            // Same flow as the code button, but with type 2, sharing its timer and label, so a
            // countdown started from either button holds back both.
            case R.id.tv_contact_activity_login:
                if (MyBaseUtils.isFastClick()) {
                    String phone = mBinding.edPhoneActivityLogin.getText().toString();
                    if (!MyBaseUtils.checkPhoneNumber(phone)) {
                        Toast.makeText(getmActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (timer == null || timer.recLen == 0) {
                        timer = new MyTimer(30, new MyTimer.TimerListener() {
                            @Override
                            public void nowTime(int sum) {
                                if (sum == 0) {
                                    mBinding.tvGetVerifyCodeActivityLogin.setText(null);
                                } else {
                                    mBinding.tvGetVerifyCodeActivityLogin.setText(String.valueOf(sum) + "s");
                                }
                            }
                        });
                        timer.start();
                        mLoginPresenter.getVerifyCode(phone, 2);
                    }
                }
                break;
            case R.id.tv_done_activity_login:
                if (MyBaseUtils.isFastClick()) {
                    String phone = mBinding.edPhoneActivityLogin.getText().toString();
                    String verifyCode = mBinding.edVerifyCodeActivityLogin.getText().toString();
                    if (!MyBaseUtils.checkPhoneNumber(phone)) {
                        Toast.makeText(getmActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(verifyCode)) {
                        Toast.makeText(getmActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The ternaries produce boxed Double values, so without a fix both coordinates
                    // are passed as null rather than 0.
                    mLoginPresenter.login(phone, verifyCode, mBdLocation != null ? mBdLocation.getLatitude() : null, mBdLocation != null ? mBdLocation.getLongitude() : null);
                }
                break;
            case R.id.tv_user_license_activity_login:
                ((ContainerActivity) getmActivity()).showFragment(new WebFragment().setUrl("file:///android_asset/yonghuxieyi.html").setTitle("用户协议"), R.id.lay_content_activity_container);
                break;
        }

    }
}
