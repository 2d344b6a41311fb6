/*
 * Dialog with a transparent window that shows a waiting animation while a MyTimer ticks. Each tick
 * with time left posts TIMERCHECK on EventBus, and the tick with zero left posts TIMEREND, so
 * subscribers can react to both. showSuccess stops the timer and swaps the waiting content for the
 * OK views. onDestroy stops any timer still running.
 */
package com.alnovan.bblq4android.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.quadavex.mytools.utils.MyCustomDialogFragment;
import com.quadavex.mytools.utils.MyTimer;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

//计时
public class TimerDialog extends MyCustomDialogFragment {

    /**
     * showSuccess hides layContent and shows ivOk and gifvOk.
     */
    View layContent;
    GifImageView gifvContent;
    View ivOk;
    GifImageView gifvOk;

    MyTimer timer;

    /**
     * Event names posted by the timer; public so subscribers can compare against them.
     */
    public static final String TIMERCHECK = "TIMERCHECK";
    public static final String TIMEREND = "TIMEREND";


    /**
     * Empty body: no key is acted on in this dialog.
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
    }

    @Override
    protected int getLayoutById() {
        return R.layout.timer_dialog;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a timer that showSuccess has already stopped; setting it to null
        // keeps it from being stopped twice.
        if (timer != null) {
            timer.stop();
            timer = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog window's background is made transparent, so only the layout's own content is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init(View parent) {
        super.init(parent);

        layContent = parent.findViewById(R.id.lay_content_timer_dialog);
        gifvContent = (GifImageView) parent.findViewById(R.id.gifv_content_timer_dialog);
        gifvOk = (GifImageView) parent.findViewById(R.id.gifv_ok_timer_dialog);
        ivOk = parent.findViewById(R.id.iv_ok_timer_dialog);


        // A new timer is created and started every time init runs.
        timer = new MyTimer(8, 3000, new MyTimer.TimerListener() {
            @Override
            public void nowTime(int timeleft) {
                if (timeleft == 0) {
                    EventBus.getDefault().post(new EventOrder(TIMEREND, null));
                } else {
                    EventBus.getDefault().post(new EventOrder(TIMERCHECK, null));
                }
            }
        });
        timer.start();
    }

    public void showSuccess() {
        // Stopping first means no TIMERCHECK or TIMEREND is posted after success.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        layContent.setVisibility(View.GONE);
        ivOk.setVisibility(View.VISIBLE);
        gifvOk.setVisibility(View.VISIBLE);

    }
}
