package com.quadavex.mytools.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * DialogFragment counterpart of MyFragment: the content comes from getLayoutById and init runs
 * once on each inflated view.
 */
public abstract class MyCustomDialogFragment extends DialogFragment {

    protected abstract int getLayoutById();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutById(), container, false);
        init(view);
        return view;
    }

    protected void init(View view) {
    }

    /**
     * Like MyFragment, this runs only when the host forwards the event.
     */
    public abstract void onKeyDown(int keyCode, KeyEvent event);
}
