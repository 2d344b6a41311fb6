/*
 * Presenters implement detachView to let go of their view.
 */
package com.alnovan.bblq4android.presenter;

public interface BasePresenter {
    void detachView();
}
