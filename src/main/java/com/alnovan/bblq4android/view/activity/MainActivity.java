/*
 * Home screen that sends the user into container screens opened through the
 * "bblq.intent.action.Container" action, choosing the screen by a CONTAINER_TAG extra. On create
 * it re-registers the push alias for the stored user, and it calls zhiMaCallback when it is
 * launched by a VIEW intent that carries an "android" query parameter. Each onResume asks the
 * server for the user's current box or ball use and opens that screen if one is set. EventBus
 * events are received between onCreate and onDestroy and lead to the login screen, a message toast
 * or a no-network toast.
 */
package com.alnovan.bblq4android.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.StateData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.NetWorkUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private static final int CAMERA_REQUIRE = 99;
    /**
     * Request code given to the app settings dialog that is shown when a permission is permanently
     * denied.
     */
    private static final int SETTINGS_REQUIRE = 100;
    /**
     * True while the zhiMaCallBack request is in flight. It is set in zhiMaCallback and cleared in
     * both its success and error callbacks. While it is true, the scan and mine buttons only show
     * a toast.
     */
    boolean isZhiMa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarCompat.translucentStatusBar(this);
        // Registered here and unregistered in onDestroy, so onEvent gets events for the whole life
        // of the activity, including while it is stopped.
        EventBus.getDefault().register(this);
        findViewById(R.id.tv_scan_activity_main).setOnClickListener(this);
        findViewById(R.id.iv_mine_activity_main).setOnClickListener(this);
        findViewById(R.id.iv_service_activity_main).setOnClickListener(this);
        final User user = Global.getInstance().getUser(true);
        if (user != null) {
            // The old alias is removed first, and the exclusive alias is added only inside the
            // removal callback, whether or not the removal succeeded. The alias is "tw" followed
            // by the user's phone.
            PushAgent.getInstance(this).removeAlias("tw" + user.phone, "bblanqiu", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    PushAgent.getInstance(MainActivity.this).addExclusiveAlias("tw" + user.phone, "bblanqiu", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            Log.i("umengAlias", s);
                        }
                    });
                }
            });
        }
        // Only a VIEW intent with a non-empty "android" query parameter triggers zhiMaCallback; a
        // normal launch skips it.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && !TextUtils.isEmpty(getIntent().getData().getQueryParameter("android"))) {
            zhiMaCallback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the foreground, so an active box or ball session
        // is reopened each time.
        getState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scan_activity_main:
                // While the zhiMaCallBack request is pending, the click only shows a toast and
                // stops.
                if (isZhiMa) {
                    Toast.makeText(getApplicationContext(), "芝麻认证中，请稍后", Toast.LENGTH_SHORT).show();
                    break;
                }
                User user = Global.getInstance().getUser(false);
                // The scanner opens only for a user whose type equals ZHIMA_PASS. The permission
                // check runs last because of short-circuiting, so the camera permission is
                // requested only for such a user. When the permission is missing, the request is
                // made and nothing opens on this click.
                if (user != null && user.type == User.ZHIMA_PASS && checkCameraPermission()) {
                    startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "SCAN"));
                }
                break;
            case R.id.iv_mine_activity_main:
                if (isZhiMa) {
                    Toast.makeText(getApplicationContext(), "芝麻认证中，请稍后", Toast.LENGTH_SHORT).show();
                    break;
                }
                User user1 = Global.getInstance().getUser(true);
                // Users below ZHIMA_PASS go to the ZHIMA screen; a user at or above it, and also a
                // null user, go to MINE.
                if (user1 != null && user1.type < User.ZHIMA_PASS) {
                    startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "ZHIMA"));
                } else {
                    startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "MINE"));
                }
                break;
            case R.id.iv_service_activity_main:
                startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "SERVICE"));
                break;
        }
    }

    /*
     * EventBus
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventOrder o) {
        // Events are delivered on the main thread, so toasts and activity starts run directly;
        // orders other than these three are ignored.
        switch (o.getOrder()) {
            case "TOKEN_ERROR":
                startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "LOGIN"));
                break;
            case "body":
                // For "body", the event's data must be a String, because it is cast for the toast
                // text.
                Toast.makeText(getApplicationContext(), (String) o.getData(), Toast.LENGTH_LONG).show();
                break;
            case "CONNECT_ERROR":
                // A connection error is shown only when the device has no network; otherwise it is
                // dropped.
                if (!NetWorkUtils.isNetworkConnected(this.getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //主页面状态查询
    void getState() {
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        // Without a stored user, no request is sent.
        if (user != null) {
            params.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getCurrentService(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<StateData>>() {
                @Override
                public void doWhat(ResultData<StateData> stateDataResultData) {
                    if (stateDataResultData.state) {
                        // box is checked before ball, so if both are set only the box screen
                        // opens. The object is passed as JSON in the "data" extra. Nothing happens
                        // when the state flag is false or both are null.
                        if (stateDataResultData.result.box != null) {
                            MainActivity.this.startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "USE_BOX").putExtra("data", MyBaseUtils.toJsonData(stateDataResultData.result.box)));
                        } else if (stateDataResultData.result.ball != null) {
                            MainActivity.this.startActivity(new Intent("bblq.intent.action.Container").putExtra("CONTAINER_TAG", "USE_BALL").putExtra("data", MyBaseUtils.toJsonData(stateDataResultData.result.ball)));
                        }
                    }
                }

                @Override
                public void error(Call<ResultData<StateData>> call, Throwable t) {
                }
            }));
        }
    }

    //权限处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is passed on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and runs the @AfterPermissionGranted method again once the camera
        // permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog is shown only when some permission was permanently denied, since the
        // system no longer prompts for it; an ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, "缺少必要权限,请点击设置-权限-打开所需权限")
                    .setTitle("帮助")
                    .setPositiveButton("立即设置")
                    .setRequestCode(SETTINGS_REQUIRE)
                    .build()
                    .show();
        }
    }

    /**
     * Returns true when the camera permission is already held. Otherwise it starts the request
     * with CAMERA_REQUIRE and returns false, and EasyPermissions calls this method again after the
     * permission is granted.
     */
    @AfterPermissionGranted(CAMERA_REQUIRE)
    private boolean checkCameraPermission() {
        boolean isGrand = true;
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(
                    this, getString(R.string.app_name) + "缺少必要权限", CAMERA_REQUIRE, Manifest.permission.CAMERA);
            isGrand = false;
        }
        return isGrand;
    }

    public void zhiMaCallback() {
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        if (user != null) {
            params.put("token", user.token);
            // Set before the request is enqueued and cleared in both callbacks, so the flag covers
            // the time the request is outstanding.
            isZhiMa = true;
            Global.getInstance().getTaskServiceMain().zhiMaCallBack(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<String>>() {
                @Override
                public void doWhat(ResultData<String> stringResultData) {
                    MainActivity.this.isZhiMa = false;
                    // On success, the freshly loaded user is given type ZHIMA_PASS and stored
                    // back, which lets the scan button open the scanner afterwards.
                    if (stringResultData.state) {
                        User user1 = Global.getInstance().getUser(true);
                        user1.type = User.ZHIMA_PASS;
                        Global.getInstance().setUser(user1);
                    }
                }

                @Override
                public void error(Call<ResultData<String>> call, Throwable t) {
                    MainActivity.this.isZhiMa = false;
                }
            }));
        }
    }
}
