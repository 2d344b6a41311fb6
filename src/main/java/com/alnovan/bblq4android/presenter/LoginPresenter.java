/*
 * Mediates between a LoginView and a LoginModel: login and getVerifyCode show progress and start a
 * request, and the listener built in the constructor hides progress and hands the result to the
 * view. A successful login is stored through Global.setUser before the view hears of it.
 * detachView clears the view so that answers arriving later are ignored.
 */
package com.alnovan.bblq4android.presenter;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.BaseListener;
import com.alnovan.bblq4android.model.LoginModel;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.view.LoginView;

import retrofit2.Call;

public class LoginPresenter implements BasePresenter {
    private LoginView mLoginView;
    private LoginModel mLoginModel;

    public LoginPresenter(LoginView loginView) {
        mLoginView = loginView;
        // The model exists only when a view is given, and login and getVerifyCode use both, so
        // construct with a non-null view and call them only before detachView.
        if (loginView != null) mLoginModel = new LoginModel(new LoginPresenter.LoginListener() {
            @Override
            public void loginResult(ResultData<User> data) {
                // Each callback hides the progress that login or getVerifyCode showed before the
                // request. An answer that comes after detachView has no view and is dropped.
                if (mLoginView == null) return;
                mLoginView.hideProgress();
                // state marks success, with the User in result; on failure, error holds the
                // message shown.
                if (data.state) {
                    Global.getInstance().setUser(data.result);
                    mLoginView.loginSuccess(data.result);
                } else {
                    mLoginView.showToast(data.error);
                }
            }

            @Override
            public void getVerifyCodeResult(ResultData data) {
                if (mLoginView == null) return;
                mLoginView.hideProgress();
                mLoginView.getVerifyCodeResult(data);
            }

            @Override
            public void connectError(Call data, Throwable t) {
                if (mLoginView == null) return;
                mLoginView.hideProgress();
                mLoginView.connectError(data, t);
            }
        });
    }

    @Override
    public void detachView() {
        mLoginView = null;
    }

    public void login(String phone, String verify_code, Double latitude, Double longitude) {
        mLoginView.showProgress();
        mLoginModel.login(phone, verify_code,latitude,longitude);
    }

    public void getVerifyCode(String phone, int type) {
        mLoginView.showProgress();
        mLoginModel.getVerifyCode(phone, type);
    }

    /**
     * Extends the raw BaseListener, so connectError here takes an untyped Call.
     */
    public interface LoginListener extends BaseListener {
        public void loginResult(ResultData<User> data);

        public void getVerifyCodeResult(ResultData data);
    }
}
