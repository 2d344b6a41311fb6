/*
 * Checks the branching rules of mytools utilities under Robolectric: RelativeDateFormat's time
 * ranges, and MyTimer counting down, cycling, stopping and restarting, with time advanced by
 * idling the paused main looper. It also covers selection in the list and recycler select
 * adapters, ContentListView's touch interception after a cancelled gesture, and LoopViewPager's
 * position mapping. ListSelect and RecyclerSelect at the bottom fill the abstract view hooks with
 * no-ops over the fixed data a, b, c, because these tests only call selection methods.
 */
package com.quadavex.mytools;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quadavex.mytools.utils.MyTimer;
import com.quadavex.mytools.utils.RelativeDateFormat;
import com.quadavex.mytools.utils.adapter.MyBaseSelectListAdapter;
import com.quadavex.mytools.utils.adapter.MyBaseSelectRecyclerAdapter;
import com.quadavex.mytools.widget.listview.ContentListView;
import com.quadavex.mytools.widget.viewpager.LoopViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mytools rules with branches. */
@RunWith(RobolectricTestRunner.class)
public class MyToolsTest {

    @Test
    public void relativeDateRanges() throws Exception {
        // Each offset sits well inside its range (5 min 30 s, 90 min, 23 h 30 min), so the
        // milliseconds between reading now here and format reading the clock cannot push a value
        // over a boundary.
        long now = System.currentTimeMillis();
        long minute = 60000L, hour = 60 * minute, day = 24 * hour;
        assertEquals("刚刚", RelativeDateFormat.format(now - 30000));
        // A time an hour in the future is also reported as 刚刚.
        assertEquals("刚刚", RelativeDateFormat.format(now + hour));
        assertEquals("5分钟前", RelativeDateFormat.format(now - 5 * minute - 30000));
        // 90 minutes rounds down to 1小时前.
        assertEquals("1小时前", RelativeDateFormat.format(now - 90 * minute));
        assertEquals("23小时前", RelativeDateFormat.format(now - 23 * hour - 30 * minute));
        // 30 hours ago falls in the 昨天 range, while 29 days and an hour is still counted in days.
        assertEquals("昨天", RelativeDateFormat.format(now - 30 * hour));
        assertEquals("29天前", RelativeDateFormat.format(now - 29 * day - hour));
        long old = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2017-06-01 14:05").getTime();
        // Older dates fall back to the plain yyyy-MM-dd form.
        assertEquals("2017-06-01", RelativeDateFormat.format(old));
    }

    @Test
    public void timerCountsDownCyclesAndStops() {
        final ArrayList<Integer> ticks = new ArrayList<>();
        MyTimer.TimerListener listener = new MyTimer.TimerListener() {
            public void nowTime(int timeLeft) { ticks.add(timeLeft); }
        };
        // Counting from 3 every 1000 ms gives 3, 2, 1, 0 and then stops; ten idle seconds leave
        // room for more ticks, and none come.
        new MyTimer(3, 1000, listener).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList(3, 2, 1, 0), ticks);

        ticks.clear();
        // true makes the timer start over after 0, so 1, 0, 1 arrive within 3.5 s; after stop()
        // one more tick, 0, still arrives, and then nothing.
        MyTimer cycle = new MyTimer(1, 1000, true, listener);
        cycle.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(Arrays.asList(1, 0, 1), ticks);
        cycle.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList(1, 0, 1, 0), ticks);

        // a restart before the pending tick runs one count, not two
        ticks.clear();
        MyTimer again = new MyTimer(2, 1000, listener);
        again.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Stopping at 500 ms, before the first pending tick, and then starting again must not
        // leave two countdowns running.
        again.stop();
        again.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList(2, 1, 0), ticks);
    }

    @Test
    public void selectAdaptersKeepTheirSelection() {
        Context context = RuntimeEnvironment.getApplication();
        ListSelect list = new ListSelect(context);
        // Index 1 is b; index 5 is past the three items, so nothing is selected.
        list.setSelectIndex(1);
        assertEquals("b", list.getDataSelected());
        list.setSelectIndex(5);
        assertNull(list.getDataSelected());
        // changeSelects toggles each item: a on, c on, a off, leaving only c.
        list.changeSelects("a");
        list.changeSelects("c");
        list.changeSelects("a");
        assertEquals(Arrays.asList("c"), list.getSelectDatas());

        // pop mode: the selected item leaves the shown list
        ListSelect pop = new ListSelect(context) {
            protected boolean isPopSelected() { return true; }
        };
        // In pop mode, selecting b takes it out of getDatas; selecting a then puts b back and
        // takes a out.
        pop.setDataSelected("b");
        assertEquals(Arrays.asList("a", "c"), pop.getDatas());
        pop.setDataSelected("a");
        assertEquals("a", pop.getDataSelected());
        assertEquals(Arrays.asList("b", "c"), pop.getDatas());
        // "b" now sits at the index "a" was chosen from
        pop.setDataSelected("b");
        assertEquals("b", pop.getDataSelected());
        assertEquals(Arrays.asList("a", "c"), pop.getDatas());

        RecyclerSelect recycler = new RecyclerSelect(context);
        // With a limit of 2, the third selection is refused with a toast, and the first two stay
        // selected.
        recycler.setSelectLimit(2);
        recycler.changeSelects("a");
        recycler.changeSelects("b");
        recycler.changeSelects("c");
        assertEquals(Arrays.asList("a", "b"), recycler.getSelectDatas());
        assertEquals("最多选择2项", ShadowToast.getTextOfLatestToast());
        recycler.changeSelects("a");
        assertEquals(Arrays.asList("b"), recycler.getSelectDatas());
        // setDataSelected finds c at index 2 of the data.
        recycler.setDataSelected("c");
        assertEquals(2, recycler.getSelectIndex());

        RecyclerSelect popRecycler = new RecyclerSelect(context) {
            protected boolean isPopSelected() { return true; }
        };
        popRecycler.setDataSelected("a");
        assertEquals(Arrays.asList("a"), popRecycler.getSelectDatas());
        // Selecting the same item again in pop mode clears the selection.
        popRecycler.setDataSelected("a");
        assertEquals(0, popRecycler.getSelectDatas().size());
    }

    @Test
    public void contentListScrollsAfterACancelledSideways() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentListView list = new ContentListView(activity);
        String[] rows = new String[30];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        // Idling lays the list out, so it has rows before the touches arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // a sideways move that a parent cancels
        list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // This move goes 250 pixels sideways and none down.
        list.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 50, 0));
        list.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 300, 50, 0));
        // the next gesture is vertical, so the list takes it and scrolls
        list.onInterceptTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // This move goes 350 pixels down with no sideways part, and the intercept must return true
        // even after the earlier sideways gesture.
        assertTrue(list.onInterceptTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 50, 400, 0)));
    }

    @Test
    public void loopPositionsMapToRealPages() {
        int[] real = new int[5];
        for (int position = 0; position < 5; position++) {
            // With 3 real pages, each position maps to (position - 1) mod 3: 0 gives 2, positions
            // 1 to 3 give 0 to 2, and 4 gives 0.
            real[position] = LoopViewPager.toRealPosition(position, 3);
        }
        assertEquals("[2, 0, 1, 2, 0]", Arrays.toString(real));
    }

    /**
     * getLayout returning 0 and the null holder go unused, since these tests never inflate rows.
     */
    static class ListSelect extends MyBaseSelectListAdapter<String> {
        ListSelect(Context context) {
            super(context, new ArrayList<>(Arrays.asList("a", "b", "c")), null);
        }
        protected void bindView(View itemView, ViewHolder viewHolder, String data, int position) { }
        protected ViewHolder getViewHolder(View itemView, int position) { return null; }
        protected void setLayoutParams(View itemView) { }
        protected int getLayout(int position) { return 0; }
    }

    /**
     * Returns null holders; no RecyclerView is attached in these tests, so onCreateViewHolder is
     * never called.
     */
    static class RecyclerSelect extends MyBaseSelectRecyclerAdapter<String> {
        RecyclerSelect(Context context) {
            super(context, new ArrayList<>(Arrays.asList("a", "b", "c")), null);
        }
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    }
}
