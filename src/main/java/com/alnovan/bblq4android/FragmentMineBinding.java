/*
 * Binds the user profile screen. It keeps references to the screen's views and copies a UserInfo's
 * avatar, nickname, wallet and score into them. setData stores the object, sets a dirty bit and
 * requests a rebind. executeBindings later reads and clears the bits under the object lock and
 * updates only the views those bits cover. bind and inflate check the root tag and look up the
 * views, and invalidateAll makes the first pass also load three fixed images.
 */
package com.alnovan.bblq4android;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.CommonUtils;
import com.github.siyamed.shapeimageview.CircularImageView;

public class FragmentMineBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 8–17 of the array that mapBindings fills. These views are found by id
     * only, and executeBindings never writes to them.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lay_top_fragment_mine, 8);
        sViewsWithIds.put(R.id.lay_head_fragment_mine, 9);
        sViewsWithIds.put(R.id.tv_sign_fragment_mine, 10);
        sViewsWithIds.put(R.id.lay_no_sign_fragment_mine, 11);
        sViewsWithIds.put(R.id.lay_sign_fragment_mine, 12);
        sViewsWithIds.put(R.id.tv_title_money_fragment_mine, 13);
        sViewsWithIds.put(R.id.tv_title_cost_fragment_mine, 14);
        sViewsWithIds.put(R.id.tv_title_score_fragment_mine, 15);
        sViewsWithIds.put(R.id.tv_title_settings_fragment_mine, 16);
        sViewsWithIds.put(R.id.toolbar_fragment_mine, 17);
    }

    /**
     * Bit 0x1 means mData changed and bit 0x2 means a full rebind. The constructor's invalidateAll
     * replaces the initial -1 with 0x2.
     */
    private long mDirtyFlags = -1L;
    private UserInfo mData;
    public final CircularImageView ivHeadFragmentMine;
    private final ImageView mboundView4;
    private final ImageView mboundView5;
    private final ImageView mboundView6;
    private final RelativeLayout mboundView0;
    public final LinearLayout layHeadFragmentMine;
    public final ScrollView layNoSignFragmentMine;
    public final RelativeLayout laySignFragmentMine;
    public final RelativeLayout layTopFragmentMine;
    public final Toolbar toolbarFragmentMine;
    public final TextView tvAccountFragmentMine;
    public final TextView tvMoneyFragmentMine;
    public final TextView tvScoreFragmentMine;
    public final TextView tvSignFragmentMine;
    public final TextView tvTitleCostFragmentMine;
    public final TextView tvTitleMoneyFragmentMine;
    public final TextView tvTitleScoreFragmentMine;
    public final TextView tvTitleSettingsFragmentMine;

    public FragmentMineBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 18 slots. Slots 0–7 hold the root and the views this class writes to, each of which has
        // its tag cleared below; slots 8–17 come from sViewsWithIds. The size must exceed every
        // index read here.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.ivHeadFragmentMine = (CircularImageView) bindings[1];
        this.ivHeadFragmentMine.setTag(null);
        this.layHeadFragmentMine = (LinearLayout) bindings[9];
        this.layNoSignFragmentMine = (ScrollView) bindings[11];
        this.laySignFragmentMine = (RelativeLayout) bindings[12];
        this.layTopFragmentMine = (RelativeLayout) bindings[8];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.toolbarFragmentMine = (Toolbar) bindings[17];
        this.tvAccountFragmentMine = (TextView) bindings[2];
        this.tvAccountFragmentMine.setTag(null);
        this.tvMoneyFragmentMine = (TextView) bindings[7];
        this.tvMoneyFragmentMine.setTag(null);
        this.tvScoreFragmentMine = (TextView) bindings[3];
        this.tvScoreFragmentMine.setTag(null);
        this.tvSignFragmentMine = (TextView) bindings[10];
        this.tvTitleCostFragmentMine = (TextView) bindings[14];
        this.tvTitleMoneyFragmentMine = (TextView) bindings[13];
        this.tvTitleScoreFragmentMine = (TextView) bindings[15];
        this.tvTitleSettingsFragmentMine = (TextView) bindings[16];
        // The root is tagged after the child tags are cleared. invalidateAll then schedules the
        // first pass with 0x2.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so a pending 0x1 is absorbed. 0x2 alone still passes
            // the 0x3 test in executeBindings, so every bound view is refreshed.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit, whether from setData or invalidateAll, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only BR.data is accepted; any other id returns false. A value that is not a UserInfo
        // makes the cast throw ClassCastException.
        switch (variableId) {
            case BR.data:
                setData((UserInfo) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setData(UserInfo Data) {
        this.mData = Data;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    public UserInfo getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are taken and zeroed under the lock. A setData that arrives during this
            // pass sets a fresh bit and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        String dataIcon = null;
        float dataWallet = 0.0f;
        int dataScore = 0;
        String dataNickname = null;
        String dataScoreText = null;
        String dataWalletText = null;
        UserInfo data = mData;

        // A null mData still reaches the string building, using defaults. The score text becomes
        // the prefix followed by 0, and the wallet text becomes "0.0" followed by the suffix,
        // while nickname and icon stay null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (data != null) {
                dataScore = data.score;
                dataIcon = data.icon;
                dataWallet = data.wallet;
                dataNickname = data.nickname;
            }
            dataScoreText = "\u4fe1\u7528\u503c\uff1a" + dataScore;
            // Float concatenation uses Float.toString, so 12.5f gives "12.5" and 12f gives "12.0"
            // before the suffix.
            dataWalletText = dataWallet + "\u5143";
        }

        // This runs on 0x1 or 0x2, so the avatar and the three texts refresh both after setData
        // and after invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {
            CommonUtils.loadImage(this.ivHeadFragmentMine, dataIcon, getDrawableFromResource(ivHeadFragmentMine, R.drawable.icon_head));
            TextViewBindingAdapter.setText(this.tvAccountFragmentMine, dataNickname);
            TextViewBindingAdapter.setText(this.tvMoneyFragmentMine, dataWalletText);
            TextViewBindingAdapter.setText(this.tvScoreFragmentMine, dataScoreText);
        }
        // Only bit 0x2 reaches this block, so these images load after construction or
        // invalidateAll but not after setData alone. Flags of 0x1 pass the 0x3 test above but fail
        // this one.
        if ((dirtyFlags & 0x2L) != 0) {
            // static images shown to signed-out users
            CommonUtils.loadImage(this.mboundView4, "http://images.example/weizhuce1.png");
            CommonUtils.loadImage(this.mboundView5, "http://images.example/weizhuce2.png");
            CommonUtils.loadImage(this.mboundView6, "http://images.example/weizhuce3.png");
        }
    }

    public static FragmentMineBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMineBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Passes the layout id to DataBindingUtil, which inflates it with the given parent and
        // attach choice.
        return DataBindingUtil.<FragmentMineBinding>inflate(inflater, R.layout.fragment_mine, root, attachToRoot, bindingComponent);
    }

    public static FragmentMineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMineBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, then goes through bind, so the tag check
        // also applies on this path.
        return bind(inflater.inflate(R.layout.fragment_mine, null, false), bindingComponent);
    }

    public static FragmentMineBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMineBinding bind(View view, DataBindingComponent bindingComponent) {
        // Calling equals on the literal makes a null tag fail the check instead of throwing
        // NullPointerException. The exception message includes the actual tag.
        if (!"layout/fragment_mine_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMineBinding(bindingComponent, view);
    }
}
