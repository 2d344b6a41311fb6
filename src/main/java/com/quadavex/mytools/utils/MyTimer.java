/*
 * Counts down using delayed Handler messages. start sets recLen to limit and queues a tick after
 * perTime ms. Each tick reports recLen to the listener, then either decrements and queues the next
 * tick or, at zero, ends, or restarts when isCycle is set. The public fields limit, perTime,
 * recLen and isCycle are read on every tick, so changes by callers take effect at the next tick.
 */
package com.quadavex.mytools.utils;

import android.os.Handler;
import android.os.Message;

public class MyTimer {

    public static final int TIME_INTERVAL_1000 = 1000;
    public static final int TIME_END = 0;
    public static final int TIME = 60;

    public int limit = TIME;
    public int perTime = TIME_INTERVAL_1000;
    public int recLen = 0;
    public boolean isCycle;

    public MyTimer(int limit, int perTime, TimerListener mTimerListener) {
        this.limit = limit;
        this.perTime = perTime;
        this.mTimerListener = mTimerListener;
    }

    public MyTimer(int limit, int perTime, boolean isCycle, TimerListener mTimerListener) {
        this.limit = limit;
        this.perTime = perTime;
        this.isCycle = isCycle;
        this.mTimerListener = mTimerListener;
    }

    public MyTimer(int limit, TimerListener mTimerListener) {
        this.limit = limit;
        recLen = limit;
        this.mTimerListener = mTimerListener;
    }

    public MyTimer(TimerListener mTimerListener) {
        this.mTimerListener = mTimerListener;
    }

    private TimerListener mTimerListener;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the MyTimer, so
     * construction needs a looper thread, and listener calls run there.
     */
    Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mTimerListener != null) {
                        mTimerListener.nowTime(recLen);
                    }
                    // Example: limit 3 with perTime 1000 reports 3, 2, 1, 0 at one-second steps,
                    // four calls over four seconds; only the tick that reports 0 can end or
                    // restart.
                    if (recLen > TIME_END) {
                        recLen--;
                        handlerTime.sendMessageDelayed(handlerTime.obtainMessage(1), perTime);
                    } else {
                        // A cycling restart waits another perTime before it reports limit again.
                        if (isCycle) {
                            start();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void start() {
        recLen = limit;
        // A tick still queued from an earlier start is dropped, so only one count runs.
        handlerTime.removeMessages(1);
        handlerTime.sendMessageDelayed(handlerTime.obtainMessage(1), perTime);
    }

    /**
     * Takes effect at the next pending tick, which still reports 0 and then ends, unless start()
     * is called before it.
     */
    public void stop() {
        isCycle = false;
        recLen = TIME_END;
    }

    public interface TimerListener {
        void nowTime(int timeLeft);
    }
}
