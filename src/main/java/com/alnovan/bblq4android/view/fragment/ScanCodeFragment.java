/*
 * Runs a scan-to-use page. A QR code, the inline field or an INPUT_RESULT event gives a device
 * serial in nowSN. getState asks the server for that device and, when it is online, bindData fills
 * the ball and storage choices. The done button calls getResult, which sends useBall or useBox
 * directly or first checks the user's device password through getUserInfo. A successful use opens
 * a TimerDialog. TIMERCHECK events poll getCurrentState and TIMEREND closes the dialog, all
 * carried as EventOrder messages on the default EventBus.
 */
package com.alnovan.bblq4android.view.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.DeviceData;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.StateData;
import com.alnovan.bblq4android.model.data.UseData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.utils.MyZXingView;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.MyTimer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

public class ScanCodeFragment extends MyFragment implements QRCodeView.Delegate, TextWatcher {

    /**
     * Selects which use request getResult and getUserInfo send. The radio group sets it, and it
     * starts as ball, so a value matching neither constant would send nothing.
     */
    int type = SCAN_BALL;
    public static final int SCAN_BALL = 0;
    public static final int SCAN_BOX = 1;
    /**
     * Set when getCurrentState sees a ball or box in use. onEvent reads it on TIMEREND to decide
     * whether to show the timeout toast, then resets it to false.
     */
    boolean isOk;
    /**
     * Holds the last device that getState found online, stored at the moment bindData receives it.
     */
    DeviceData mDeviceData;
    /**
     * Null while no countdown is showing. showTimer creates a dialog only when this is null, so a
     * second success does not stack a second dialog, and hideTimer clears it.
     */
    TimerDialog timerDialog;
    RadioGroup rgContent;
    Button btnDone;
    View layInput;
    View layTool;
    /**
     * Serial of the device being handled. A scan, the inline field and INPUT_RESULT each write it
     * just before getState; the done button reads it later.
     */
    String nowSN;
    /**
     * Order name of an EventOrder whose data is a serial String; onEvent casts that data and
     * checks the device.
     */
    public static final String INPUT_RESULT = "INPUT_RESULT";

    /**
     * The eight password boxes in id order 0 to 7; afterTextChanged maps each character position
     * to the box at the same list index.
     */
    ArrayList<TextView> tvPasswords;
    EditText edInput;
    Toolbar mToolbar;
    TextView tvLight;
    MyZXingView mQRCodeView;
    /**
     * Number of characters in edInput after the last text change.
     */
    int index = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps onEvent receiving serials and
        // timer orders for the whole life of the fragment, paused or not.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on every resume, so the toolbar becomes the action bar again whenever the page returns.
     * The empty title hides the default label, and the back arrow asks for a page pop through a
     * PAGE_POP event.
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
    protected int getLayoutById() {
        return R.layout.fragment_scan_code;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the manual-entry panel when it is shown. Only with the panel hidden
        // does back pop the page, and only when the host is a ContainerActivity; other keys do
        // nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (layInput.isShown()) {
                    layInput.setVisibility(View.GONE);
                } else {
                    if (getmActivity() instanceof ContainerActivity) {
                        EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                    }
                }
                break;
        }
    }

    @Override
    protected void init(View parent) {
        super.init(parent);
        // Finds every view and attaches listeners. tvPasswords is filled in box order, which the
        // character-to-box mapping in afterTextChanged depends on.
        btnDone = parent.findViewById(R.id.btn_done_fragment_scan_code);
        mToolbar = parent.findViewById(R.id.toolbar_fragment_scan_code);
        mQRCodeView = parent.findViewById(R.id.zxingview_fragment_scan_code);
        layTool = parent.findViewById(R.id.lay_tool_fragment_scan_code);
        tvPasswords = new ArrayList<>();
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_0_fragment_scan_code));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_1_fragment_scan_code));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_2_fragment_scan_code));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_3_fragment_scan_code));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_4_fragment_scan_code));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_5_fragment_scan_code));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_6_fragment_scan_code));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_7_fragment_scan_code));
        layInput = parent.findViewById(R.id.lay_input_fragment_scan_code);
        edInput = parent.findViewById(R.id.ed_input_fragment_scan_code);
        tvLight = parent.findViewById(R.id.tv_light_fragment_scan_code);
        rgContent = parent.findViewById(R.id.rg_content_fragment_scan_code);
        rgContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Picking either option records it in type and reveals the done button. getState
                // and a non-device scan hide the button again.
                btnDone.setVisibility(View.VISIBLE);
                switch (checkedId) {
                    case R.id.btn_ball_fragment_scan_code:
                        type = SCAN_BALL;
                        break;
                    case R.id.btn_box_fragment_scan_code:
                        type = SCAN_BOX;
                        break;
                }
            }
        });
        mQRCodeView.setDelegate(this);
        parent.findViewById(R.id.btn_next_fragment_scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        parent.findViewById(R.id.tv_input_text_fragment_scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ContainerActivity) getmActivity()).showFragment(new InputDeviceNumberFragment(), R.id.lay_content_activity_container);
            }
        });
        // The inline field counts only at eight or more characters, one per box. Shorter text does
        // nothing and shows no message; longer text is sent whole.
        parent.findViewById(R.id.btn_done_input_fragment_scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edInput.getText().toString().length() >= 8) {
                    nowSN = edInput.getText().toString();
                    getState();
                }
            }
        });
        tvLight.setOnClickListener(new View.OnClickListener() {
            // isOpen lives inside this listener and starts false, matching the flashlight being
            // off. Each tap flips it, switches the light and swaps the icon and label.
            boolean isOpen;

            @Override
            public void onClick(View v) {
                if (!isOpen) {
                    isOpen = true;
                    mQRCodeView.openFlashlight();
                    tvLight.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getmActivity(), R.drawable.icon_light), null, null);
                    tvLight.setText("关闭手电筒");
                } else {
                    isOpen = false;
                    mQRCodeView.closeFlashlight();
                    tvLight.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getmActivity(), R.drawable.icon_light_close), null, null);
                    tvLight.setText("打开手电筒");
                }
            }
        });
        // Sends the use request for nowSN with the type chosen most recently.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResult(nowSN);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initToolbar();
        // The camera is started here and stopped in onPause, so it runs only while the page is in
        // front. The watcher likewise, so the field's restored text on coming back does not move
        // the boxes.
        edInput.addTextChangedListener(this);
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the watcher here pairs with adding it in onResume, so it is attached at most
        // once at a time.
        edInput.removeTextChangedListener(this);
        // Camera and spotting stop together while the page is hidden; onResume starts both again.
        mQRCodeView.stopCamera();
        mQRCodeView.stopSpot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the scanner view, then stops event delivery, then closes any countdown dialog
        // that is still visible.
        mQRCodeView.onDestroy();
        EventBus.getDefault().unregister(this);
        hideTimer();
    }

    /**
     * Gives a 200 ms buzz through the host activity's vibrator as feedback for each decoded code,
     * whatever its content.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getmActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Only codes containing "sn=" are treated as devices. The serial is whatever follows the
        // first "sn=". For "...?sn=AB12CD34", nowSN becomes "AB12CD34"; a code ending in "sn="
        // gives an empty serial, which the server refuses.
        if (result.contains("sn=")) {
            // The limit of -1 keeps trailing empty strings, so a code ending in sn= still has a
            // temp[1] (empty) instead of an array of length one. With two markers, "a?sn=X&sn=Y"
            // gives temp[1] = "X&".
            String[] temp = result.split("sn=", -1);
            nowSN = temp[1];
            getState();
        } else {
            // A code without a serial hides the device choices and the done button, shows the tool
            // row and the raw decoded text, and resumes spotting for the next code.
            rgContent.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            layTool.setVisibility(View.VISIBLE);
            Toast.makeText(getmActivity(), result, Toast.LENGTH_SHORT).show();
            mQRCodeView.startSpot();
        }

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera open failure shows only a toast; nothing here restarts the camera.
        Toast.makeText(getmActivity(), "扫描错误", Toast.LENGTH_SHORT).show();
    }

    void getResult(String sn) {
        // Does nothing when getUser(false) gives null. With the global device-password flag
        // already set, it sends the chosen use request at once. Otherwise it passes the same token
        // and sn params to getUserInfo, which checks first.
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            params.put("token", user.token);
            params.put("sn", sn);
            if (Global.getInstance().isDevicePassword()) {
                switch (type) {
                    case SCAN_BALL:
                        // On success the countdown dialog opens. On refusal the server's message
                        // shows and spotting resumes, and error code 21112 also opens
                        // PutMoneyFragment in the container.
                        Global.getInstance().getTaskServiceMain().useBall(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UseData>>() {
                            @Override
                            public void doWhat(ResultData<UseData> useDataResultData) {

                                if (useDataResultData.state) {
                                    showTimer();
                                } else {
                                    Toast.makeText(getmActivity(), useDataResultData.error, Toast.LENGTH_SHORT).show();
                                    mQRCodeView.startSpot();

                                    switch (useDataResultData.error_code) {
                                        case "21112":
                                            ((ContainerActivity) getmActivity()).showFragment(new PutMoneyFragment(), R.id.lay_content_activity_container);
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void error(Call<ResultData<UseData>> call, Throwable t) {

                            }
                        }));
                        break;
                    case SCAN_BOX:
                        // Handled like the ball branch, except that spotting is not resumed after
                        // a refusal.
                        Global.getInstance().getTaskServiceMain().useBox(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UseData>>() {
                            @Override
                            public void doWhat(ResultData<UseData> useDataResultData) {
                                if (useDataResultData.state) {
                                    showTimer();
                                } else {
                                    Toast.makeText(getmActivity(), useDataResultData.error, Toast.LENGTH_SHORT).show();
                                    switch (useDataResultData.error_code) {
                                        case "21112":
                                            ((ContainerActivity) getmActivity()).showFragment(new PutMoneyFragment(), R.id.lay_content_activity_container);
                                            break;

                                    }
                                }
                            }

                            @Override
                            public void error(Call<ResultData<UseData>> call, Throwable t) {

                            }
                        }));
                        break;
                }
            } else {
                getUserInfo(params);
            }

        }

    }


    /**
     * Sends useBall or useBox only when the user has both a device password and a question. With a
     * password but no question it posts "SAFE". With no password it posts "SETDEVICE". Finding
     * both sets the global flag, so later getResult calls skip this lookup. A refused lookup shows
     * the server's error.
     */
    void getUserInfo(HashMap<String, Object> useParams) {
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            params.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getUserInfo(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UserInfo>>() {
                @Override
                public void doWhat(ResultData<UserInfo> userInfoResultData) {
                    if (!userInfoResultData.state) {
                        Toast.makeText(getmActivity(), userInfoResultData.error, Toast.LENGTH_SHORT).show();
                    } else if (userInfoResultData.result.hasDevicePwd) {
                        if (userInfoResultData.result.hasQuestion) {
                            Global.getInstance().setDevicePassword(true);
                            // useParams still carries the token and sn built in getResult, so this
                            // request matches the one the direct branch would send.
                            switch (type) {
                                case SCAN_BALL:
                                    Global.getInstance().getTaskServiceMain().useBall(useParams).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UseData>>() {
                                        @Override
                                        public void doWhat(ResultData<UseData> useDataResultData) {
                                            if (useDataResultData.state) {
                                                showTimer();
                                            } else {
                                                Toast.makeText(getmActivity(), useDataResultData.error, Toast.LENGTH_SHORT).show();
                                                mQRCodeView.startSpot();
                                                switch (useDataResultData.error_code) {
                                                    case "21112":
                                                        ((ContainerActivity) getmActivity()).showFragment(new PutMoneyFragment(), R.id.lay_content_activity_container);
                                                        break;
                                                }
                                            }
                                        }

                                        @Override
                                        public void error(Call<ResultData<UseData>> call, Throwable t) {

                                        }
                                    }));
                                    break;
                                case SCAN_BOX:
                                    Global.getInstance().getTaskServiceMain().useBox(useParams).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UseData>>() {
                                        @Override
                                        public void doWhat(ResultData<UseData> useDataResultData) {
                                            if (useDataResultData.state) {
                                                showTimer();
                                            } else {
                                                Toast.makeText(getmActivity(), useDataResultData.error, Toast.LENGTH_SHORT).show();
                                                switch (useDataResultData.error_code) {
                                                    case "21112":
                                                        ((ContainerActivity) getmActivity()).showFragment(new PutMoneyFragment(), R.id.lay_content_activity_container);
                                                        break;

                                                }
                                            }
                                        }

                                        @Override
                                        public void error(Call<ResultData<UseData>> call, Throwable t) {

                                        }
                                    }));
                                    break;
                            }
                        } else {
                            EventBus.getDefault().post(new EventOrder("SAFE", null));
                        }
                    } else {
                        // SETDEVICE carries true as its data, while SAFE carries none. Neither
                        // branch touches the scanner, and a failed request here is silent.
                        EventBus.getDefault().post(new EventOrder("SETDEVICE", true));
                    }

                }

                @Override
                public void error(Call<ResultData<UserInfo>> call, Throwable t) {

                }
            }));
        }
    }

    // 获取设备状态
    void getState() {
        // Posts the token and nowSN, so nowSN must be set first, as every caller does on the line
        // just before.
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            params.put("token", user.token);
            params.put("sn", nowSN);
            Global.getInstance().getTaskServiceMain().getDeviceState(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<DeviceData>>() {
                @Override
                public void doWhat(ResultData<DeviceData> deviceDataResultData) {
                    if (deviceDataResultData.state) {
                        // Only device state 1 lets the flow go on. Any other value shows a toast
                        // and, as a refused lookup or a failed request does, spots again. It also
                        // hides the choices of an earlier device, so done cannot act on this one.
                        if (deviceDataResultData.result.state != 1) {
                            Toast.makeText(getmActivity(), "设备不在线", Toast.LENGTH_SHORT).show();
                            rgContent.setVisibility(View.GONE);
                            btnDone.setVisibility(View.GONE);
                            layTool.setVisibility(View.VISIBLE);
                            mQRCodeView.startSpot();
                        } else {

                            // For an online device, hides the tool row and the manual panel, then
                            // stores the data in mDeviceData and fills the choices in one step.
                            layTool.setVisibility(View.GONE);
                            layInput.setVisibility(View.GONE);
                            bindData(mDeviceData = deviceDataResultData.result);
                        }
                    } else {
                        Toast.makeText(getmActivity(), deviceDataResultData.error, Toast.LENGTH_SHORT).show();
                        mQRCodeView.startSpot();
                    }
                }

                @Override
                public void error(Call<ResultData<DeviceData>> call, Throwable t) {
                    // A network failure resumes spotting without a message, so the next code can
                    // be read.
                    mQRCodeView.startSpot();
                }
            }));
        }

    }


    // 倒计时开锁结果检测
    void getCurrentState() {
        HashMap<String, Object> params = new HashMap<>();
        // Unlike the other requests, this uses getUser(true). A result with a box or ball counts
        // as success: the dialog shows success, and isOk is set so a later TIMEREND gives no
        // timeout toast. A MyTimer started with 2 then closes the dialog when it reports zero left
        // and posts the matching order.
        User user = Global.getInstance().getUser(true);
        if (user != null) {
            params.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getCurrentService(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<StateData>>() {
                @Override
                public void doWhat(final ResultData<StateData> stateDataResultData) {
                    if (stateDataResultData.state) {
                        // When both are null nothing changes, so the next TIMERCHECK polls again
                        // until TIMEREND arrives.
                        if (stateDataResultData.result.box != null || stateDataResultData.result.ball != null) {
                            timerDialog.showSuccess();
                            isOk = true;
                            new MyTimer(2, new MyTimer.TimerListener() {
                                @Override
                                public void nowTime(int timeleft) {
                                    if (timeleft == 0) {
                                        hideTimer();
                                        // The box is checked first, so when both are present only
                                        // USE_BOX is posted, carrying the box data.
                                        if (stateDataResultData.result.box != null) {
                                            EventBus.getDefault().post(new EventOrder("USE_BOX", stateDataResultData.result.box));
                                        } else if (stateDataResultData.result.ball != null) {
                                            EventBus.getDefault().post(new EventOrder("USE_BALL", stateDataResultData.result.ball));
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                }

                @Override
                public void error(Call<ResultData<StateData>> call, Throwable t) {

                }
            }));
        }


    }

    // 绑定设备状态数据
    void bindData(DeviceData deviceData) {
        // Child 0 of the group is the ball option and child 1 is storage; a null device leaves the
        // group untouched. Example: basketballUsed false and freeStorageBox 3 enable both, with 3
        // in the storage label. freeStorageBox 0 disables storage, but its label still shows 0.
        if (deviceData != null) {
            if (!deviceData.basketballUsed) {
                rgContent.getChildAt(0).setEnabled(true);
                ((RadioButton) rgContent.getChildAt(0)).setText("用球(珍惜信用，妥善使用)");
            } else {
                rgContent.getChildAt(0).setEnabled(false);
                ((RadioButton) rgContent.getChildAt(0)).setText("无可用篮球,请查找附近其他设备");
            }
            if (deviceData.freeStorageBox > 0) {
                rgContent.getChildAt(1).setEnabled(true);
            } else {
                rgContent.getChildAt(1).setEnabled(false);
            }
            ((RadioButton) rgContent.getChildAt(1)).setText("储物(空位" + deviceData.freeStorageBox + "个)");
            // The group becomes visible only after both options are set, so it never shows stale
            // labels from the previous device.
            rgContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Keeps the eight password boxes in step with the text, also when several characters change
     * at once (a paste, a cut): each box shows the character at its place and boxes past the text
     * are empty. index counts the filled boxes. Typing "12" fills box 0 with "1" and box 1 with "2"
     * (index 2). Deleting one character gives length 1, so index drops to 1 and box 1 is cleared.
     */
    @Override
    public void afterTextChanged(Editable s) {
        for (int i = 0; i < tvPasswords.size(); i++)
            tvPasswords.get(i).setText(i < s.length() ? s.subSequence(i, i + 1) : null);
        index = s.length();
    }

    /**
     * Request code that ties the permission request to the annotated method, so EasyPermissions
     * can call that method again once camera access is granted.
     */
    private static final int CAMERA_REQUIRE = 99;

    @AfterPermissionGranted(CAMERA_REQUIRE)
    private boolean checkCameraPermission() {
        if (!EasyPermissions.hasPermissions(getmActivity(), Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(getmActivity(), getString(R.string.app_name) + "缺少必要权限", CAMERA_REQUIRE, Manifest.permission.CAMERA);
            return false;
        }
        return true;
    }

    /**
     * Delivered on the main thread, so each case may touch views and start requests directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventOrder order) {
        switch (order.getOrder()) {
            case INPUT_RESULT:
                nowSN = (String) order.getData();
                getState();
                break;
            case "TIMEREND":
                // Closes the dialog, toasts only when no ball or box was confirmed during the
                // countdown, then clears isOk for the next attempt.
                hideTimer();
                if (!isOk) {
                    Toast.makeText(getmActivity(), "开锁超时，请确保网络环境通畅，并重试", Toast.LENGTH_SHORT).show();
                }
                isOk = false;
                break;
            case "TIMERCHECK":
                getCurrentState();
                break;
        }
    }

    void showTimer() {
        // The dialog is not cancelable, so back or an outside tap cannot close it; only hideTimer
        // does. It is shown in this fragment's child manager.
        if (timerDialog == null) {
            timerDialog = new TimerDialog();
            timerDialog.setCancelable(false);
            timerDialog.show(getChildFragmentManager(), "TimerDialog");
        }
    }

    void hideTimer() {
        // Dismisses only a visible dialog, and clears the field only in that case. An existing but
        // hidden dialog keeps its reference, and showTimer then skips creating a new one.
        if (timerDialog != null && timerDialog.isVisible()) {
            timerDialog.dismiss();
            timerDialog = null;
        }
    }
}
