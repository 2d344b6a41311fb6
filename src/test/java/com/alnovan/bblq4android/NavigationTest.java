/*
 * Checks how ContainerActivity turns a CONTAINER_TAG into the fragment shown in
 * lay_content_activity_container, and how it reacts to orders posted on the EventBus. Tests sign
 * in at the local backend where a page needs a user, open containers through TestSupport's open,
 * send orders with post, and then check shown and isFinishing. Several tests open two containers
 * to check that only the newest one follows orders, including after a sign-in error and after
 * recreation. The back key, the hotline dial, static pages' toolbars and the web page's file
 * picker round trip are covered as well.
 */
package com.alnovan.bblq4android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.fragment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alnovan.bblq4android.view.activity.ContainerActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends TestSupport {

    /**
     * Every tag in everyTagOpensItsScreen gets this "data" extra: a JSON record with an id, serial
     * numbers, num and a startTime of the current milliseconds.
     */
    private ContainerActivity openWithUse(String tag) {
        return open(tag, "{\"id\":\"BL1\",\"deviceSn\":\"10000001\",\"ballSn\":\"B1\",\"num\":\"1\",\"startTime\":" + System.currentTimeMillis() + "}");
    }

    @Test
    public void everyTagOpensItsScreen() throws Exception {
        // A verified sign-in, so that screens needing a signed-in user can open.
        signIn("13840000031", true);
        // Pairs of a tag and the fragment class it must show; the loop below steps by 2 through
        // them.
        Object[] screens = {LOGIN, LoginFragment.class, SCAN, ScanCodeFragment.class, USE_BOX, UseBoxFragment.class,
                USE_BALL, UseBallFragment.class, RESULT, ResultFragment.class, PLACE, PlaceFragment.class, ZHIMA, ZhiMaFragment.class,
                ZHIMASCORE, ZhiMaScoreFragment.class, MINE, MineFragment.class, SETDEVICE, SetDevicePasswordFragment.class,
                SETTINGS, SettingsFragment.class, PUTMONEY, PutMoneyFragment.class, COSTHISTORY, CostHistoryFragment.class,
                WALLET, WalletFragment.class, SERVICE, ServiceFragment.class, CHANGEINFO, ChangeInfoFragment.class,
                SAFE, SafeFragment.class, SCORE, ScoreFragment.class, BAD_SCORE, BadScoreFragment.class};
        for (int i = 0; i < screens.length; i += 2) {
            // The tag is the assertion message, so a failure names the tag. Each pass opens a new
            // container, and shown idles the looper first.
            assertSame((String) screens[i], screens[i + 1], shown(openWithUse((String) screens[i])).getClass());
        }
        // ABOUT opened as a container shows no fragment. Posted to an open container, as in the
        // tests below, it shows AboutFragment.
        assertNull(shown(open(ABOUT)));
    }

    @Test // PAGE_POP pops its count, one without, and closes the container on its last page
    public void pagePopTakesItsCountAndClosesTheLastPage() throws Exception {
        signIn("13840000033", true);
        ContainerActivity page = open(SETTINGS);
        // Read after this container opened, so the final check sees only its own close lower the
        // count.
        int count = countContainer;
        post(ABOUT, null);
        post(SAFE, null);
        post(SETDEVICE, null);
        // Pages are SETTINGS, ABOUT, SAFE, SETDEVICE. Popping 2 leaves ABOUT, a plain pop leaves
        // SETTINGS, and the next pop, on the last page, finishes the activity.
        post(PAGE_POP, 2);
        assertTrue(shown(page) instanceof AboutFragment);
        post(PAGE_POP, null);
        assertTrue(shown(page) instanceof SettingsFragment);
        post(PAGE_POP, null);
        assertTrue(page.isFinishing());
        assertEquals(count - 1, countContainer);
    }

    @Test // a counted pop stops at the first page (SETTINGS -> SAFE -> 设置成功)
    public void countedPopKeepsTheFirstPage() throws Exception {
        signIn("13840000034", true);
        ContainerActivity page = open(SETTINGS);
        post(SAFE, null);
        // Only two pages, SETTINGS and SAFE, so a pop of 2 would take both; the test expects
        // SETTINGS to stay and the activity to remain open.
        post(PAGE_POP, 2);
        assertTrue(shown(page) instanceof SettingsFragment);
        assertFalse(page.isFinishing());
    }

    @Test // a sign-in error closes the top container; the one beneath follows orders again
    public void afterTokenErrorTheContainerBeneathFollowsOrders() {
        ContainerActivity beneath = open(SETTINGS), top = open(SETTINGS);
        // The order is a literal string here, not a ContainerActivity constant.
        post("TOKEN_ERROR", null);
        assertTrue(top.isFinishing());
        // Reaches beneath, which has one page and so finishes.
        post(PAGE_POP, null);
        assertTrue(beneath.isFinishing());
    }

    @Test // a container recreated on rotation keeps its one page and its place among the containers
    public void recreatedContainerKeepsItsPageAndItsPlace() {
        ContainerActivity below = open(ContainerActivity.SERVICE);
        ContainerActivity top = recreate(open(ContainerActivity.SERVICE));
        // One back stack entry means recreation did not add the page a second time.
        assertEquals(1, top.getSupportFragmentManager().getBackStackEntryCount());
        post(ContainerActivity.PAGE_POP, null);
        assertTrue(top.isFinishing());
        post(ContainerActivity.PAGE_POP, null);
        assertTrue(below.isFinishing());
    }

    @Test // back asks a MyFragment (USE_BALL keeps its page); any other page is popped
    public void backKeyAsksTheMyFragmentElsePops() throws Exception {
        signIn("13840000032", true);
        ContainerActivity page = openWithUse(USE_BALL);
        // UseBallFragment handles back itself and keeps its page.
        back(page);
        assertTrue(shown(page) instanceof UseBallFragment);
        assertFalse(page.isFinishing());
        // A plain Fragment is not a MyFragment, so back pops it and UseBallFragment shows again.
        page.showFragment(new Fragment(), R.id.lay_content_activity_container);
        back(page);
        assertTrue(shown(page) instanceof UseBallFragment);
    }

    @Test
    public void onlyTheNewestContainerFollowsOrders() {
        ContainerActivity first = open(SETTINGS), second = open(SETTINGS);
        post(ABOUT, null);
        assertTrue(shown(second) instanceof AboutFragment);
        assertTrue(shown(first) instanceof SettingsFragment);
        // Closes second, after which first receives the next ABOUT.
        post(PAGE_FINISH, null);
        assertTrue(second.isFinishing());
        post(ABOUT, null);
        assertTrue(shown(first) instanceof AboutFragment);
    }

    @Test
    public void serviceDialsTheHotline() {
        ContainerActivity page = open(SERVICE);
        click(page, R.id.tv_title_phone_fragment_service);
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000-000", dial.getDataString());
    }

    @Test
    public void staticPagesShowTheirLayoutsAndToolbars() throws Exception {
        ContainerActivity page = open(SETTINGS);
        // Pairs of a page and its toolbar id; RechargeLicenceFragment uses the same toolbar id as
        // UserLicenceFragment.
        Object[] pages = {new RuleFragment(), R.id.toolbar_fragment_rule, new UserLicenceFragment(), R.id.toolbar_fragment_use_licence,
                new RechargeLicenceFragment(), R.id.toolbar_fragment_use_licence};
        for (int i = 0; i < pages.length; i += 2) {
            page.showFragment((Fragment) pages[i], R.id.lay_content_activity_container);
            assertSame(pages[i], shown(page));
            assertNotNull(((Toolbar) ((Fragment) pages[i]).getView().findViewById((Integer) pages[i + 1])).getNavigationIcon());
            back(page);
            assertTrue(shown(page) instanceof SettingsFragment);
        }
        page.showFragment(new WebFragment().setUrl("file:///android_asset/xiniyongjiedu.html").setTitle("信用解读"),
                R.id.lay_content_activity_container);
        // assertWebPage also opens the asset, so a missing file fails the test.
        assertWebPage(page, "信用解读", "xiniyongjiedu.html");

        // a file input on the page opens a picker, and the pick goes back to the page
        WebView web = page.findViewById(R.id.wv_content_fragment_web);
        // A one-element array lets the callback lambda store its result.
        Uri[][] picked = {null};
        // Calls the page's WebChromeClient directly, as a file input would, with null file chooser
        // params.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri file = Uri.parse("content://media/picked.jpg");
        // Delivers the picked file as the activity result; the callback is expected to receive an
        // array holding just that Uri.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }
}
