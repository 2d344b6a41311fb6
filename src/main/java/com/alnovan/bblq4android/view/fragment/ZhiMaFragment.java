/*
 * Collects a name and an ID number and sends them, with the stored user's token, to the initZhiMa
 * service. A successful reply's zhimaAuthUrl is opened in whichever app handles the alipays
 * scheme; when none is installed, a dialog offers to open a web page in the browser instead. Each
 * onResume reinstalls the toolbar and calls zhiMaCallback, which sends the token to the
 * zhiMaCallBack service and on success marks the stored user User.ZHIMA_PASS, so coming back from
 * that app triggers the check. The static getScore lets code with no page send the score request
 * that ZhiMaScoreFragment sends.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.ZhiMaData;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ZhiMaFragment extends MyFragment {
    @Override
    protected int getLayoutById() {
        return R.layout.fragment_zhi_ma;
    }

    /**
     * Found in init and reconfigured by setToolBar on every resume.
     */
    Toolbar mToolbar;

    EditText edName, edNumber;

    private void setToolBar() {
        mToolbar.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_arrow_left_0_bblq);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back key, the arrow posts PAGE_POP whatever activity hosts the
                // fragment.
                EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolBar();
        // Runs on every resume, including the return from the verification app, so the server is
        // asked again each time the page shows.
        zhiMaCallback();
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
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_zhi_ma);
        edName = (EditText) parent.findViewById(R.id.ed_name_fragment_zhi_ma);
        edNumber = (EditText) parent.findViewById(R.id.ed_id_number_fragment_zhi_ma);
        // The next button is the only trigger for initZhiMa.
        parent.findViewById(R.id.btn_next_fragment_zhi_ma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initZhiMa();
            }
        });
    }

    /**
     * 芝麻认证接口
     */
    void initZhiMa() {
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        // With no stored user nothing is sent and the button gives no feedback.
        if (user != null) {
            params.put("token", user.token);
            params.put("name", edName.getText().toString());
            // Both fields go out exactly as typed; empty text is sent as an empty string.
            params.put("no", edNumber.getText().toString());
            params.put("type", 2);
            // The request runs asynchronously; its reply arrives in doWhat and failures in error.
            Global.getInstance().getTaskServiceMain().initZhiMa(params).enqueue(new MyCallBack<ResultData<ZhiMaData>>(new MyCallBack.Lisener<ResultData<ZhiMaData>>() {
                @Override
                public void doWhat(ResultData<ZhiMaData> zhiMaDataResultData) {
                    // The returned auth URL is handed to doVerify, which either opens it in the
                    // app or offers a download. A refusal shows the server's error instead.
                    if (zhiMaDataResultData.state) {
                        doVerify(zhiMaDataResultData.result.zhimaAuthUrl);
                    } else {
                        // The server's own error text is shown as it comes.
                        Toast.makeText(getmActivity(), zhiMaDataResultData.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(Call<ResultData<ZhiMaData>> call, Throwable t) {

                }
            }));
        }
    }

    /**
     * App回调接口
     */
    public static void zhiMaCallback() {
        // Static, so it holds no fragment and can run from elsewhere; its reply only changes the
        // stored user.
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        if (user != null) {
            params.put("token", user.token);
            Global.getInstance().getTaskServiceMain().zhiMaCallBack(params).enqueue(new MyCallBack<ResultData<String>>(new MyCallBack.Lisener<ResultData<String>>() {
                @Override
                public void doWhat(ResultData<String> stringResultData) {
                    // Only a successful state changes anything; a refusal leaves the stored user
                    // as it was.
                    if (stringResultData.state) {
                        // A user was present when the request went out; one who has logged out
                        // since stays logged out.
                        User user1 = Global.getInstance().getUser(true);
                        if (user1 != null) user1.type = User.ZHIMA_PASS;
                        Global.getInstance().setUser(user1);
                    }
                }

                @Override
                public void error(Call<ResultData<String>> call, Throwable t) {

                }
            }));
        }
    }

    /**
     * 验证
     */
    private void doVerify(String url) {
        // The whole auth URL is encoded so it travels as one url parameter after &url=: for
        // instance ?x=1&y=2 becomes %3Fx%3D1%26y%3D2.
        if (hasApplication()) {
            Intent action = new Intent(Intent.ACTION_VIEW);
            StringBuilder builder = new StringBuilder();
            builder.append("alipays://platformapi/startapp");
            builder.append("?appId=20000067");
            builder.append("&url=");
            builder.append(URLEncoder.encode(url));
            action.setData(Uri.parse(builder.toString()));
            startActivity(action);
        } else {
            // No handler for the scheme: the user may open a web page in the browser or dismiss
            // the dialog.
            new AlertDialog.Builder(getmActivity())
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("算了", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).show();
        }
    }

    /**
     * 是否存在应用
     */
    private boolean hasApplication() {
        PackageManager manager = getmActivity().getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        // A null list is treated like an empty one, giving false.
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取芝麻分: the request ZhiMaScoreFragment sends on done. A bizNo makes the stored user type 3;
     * there is no page to finish here.
     */
    public static void getScore(){
        ZhiMaScoreFragment.getScore(false);
    }
}
