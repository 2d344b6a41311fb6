package com.quadavex.mytools.utils;

/**
 * A Runnable for TaskPool: run hands the data given to the constructor to the listener, on the
 * thread that runs the task.
 */
public class BaseTask implements Runnable {
    private BaseTaskListener mBaseTaskListener;
    private Object[] mRequestData;

    /**
     * With no data the listener receives an empty array.
     */
    public BaseTask(BaseTaskListener baseTaskListener, Object... requestData) {
        this.mBaseTaskListener = baseTaskListener;
        this.mRequestData = requestData;
    }

    @Override
    public void run() {
        mBaseTaskListener.doWhat(mRequestData);
    }

    public interface BaseTaskListener {
        void doWhat(Object... requestData);
    }
}
