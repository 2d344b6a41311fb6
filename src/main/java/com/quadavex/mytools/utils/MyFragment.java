/*
 * Base class for support-library fragments. It inflates the layout once and keeps it across view
 * recreation, runs the subclass setup hooks in a fixed order, hides the soft keyboard on create
 * and pause, and empties the options menu. The host activity is captured in onAttach and reused by
 * the keyboard helper. Pager visibility from setUserVisibleHint and show/hide from onHiddenChanged
 * are routed to overridable hooks. Subclasses supply the layout id and a key handler that runs
 * only when outside code calls it.
 */
package com.quadavex.mytools.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public abstract class MyFragment extends Fragment {
    private FragmentActivity mActivity;

    private boolean isInitial = false;
    private boolean isDestroy = false;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // onAttach has already run, so mActivity is set here unless the context was not a
        // FragmentActivity, in which case null is passed.
        MyBaseUtils.hideSoftInputPan(getmActivity());
    }

    protected abstract int getLayoutById();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned unchanged, so initView, initControl and init run once per
        // fragment instance, not once per view creation.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(getLayoutById(), container, false);
        initView(view);
        initControl(view);
        init(view);
        return view;
    }

    protected void init(View view) {
    }

    protected void initView(View view) {
    }

    protected void initControl(View view) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            doWhileVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBaseUtils.hideSoftInputPan(getmActivity());
    }

    protected void doWhileVisible() {
        // Marks the first visibility; subclasses can check isInitial to load data only once, or
        // reset it with setInitial.
        if (!isInitial) {

            isInitial = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            doWhileHide();
        }
    }

    protected void doWhileHide() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the base Fragment's private child manager field by reflection; if that field
            // name is absent in the support library in use, detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }

    public boolean isInitial() {
        return isInitial;
    }

    public void setInitial(boolean initial) {
        isInitial = initial;
    }

    public boolean isDestroy() {
        return isDestroy;
    }


    public FragmentActivity getmActivity() {
        return mActivity;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Empties the menu each time it is prepared; setHasOptionsMenu(true) in onCreate makes
        // sure this callback runs.
        menu.clear();
    }

    public abstract void onKeyDown(int keyCode, KeyEvent event);

}
