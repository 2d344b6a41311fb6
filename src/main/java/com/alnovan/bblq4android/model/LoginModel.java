/*
 * Sends login and verification-code requests through the TaskService held by Global and reports
 * each answer to the LoginListener given at construction. Both calls are asynchronous through
 * enqueue, so results arrive later via the listener. Global.init must have run first, or
 * getTaskServiceMain returns null.
 */
package com.alnovan.bblq4android.model;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.LoginData;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.presenter.LoginPresenter;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.utils.TaskService;

import java.util.HashMap;

import retrofit2.Call;

/*
* Model层负责处理数据的请求
* 再经过presenter的实现类处理
* */
public class LoginModel {
    /**
     * May be null; each callback checks it first, so a null listener simply discards results.
     */
    LoginPresenter.LoginListener mListener;
    public LoginModel(LoginPresenter.LoginListener listener){
        this.mListener=listener;
    }

    public void login(String phone, String verify_code,Double latitude,Double longitude){
        LoginData loginData=new LoginData(phone,verify_code,latitude,longitude);
        TaskService taskService=Global.getInstance().getTaskServiceMain();
        // The body is a LoginData; the Lisener's doWhat passes the response to loginResult, and
        // error passes the failure to connectError.
        Call<ResultData<User>> call=taskService.login(loginData);
        call.enqueue(new MyCallBack<ResultData<User>>(new MyCallBack.Lisener<ResultData<User>>(){
            @Override
            public void doWhat(ResultData<User> userResultData) {
                if(mListener!=null){
                    mListener.loginResult(userResultData);
                }
            }

            @Override
            public void error(Call<ResultData<User>> call, Throwable t) {
                if(mListener!=null) mListener.connectError(call,t);
            }
        }));
    }

    public void getVerifyCode(String phone,int type) {
        // Sent as a map: phone, a fixed clientid and the numeric type chosen by the caller.
        HashMap<String,Object> params=new HashMap<>();
        params.put("phone",phone);
        params.put("clientid","YOUR_CLIENT_ID");
        params.put("type",type);
        Global.getInstance().getTaskServiceMain().getCaptcha(params).enqueue(new MyCallBack<ResultData>(new MyCallBack.Lisener<ResultData>(){
            @Override
            public void doWhat(ResultData object) {
                if(mListener!=null) mListener.getVerifyCodeResult(object);
            }

            @Override
            public void error(Call<ResultData> call, Throwable t) {
                if(mListener!=null) mListener.connectError(call,t);
            }
        }));
    }
}
