package com.alnovan.bblq4android.utils;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * @desc CallBack的工具类
 */
public class MyCallBack<Data> implements Callback<Data> {
    Lisener<Data> mLisener;

    public MyCallBack(Lisener<Data> mLisener) {
        this.mLisener = mLisener;
    }

    @Override
    public void onResponse(Call<Data> call, Response<Data> response) {
        // Successful HTTP responses with a ResultData body are handled. An HTTP error status goes
        // the way of a failed connection; other body types reach neither the listener nor the bus.
        if (!response.isSuccessful()) onFailure(call, new HttpException(response));
        else if (response.body() instanceof ResultData) {//请求成功且返回对象为ResultData
            String error_code = ((ResultData) response.body()).error_code;
            if ("20108".equals(error_code) || "20111".equals(error_code)) { //设备相关错误
                EventBus.getDefault().post(new EventOrder("DEVICE_ERROR", ((ResultData) response.body()).error));

            } else if ("20306".equals(error_code)) {
                //未设置设备支付密码
                EventBus.getDefault().post(new EventOrder("UNSETDEVICEPASSWORD_ERROR", null));
            }else if ("21336".equals(error_code) || "21337".equals(error_code) || "21338".equals(error_code)|| "21305".equals(error_code)) {
                // The stored user is cleared before TOKEN_ERROR is posted. For these codes the
                // listener is never called.
                Global.getInstance().setUser(null);
                EventBus.getDefault().post(new EventOrder("TOKEN_ERROR", null));
            } else { //成功信息 或 其他错误信息
                // With no listener, a normal result is dropped.
                if (mLisener!=null)
                    mLisener.doWhat(response.body());
            }
        }
    }

    @Override
    public void onFailure(Call<Data> call, Throwable t) {
        // The listener (if any) is told first, then CONNECT_ERROR is broadcast.
        if (mLisener != null)
            mLisener.error(call, t);
        EventBus.getDefault().post(new EventOrder("CONNECT_ERROR", t));
    }

    public interface Lisener<Data> {
        void doWhat(Data data);

        void error(Call<Data> call, Throwable t);
    }


}
