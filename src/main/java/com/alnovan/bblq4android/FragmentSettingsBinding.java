/*
 * Binds the settings screen, which has no variables. It only looks up the toolbar and five text
 * views so callers can reach them through public fields. setVariable rejects every id, and
 * executeBindings only clears the dirty flags, so a rebind changes no view. Instances come from
 * inflate or from bind, and bind checks the root tag first.
 */
package com.alnovan.bblq4android;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FragmentSettingsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids for slots 1–6 of the bindings array; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_fragment_settings, 1);
        sViewsWithIds.put(R.id.tv_change_password_fragment_settings, 2);
        sViewsWithIds.put(R.id.tv_user_license_fragment_settings, 3);
        sViewsWithIds.put(R.id.tv_recharge_license_fragment_settings, 4);
        sViewsWithIds.put(R.id.tv_about_fragment_settings, 5);
        sViewsWithIds.put(R.id.tv_exit_fragment_settings, 6);
    }

    /**
     * Only bit 0x1, set by invalidateAll, is ever used. The constructor replaces the initial -1
     * with it.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout mboundView0;
    public final Toolbar toolbarFragmentSettings;
    public final TextView tvAboutFragmentSettings;
    public final TextView tvChangePasswordFragmentSettings;
    public final TextView tvExitFragmentSettings;
    public final TextView tvRechargeLicenseFragmentSettings;
    public final TextView tvUserLicenseFragmentSettings;

    public FragmentSettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root in 0 and the six views listed in sViewsWithIds. Only the root has
        // its tag cleared, because no child view is written to.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbarFragmentSettings = (Toolbar) bindings[1];
        this.tvAboutFragmentSettings = (TextView) bindings[5];
        this.tvChangePasswordFragmentSettings = (TextView) bindings[2];
        this.tvExitFragmentSettings = (TextView) bindings[6];
        this.tvRechargeLicenseFragmentSettings = (TextView) bindings[4];
        this.tvUserLicenseFragmentSettings = (TextView) bindings[3];
        // Tags the root and schedules a single pass, which only clears the flag.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This is true only between invalidateAll and the next executeBindings, since nothing
            // else sets a bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // There are no bindable variables, so every id returns false, BR.data included.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Zeroing the flags under the lock is the whole pass. It makes hasPendingBindings report
        // false, and no view is written.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Passes the settings layout id to DataBindingUtil, which inflates it with the given
        // parent and attach choice.
        return DataBindingUtil.<FragmentSettingsBinding>inflate(inflater, R.layout.fragment_settings, root, attachToRoot, bindingComponent);
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached from any parent and routes through bind, so the tag check runs on this
        // path too.
        return bind(inflater.inflate(R.layout.fragment_settings, null, false), bindingComponent);
    }

    public static FragmentSettingsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSettingsBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root whose tag is missing or is not exactly this layout's tag throws a
        // RuntimeException, and no binding is returned.
        if (!"layout/fragment_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSettingsBinding(bindingComponent, view);
    }
}
