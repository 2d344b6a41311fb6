/*
 * Robolectric tests of the cost history, score, bad score and place screens, run against the
 * backend through the app's TaskService and the shared test helpers. A history user is built once
 * and kept in a static field: one ball use and eleven box uses give the box list a full first page
 * and one more row. Every history test reuses that user and sets it again as the current user.
 * Paging is checked by counting logged GET requests while the list's private scroll listeners are
 * called by reflection. Pull-to-refresh is driven by calling SwipeRefreshLayout's private listener
 * directly.
 */
package com.alnovan.bblq4android;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.UseData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.TaskService;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.adapter.MyFragmentStatePagerAdapter;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryScoreAndPlaceTest extends TestSupport {
    /**
     * Filled lazily by historyUser(), so the backend-side history is created at most once and
     * shared by each test that asks for it.
     */
    private static User historyUser;

    /**
     * Unwraps a backend answer. The test fails with the answer's error text unless state is true;
     * otherwise the payload is returned.
     */
    static <T> T ok(ResultData<T> r) {
        assertTrue(r.error, r.state);
        return r.result;
    }

    static TaskService service() {
        return Global.getInstance().getTaskServiceMain();
    }

    /**
     * Returns a new mutable map on each call. Callers add their own keys, such as sn, so two calls
     * must never share one map.
     */
    static HashMap<String, Object> token(User user) {
        HashMap<String, Object> q = new HashMap<>();
        q.put("token", user.token);
        return q;
    }

    /** Takes a ball from 10000001 and puts it back at once. */
    static void useBall(User user) throws Exception {
        // The token map also carries the device sn. The ballSn from the use answer is what the
        // device-side return request needs to name the ball.
        HashMap<String, Object> q = token(user);
        q.put("sn", "10000001");
        UseData ball = ok(service().useBall(q).execute().body());
        get("device-side/returnball?sn=10000001&ballSn=" + ball.ballSn);
    }

    /** One ball use and 11 box uses (box list: a page of 10, then one more). */
    static User historyUser() throws Exception {
        // Only the first call reaches the backend. Later calls reuse the same user, so the counts
        // the tests wait for stay at one ball row and eleven box rows.
        if (historyUser == null) {
            historyUser = renter("13830000021", 50, true, false);
            useBall(historyUser);
            for (int i = 0; i < 11; i++) {
                HashMap<String, Object> q = token(historyUser);
                q.put("sn", "10000002");
                ok(service().useBox(q).execute().body());
                // Each box is closed in the same round it was opened. closeBox is sent only the
                // token, with no sn.
                ok(service().closeBox(token(historyUser)).execute().body());
            }
        }
        // This runs on every call, not just the first, because other tests in this class sign in
        // different users in between.
        Global.getInstance().setUser(historyUser);
        return historyUser;
    }

    /**
     * Asks the pager's adapter for the fragment at index and searches its view for the history
     * list. The result is null until that fragment has a view, which is why each wait checks for
     * null before touching the list.
     */
    static RecyclerView historyList(ViewPager pager, int index) {
        View page = ((MyFragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.rv_content_fragment_use_history);
    }

    /**
     * The red colour marks the selected tab. Assertions compare it with getCurrentTextColor to
     * tell which tab is marked.
     */
    static int red(View v) {
        return v.getResources().getColor(R.color.red_main);
    }

    /**
     * setRefreshing(true) only shows the spinner and does not notify the listener. The listener is
     * therefore read from the private mListener field and called by hand. A rename of that field
     * in the support library would fail here with NoSuchFieldException.
     */
    static void pullToRefresh(SwipeRefreshLayout srl) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    /** The list's scroll listeners hear the user pull at the bottom again, as before an answer comes. */
    @SuppressWarnings("unchecked")
    static void pulledAtTheBottom(RecyclerView list, int times) throws Exception {
        // Reads RecyclerView's private scroll listener list and calls each listener's onScrolled
        // with dy 1, as if the user dragged down once. The outer loop repeats this to model
        // several pulls before the next page arrives.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        for (int i = 0; i < times; i++)
            for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) listeners.get(list)) l.onScrolled(list, 0, 1);
    }

    /** How often the app asked the backend for a path while the action ran and settled (the backend logs each request). */
    static int requestsTo(String path, Callable<?> action) throws Exception {
        // Counts matches by splitting the log text on the request-line prefix. The -1 limit keeps
        // trailing empty pieces, so n matches always give n+1 parts. For example, two "GET
        // /bblq/court/query " lines split into three parts, which returns 2. The trailing space
        // means the path must be followed directly by a space to count.
        return requestsDuring(action).split("GET /bblq/" + path + " ", -1).length - 1;
    }

    @Test
    public void costHistoryPagesBallsAndBoxesWithTabsFollowingThePage() throws Exception {
        historyUser();
        click(mine(), R.id.tv_title_cost_fragment_mine);
        final ContainerActivity page = follow();
        final ViewPager pager = page.findViewById(R.id.vp_content_fragment_cost_history);
        RadioButton ballTab = page.findViewById(R.id.btn_ball_fragment_cost_history);
        RadioButton boxTab = page.findViewById(R.id.btn_box_fragment_cost_history);
        // The ball list is page 0. A child count of exactly 1 is the single ball use made by
        // historyUser().
        waitFor(() -> historyList(pager, 0) != null && historyList(pager, 0).getChildCount() == 1);
        String ball = texts(historyList(pager, 0).getChildAt(0));
        // The pipes around the device number require it to be a whole field. 0.05元 is the charge
        // recorded for that one use.
        assertTrue(ball, ball.contains("|10000001|") && ball.contains("|0.05元|") && ball.contains("北京市昌平区回龙观体育公园东门"));

        // Tapping the box tab must move the pager to page 1 and move the red text colour from the
        // ball tab to the box tab.
        boxTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(red(boxTab), boxTab.getCurrentTextColor());
        assertTrue(red(ballTab) != ballTab.getCurrentTextColor());
        // The wait is for 10 rows, not 11: only the first page loads until the list is pulled at
        // the bottom.
        waitFor(() -> historyList(pager, 1) != null && historyList(pager, 1).getAdapter().getItemCount() == 10);
        String box = texts(historyList(pager, 1).getChildAt(0));
        assertTrue(box, box.contains("|10000002|") && box.contains("北京市昌平区天通苑文化广场"));

        // Setting the page directly, rather than clicking, checks the other direction: the page
        // change alone must check the ball tab and recolour both tabs.
        pager.setCurrentItem(0); // swipe back
        assertTrue(ballTab.isChecked());
        assertEquals(red(ballTab), ballTab.getCurrentTextColor());
        assertTrue(red(boxTab) != boxTab.getCurrentTextColor());
    }

    @Test // the history page takes its two lists with it when it is popped
    public void poppedCostHistoryLeavesNoListsBehind() throws Exception {
        historyUser();
        ContainerActivity page = open(ContainerActivity.SETTINGS);
        // The history screen is posted into the container that already shows SETTINGS. After
        // back() and all pending answers, the activity's fragment manager must hold only the
        // fragment being shown.
        post(ContainerActivity.COSTHISTORY, null);
        back(page);
        answered();
        assertEquals(Collections.singletonList(shown(page)), page.getSupportFragmentManager().getFragments());
    }

    @Test
    public void listsPageUpToTotalAndNoFurther() throws Exception {
        historyUser();
        click(mine(), R.id.tv_title_cost_fragment_mine);
        ContainerActivity page = follow();
        final ViewPager pager = page.findViewById(R.id.vp_content_fragment_cost_history);
        // Page 1 is the box list, whose 11 rows span two pages.
        pager.setCurrentItem(1);
        waitFor(() -> historyList(pager, 1) != null && historyList(pager, 1).getAdapter().getItemCount() == 10);
        // With slow answers, the second page is still in flight during the three extra pulls.
        // Exactly one usehistory request means pulls made while a load is pending are ignored.
        serveThrough(slow()); // one page at a time
        assertEquals(1, requestsTo("device/usehistory", () -> {
            historyList(pager, 1).scrollToPosition(9);
            idle();
            pulledAtTheBottom(historyList(pager, 1), 3);
            return null;
        }));
        // Eleven rows is the whole history, so scrolling to the last row must not ask again.
        waitFor(() -> historyList(pager, 1).getAdapter().getItemCount() == 11);
        assertEquals(0, requestsTo("device/usehistory", () -> {
            historyList(pager, 1).scrollToPosition(10);
            return null;
        }));
    }

    @Test
    public void scoreShowsServerScoreListAndLinks() throws Exception {
        User user = signIn("13830000031", true);
        // The expected score is read from the backend's info for this user rather than fixed.
        int score = info(user).get("score").getAsInt();
        click(mine(), R.id.tv_title_score_fragment_mine);
        final ContainerActivity page = follow();
        final RecyclerView list = page.findViewById(R.id.rv_content_fragment_score);
        // Waits for both the single score row and the header value, since each is filled by its
        // own answer.
        waitFor(() -> list.getChildCount() == 1 && text(page, R.id.tv_score_fragment_score).equals(String.valueOf(score)));
        String row = texts(list.getChildAt(0));
        // A positive score shows a leading plus sign, for example "|+600|" for a score of 600.
        assertTrue(row, row.startsWith("芝麻信用认证|") && row.endsWith("|+" + score + "|"));

        click(page, R.id.tv_bad_fragment_score);
        final ContainerActivity bad = follow();
        // This user has no negative entries, so the bad-score page must end on its empty layout.
        waitFor(visible(bad, R.id.lay_empty_fragment_bad_score));

        click(page, R.id.tv_rule_fragment_score);
        // The rule link must open a web page with this title and html file.
        assertWebPage(page, "信用解读", "xiniyongjiedu.html");
    }

    @Test
    public void onlyPositiveScoresGetAPlusAndBadScoresListTheRest() throws Exception {
        User user = renter("13830000032", 0.01f, true, false);
        useBall(user); // costs more than the wallet holds: a -10 score
        int score = info(user).get("score").getAsInt();
        click(mine(), R.id.tv_title_score_fragment_mine);
        final ContainerActivity page = follow();
        // Waiting for the header value means the score page has finished loading before the
        // bad-score link is tapped.
        waitFor(() -> text(page, R.id.tv_score_fragment_score).equals(String.valueOf(score)));
        click(page, R.id.tv_bad_fragment_score);
        final ContainerActivity bad = follow();
        final RecyclerView list = bad.findViewById(R.id.rv_content_fragment_bad_score);
        waitFor(() -> list.getChildCount() == 1);
        String row = texts(list.getChildAt(0));
        // The negative row carries its own minus sign, with no plus added.
        assertTrue(row, row.startsWith("欠费扣分|") && row.endsWith("|-10|"));
        // With a row present, the empty layout must be GONE, not just INVISIBLE.
        assertEquals(View.GONE, bad.findViewById(R.id.lay_empty_fragment_bad_score).getVisibility());
    }

    @Test
    public void placeListsCourtsAndRefreshesFromPageOne() throws Exception {
        signIn("13830000041", true);
        final ContainerActivity page = open(ContainerActivity.PLACE);
        final RecyclerView list = page.findViewById(R.id.rv_content_fragment_place);
        // The first page of courts holds 10 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("回龙观体育公园篮球场|室外|北京市昌平区回龙观体育公园东门|06:00-22:00|", texts(list.getChildAt(0)));
        assertEquals("天通苑室内篮球馆|室内|北京市昌平区天通苑文化广场北侧|09:00-21:30|", texts(list.getChildAt(1)));
        final ImageView cover = list.getChildAt(0).findViewById(R.id.iv_cover_item_place);
        // The cover loads later. The wait ends only once the drawable is a BitmapDrawable that
        // holds a bitmap.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);

        // 12 courts in 昌平区: the second page is the last, asked once while it is on its way
        serveThrough(slow());
        // As with the box history, one court/query request across the three pulls shows the
        // pending load blocks repeats.
        assertEquals(1, requestsTo("court/query", () -> {
            list.scrollToPosition(9);
            idle();
            pulledAtTheBottom(list, 3);
            return null;
        }));
        // Twelve rows means both pages are loaded; scrolling to the last row must then make no
        // request.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(0, requestsTo("court/query", () -> {
            list.scrollToPosition(11);
            return null;
        }));

        list.scrollToPosition(0); // pulled at the top
        final SwipeRefreshLayout srl = page.findViewById(R.id.srl_content_fragment_place);
        // A refresh starts again from page one, so the count drops from 12 back to 10.
        pullToRefresh(srl);
        waitFor(() -> !srl.isRefreshing());
        assertEquals(10, list.getAdapter().getItemCount());

        // The interceptor passes each request to the server, then rewrites the answer's status to
        // 500, so the app sees a failure that still carries the real body.
        serveThrough(chain -> chain.proceed(chain.request()).newBuilder().code(500).build());
        pullToRefresh(srl); // a server error stops the spinner too
        waitFor(() -> !srl.isRefreshing());
    }

    @Test // a refused info answer leaves the score page as it was
    public void refusedInfoKeepsTheScorePage() throws Exception {
        signIn("13830000033", true);
        serveThrough(answering("/bblq/user/info", REFUSED));
        ContainerActivity page = open(ContainerActivity.SCORE);
        answered();
        // The label keeps its empty initial text because the refused answer writes nothing to it.
        assertEquals("", text(page, R.id.tv_score_fragment_score));
    }
}
