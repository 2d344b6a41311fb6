/*
 * Screen callbacks: show a short hint, report a failed network call.
 */
package com.alnovan.bblq4android.view;

import retrofit2.Call;

public interface BaseView {
    /**
     * 在屏幕上显示提示
     * @param hint 提示内容
     */
    void showToast(String hint);

    void connectError(Call call, Throwable t);
}
