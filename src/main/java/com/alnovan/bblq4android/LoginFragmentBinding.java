/*
 * Holds direct references to the views of the fragment_login layout and binds no values. The class
 * declares no variables, setVariable rejects every id, and a binding pass only clears the single
 * dirty bit. Callers use the public view fields directly, after obtaining an instance through the
 * static inflate or bind methods.
 */
package com.alnovan.bblq4android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class LoginFragmentBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine views are located by id into slots 1 to 9, and slot 0 is the root layout. The field
        // casts in the constructor follow these slot numbers, so a changed number here must be
        // matched there.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_fragment_login, 1);
        sViewsWithIds.put(R.id.tv_title_phone_activity_login, 2);
        sViewsWithIds.put(R.id.ed_phone_activity_login, 3);
        sViewsWithIds.put(R.id.tv_get_verify_code_activity_login, 4);
        sViewsWithIds.put(R.id.tv_title_code_activity_login, 5);
        sViewsWithIds.put(R.id.ed_verify_code_activity_login, 6);
        sViewsWithIds.put(R.id.tv_contact_activity_login, 7);
        sViewsWithIds.put(R.id.tv_done_activity_login, 8);
        sViewsWithIds.put(R.id.tv_user_license_activity_login, 9);
    }
    // views
    public final android.widget.EditText edPhoneActivityLogin;
    public final android.widget.EditText edVerifyCodeActivityLogin;
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    public final android.support.v7.widget.Toolbar toolbarFragmentLogin;
    public final android.widget.TextView tvContactActivityLogin;
    public final android.widget.TextView tvDoneActivityLogin;
    public final android.widget.TextView tvGetVerifyCodeActivityLogin;
    public final android.widget.TextView tvTitleCodeActivityLogin;
    public final android.widget.TextView tvTitlePhoneActivityLogin;
    public final android.widget.TextView tvUserLicenseActivityLogin;
    // variables
    private long mDirtyFlags = -1L;

    public LoginFragmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Asks for ten slots, 0 to 9, which covers the root plus the nine mapped ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.edPhoneActivityLogin = (android.widget.EditText) bindings[3];
        this.edVerifyCodeActivityLogin = (android.widget.EditText) bindings[6];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Only the root's tag is cleared. The nine views found by id keep their tags.
        this.rootLayout.setTag(null);
        this.toolbarFragmentLogin = (android.support.v7.widget.Toolbar) bindings[1];
        this.tvContactActivityLogin = (android.widget.TextView) bindings[7];
        this.tvDoneActivityLogin = (android.widget.TextView) bindings[8];
        this.tvGetVerifyCodeActivityLogin = (android.widget.TextView) bindings[4];
        this.tvTitleCodeActivityLogin = (android.widget.TextView) bindings[5];
        this.tvTitlePhoneActivityLogin = (android.widget.TextView) bindings[2];
        this.tvUserLicenseActivityLogin = (android.widget.TextView) bindings[9];
        setRootTag(root);
        // Because dirty bits start all set and are then narrowed to 0x1, the binding reports
        // pending work until the first pass runs, even though that pass writes nothing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x1 is the only flag this binding defines, and it means a full refresh.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Becomes false only after executeBindings has zeroed the bits.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is refused, because this layout declares no variables.
        boolean variableSet = false;
        return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The pass consists only of taking and clearing the bits under the lock, which ends the
        // pending state.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static LoginFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LoginFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil with the given parent and attach choice, and uses the
        // supplied binding component.
        return android.databinding.DataBindingUtil.<LoginFragmentBinding>inflate(inflater, com.alnovan.bblq4android.R.layout.fragment_login, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LoginFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LoginFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout with no parent and no attachment, then hands the view to bind for
        // the tag check.
        return bind(inflater.inflate(com.alnovan.bblq4android.R.layout.fragment_login, null, false), bindingComponent);
    }
    @NonNull
    public static LoginFragmentBinding bind(@NonNull android.view.View view) {
        // Falls back to the default binding component from DataBindingUtil.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LoginFragmentBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Refuses any view not tagged as the fragment_login root, including an untagged one. The
        // exception message shows the tag that was found.
        if (!"layout/fragment_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LoginFragmentBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
