/*
 * Login screen callbacks beyond BaseView: captcha result, the logged-in user, and progress display
 * toggling.
 */
package com.alnovan.bblq4android.view;

import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;

public interface  LoginView extends BaseView {
    void getVerifyCodeResult(ResultData result);
    void loginSuccess(User user);
    void hideProgress();
    void showProgress();
}
