/*
 * Launches the app the way the system launcher does. It then expects MyApplication to be the
 * application, MainActivity to show its scan, mine and service views, and Global to hold a task
 * service.
 */
package com.alnovan.bblq4android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.main.MyApplication;
import com.alnovan.bblq4android.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {
    @Test
    public void launcherShowsHomeWithService() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Resolved from the package manager, so the launcher activity declared in the manifest is
        // the one started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alnovan.bblq4android");
        Activity home = open(MainActivity.class, launch);
        assertTrue(home.findViewById(R.id.tv_scan_activity_main).getVisibility() == View.VISIBLE);
        assertNotNull(home.findViewById(R.id.iv_mine_activity_main));
        assertNotNull(home.findViewById(R.id.iv_service_activity_main));
        assertNotNull(Global.getInstance().getTaskServiceMain());
    }
}
