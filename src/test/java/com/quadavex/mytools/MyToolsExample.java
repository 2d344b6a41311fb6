/*
 * Builds one screen in a Robolectric FragmentActivity out of the library's widgets, lets the main
 * looper lay it out, draws it into a bitmap, then drives each widget and checks the result.
 * Listeners write into the local clicks and edges lists, which the assertions read afterwards. The
 * tabs and the pager are linked both ways: a tab's itemSelect moves the pager, and the adapter's
 * controlerChange moves the tab selection back. The network part clears the shadow's active
 * network and broadcasts a connectivity change, so the registered receiver updates the state that
 * MyBaseUtils reports.
 */
package com.quadavex.mytools;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavex.mytools.utils.MyBaseBroadcastReceiver;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.Rotate3DImageView;
import com.quadavex.mytools.widget.TabLayout.MyTabLayout4CustomLayout;
import com.quadavex.mytools.widget.button.DrawableCenterButton;
import com.quadavex.mytools.widget.button.DrawableCenterRadioButton;
import com.quadavex.mytools.widget.listview.ContentListView;
import com.quadavex.mytools.widget.viewpager.HackyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mytools example (README, "mytools example"): the library's widgets on one screen, as another
 * program uses them. Run it with
 * mvn -B -q test -Dtest=MyToolsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MyToolsExample {

    /** A page for the pager. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Any view will do, since the pager only needs each page to supply one.
            return new TextView(getActivity());
        }
    }

    @Test
    public void widgetsOnAScreen() {
        // setup() takes the activity to the resumed state, so views added below are laid out when
        // the looper idles.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);

        // header bar: title, and its left, right and right-plus buttons told to a listener
        final ArrayList<String> clicks = new ArrayList<>();
        HeaderBarView header = new HeaderBarView(activity);
        header.setTitle("mytools");
        // The listener has only two callbacks, so the right-plus button also reports through
        // rightButtonClick; hence the expected list is left, right, right.
        header.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {
            public void leftButtonClick(View v) { clicks.add("left"); }
            public void rightButtonClick(View v) { clicks.add("right"); }
        });
        screen.addView(header);

        // buttons that draw their left drawable at half its size (MyView attribute leftDrawableSize)
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftDrawableSize, "0.5").build();
        TextView[] buttons = {new DrawableCenterButton(activity, attrs), new DrawableCenterRadioButton(activity, attrs)};
        for (TextView button : buttons) {
            GradientDrawable icon = new GradientDrawable();
            icon.setSize(40, 40);
            button.setText("OK");
            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            screen.addView(button);
        }

        // custom tabs kept in step with a pager of fragments
        final MyTabLayout4CustomLayout tabs = new MyTabLayout4CustomLayout(activity);
        final HackyViewPager pager = new HackyViewPager(activity);
        // The pager hosts fragments through the fragment manager, which finds their container by
        // view id, so the pager needs one; generateViewId gives an id that does not clash with
        // resource ids.
        pager.setId(View.generateViewId());
        for (String title : new String[]{"A", "B"}) {
            TextView tab = new TextView(activity);
            tab.setText(title);
            tabs.addView(tab);
        }
        // init runs once both tabs are children and before the listener is set; afterwards tab 0
        // is selected, and a click on tab 1 reaches the pager.
        tabs.init();
        tabs.setItemChangeListener(new MyTabLayout4CustomLayout.OnItemChangeListener() {
            public void itemSelect(View v, int index) { v.setSelected(true); pager.setCurrentItem(index); }
            public void itemUnSelect(View v) { v.setSelected(false); }
        });
        screen.addView(tabs);
        screen.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        // The adapter reports page changes through controlerChange, which the tabs follow; the
        // setCurrentItem(0) call further down checks this direction.
        new FragmentPagerAdapter(pager, activity.getSupportFragmentManager(),
                new ArrayList<Fragment>(Arrays.<Fragment>asList(new Page(), new Page())),
                new FragmentPagerAdapter.ExtraPageChangeListener() {
                    public void controlerChange(int position) { tabs.setNowSelect(position); }
                });

        // a list with a scroll watcher
        final ArrayList<String> edges = new ArrayList<>();
        ContentListView list = new ContentListView(activity);
        // The ViewHolder is empty because bindView sets the text on the inflated
        // simple_list_item_1 row directly.
        list.setAdapter(new MyBaseListAdapter<String>(activity, new ArrayList<>(Arrays.asList("one", "two")), null) {
            protected int getLayout(int position) { return android.R.layout.simple_list_item_1; }
            protected ViewHolder getViewHolder(View itemView, int position) { return new ViewHolder() { }; }
            protected void setLayoutParams(View itemView) { }
            protected void bindView(View itemView, ViewHolder holder, String data, int position) {
                ((TextView) itemView).setText(data);
            }
        });
        // After the first layout the list rests at its start, and the watcher records top, as the
        // assertions expect.
        list.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {
            public void top() { edges.add("top"); }
            public void bottom() { edges.add("bottom"); }
            public void noTop() { }
            public void noBottom() { }
        }));
        screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));

        // an image turned in 3D
        Rotate3DImageView image = new Rotate3DImageView(activity);
        image.setShowBmp(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        // Turning the image before the first draw makes the draw below run with a non-zero angle.
        image.rotate(0, 30, 0);
        screen.addView(image, new LinearLayout.LayoutParams(60, 40));

        // the network receiver refreshes the state that MyBaseUtils.getNetConnectState answers
        activity.registerReceiver(new MyBaseBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Idling runs the layout pass; without it the screen's width and height stay 0, and
        // Bitmap.createBitmap throws.
        shadowOf(Looper.getMainLooper()).idle();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));

        header.getButtonLeft().performClick();
        header.getButtonRight().performClick();
        header.getButtonRightPlus().performClick();
        assertEquals(Arrays.asList("left", "right", "right"), clicks);
        assertEquals("mytools", header.getTextViewName().getText().toString());
        // The title's right edge must not pass the right-plus button's left edge.
        assertTrue(header.getTextViewName().getRight() <= header.getButtonRightPlus().getLeft()); // readable between the buttons
        for (TextView button : buttons) {
            assertEquals(20, button.getCompoundDrawables()[0].getBounds().width());
        }
        // Tab 0 starts selected after init, before any click.
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected() && !tabs.getChildAt(1).isSelected());
        assertEquals(2, list.getChildCount());
        assertTrue(edges.contains("top"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the broadcast, then the idle, deliver the
        // change to the receiver, which updates the state getNetConnectState returns.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyBaseUtils.getNetConnectState(activity, false));
    }
}
