/*
 * On every broadcast it receives, rechecks network connectivity through
 * MyBaseUtils.getNetConnectState with true, ignoring the intent's action and extras.
 */
package com.quadavex.mytools.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBaseBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = MyBaseBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        MyBaseUtils.getNetConnectState(context, true);
    }
}
