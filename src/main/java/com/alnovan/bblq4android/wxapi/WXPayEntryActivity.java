/*
 * Receives payment results from the WeChat Open SDK. Both a fresh launch and a reused instance
 * pass their intent to the API object held by Global, which calls back onReq or onResp on this
 * activity. onResp acts only on pay responses: it shows a toast for success, cancel or a general
 * error, and on success posts an EventOrder tagged PAY_SUCCESS_WX to the default EventBus. It then
 * finishes the activity.
 */
package com.alnovan.bblq4android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String PAY_SUCCESS_WX = "PAY_SUCCESS_WX";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Global.getInstance().getMsgApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest result rather than
        // the one that first launched the activity.
        setIntent(intent);
        Global.getInstance().getMsgApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                        // Subscribers recognise a WeChat success by this tag; the payload is null,
                        // so no order details travel with the event.
                        EventBus.getDefault().post(new EventOrder(PAY_SUCCESS_WX, null));
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        Toast.makeText(getApplicationContext(), "支付取消", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        Toast.makeText(getApplicationContext(), "支付异常", Toast.LENGTH_SHORT).show();
                        break;
                    // Any other error code gives no toast and no event; only the finish below
                    // follows.
                    default:
                        break;
                }

        }
        // Runs for every response, pay or not, so the activity closes once the result has been
        // handled.
        finish();
    }
}
