/*
 * Stand-in for the ZhiMa credit SDK's CreditApp: keeps one instance per process. It starts no
 * activity of its own, so every activity result handed to it is one it did not start and is
 * ignored.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.content.Context;
import android.content.Intent;

public class CreditApp {
    private static CreditApp sInstance;

    private CreditApp() {
    }

    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CreditApp();
        }
        return sInstance;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
