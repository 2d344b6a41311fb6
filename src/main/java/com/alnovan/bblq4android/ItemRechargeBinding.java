/*
 * Fills the item_recharge row from one RechargeData value. setData stores the value and raises
 * dirty bit 0x1. executeBindings then turns the charge quota, state, type and creation time into
 * four strings for the four text views. mDirtyFlags is shared between setData, invalidateAll and
 * the binding pass under a lock on the binding, and bit 0x2 requests a full refresh at
 * construction. No id map is used, and each of the four text views has its tag cleared once it is
 * mapped. The static inflate and bind methods create instances from the layout or from a view that
 * is already inflated.
 */
package com.alnovan.bblq4android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ItemRechargeBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView tvNameItemRecharge;
    public final android.widget.TextView tvScoreItemRecharge;
    public final android.widget.TextView tvTimeItemRecharge;
    public final android.widget.TextView tvTypeItemRecharge;
    // variables
    private com.alnovan.bblq4android.model.data.RechargeData mData;
    /**
     * All bits start set, so hasPendingBindings is true from the moment the binding is
     * constructed.
     */
    private long mDirtyFlags = -1L;

    public ItemRechargeBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The slots are root 0, name 1, time 2, score 3 and type 4, which is not the field order.
        // The casts below rely on that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvNameItemRecharge = (android.widget.TextView) bindings[1];
        this.tvNameItemRecharge.setTag(null);
        this.tvScoreItemRecharge = (android.widget.TextView) bindings[3];
        this.tvScoreItemRecharge.setTag(null);
        this.tvTimeItemRecharge = (android.widget.TextView) bindings[2];
        this.tvTimeItemRecharge.setTag(null);
        this.tvTypeItemRecharge = (android.widget.TextView) bindings[4];
        this.tvTypeItemRecharge.setTag(null);
        setRootTag(root);
        // Raises only the full refresh bit 0x2, so the first pass runs over the default values
        // when no data has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            if (1 == variableId) {
                setData((com.alnovan.bblq4android.model.data.RechargeData) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * The field is written first and the dirty bit second, so the scheduled pass never misses the
     * new value.
     */
    public void setData(@Nullable com.alnovan.bblq4android.model.data.RechargeData Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public com.alnovan.bblq4android.model.data.RechargeData getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the bits while holding the lock. Changes that arrive mid-pass set
        // new bits and cause another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when data is null: quota 0.0, state 0 and type 0, so neither
        // comparison with 1 holds, and time 0.
        float dataChargeQuota = 0f;
        int dataState = 0;
        int dataType = 0;
        boolean dataStateInt1 = false;
        boolean dataTypeInt1 = false;
        com.alnovan.bblq4android.model.data.RechargeData data = mData;
        long dataCreateTime = 0;
        java.lang.String tvScoreItemRechargeAndroidStringMoneyUnitFormatDataChargeQuota = null;
        java.lang.String timeStyleDataCreateTime = null;
        java.lang.String dataStateInt1JavaLangString = null;
        java.lang.String dataTypeInt1JavaLangString = null;

        // Mask 0x3 covers both a data change and a full refresh. Both cases recompute all four
        // strings.
        if ((dirtyFlags & 0x3L) != 0) {



                // Fields are read only for non-null data. The quota is then formatted through the
                // money_unit_format string from the score view's resources, as a single boxed
                // float argument in the default locale.
                if (data != null) {
                    // read data.chargeQuota
                    dataChargeQuota = data.chargeQuota;
                    // read data.state
                    dataState = data.state;
                    // read data.type
                    dataType = data.type;
                    // read data.createTime
                    dataCreateTime = data.createTime;
                }
            // read String.format(tvScoreItemRecharge.getResources().getString(R.string.money_unit_format), data.chargeQuota)
            tvScoreItemRechargeAndroidStringMoneyUnitFormatDataChargeQuota = String.format(tvScoreItemRecharge.getResources().getString(com.alnovan.bblq4android.R.string.money_unit_format), dataChargeQuota);

            // read data.state == 1
            dataStateInt1 = (dataState) == (1);
            // read data.type == 1
            dataTypeInt1 = (dataType) == (1);
            // read com.quadavex.mytools.utils.TimeStyleUtils.getTimeStyle_2(data.createTime)
            timeStyleDataCreateTime = com.quadavex.mytools.utils.TimeStyleUtils.getTimeStyle_2(dataCreateTime);
            // Records in the local copy only which branch data.state == 1 took, as flags 2 and 3
            // of the mapping below. State 1 adds 0x8, while 0 or 2 adds 0x4. mDirtyFlags stays
            // untouched.
            if((dirtyFlags & 0x3L) != 0) {
                if(dataStateInt1) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // Does the same for data.type == 1: type 1 adds 0x20 and any other value adds 0x10.
            // The outcome then chooses between the two fixed texts below.
            if((dirtyFlags & 0x3L) != 0) {
                if(dataTypeInt1) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read data.state == 1 ? recharge succeeded : waiting for transfer
                dataStateInt1JavaLangString = ((dataStateInt1) ? ("\u5145\u503c\u6210\u529f") : ("\u7b49\u5f85\u8f6c\u8d26"));
                // read data.type == 1 ? WeChat Pay : Alipay
                dataTypeInt1JavaLangString = ((dataTypeInt1) ? ("\u5fae\u4fe1\u652f\u4ed8") : ("\u652f\u4ed8\u5b9d\u652f\u4ed8"));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // All four texts are rewritten together on each pass that sees bit 0x1 or 0x2, even
            // when only one field changed.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvNameItemRecharge, dataStateInt1JavaLangString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvScoreItemRecharge, tvScoreItemRechargeAndroidStringMoneyUnitFormatDataChargeQuota);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTimeItemRecharge, timeStyleDataCreateTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTypeItemRecharge, dataTypeInt1JavaLangString);
        }
    }
    @NonNull
    public static ItemRechargeBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemRechargeBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemRechargeBinding>inflate(inflater, com.alnovan.bblq4android.R.layout.item_recharge, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemRechargeBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemRechargeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then goes through the tag check in bind.
        return bind(inflater.inflate(com.alnovan.bblq4android.R.layout.item_recharge, null, false), bindingComponent);
    }
    @NonNull
    public static ItemRechargeBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemRechargeBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Any view not tagged as the item_recharge root is refused with an exception that shows
        // its actual tag, including null.
        if (!"layout/item_recharge_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemRechargeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
        flag 2 (0x4L): data.state == 1 false
        flag 3 (0x8L): data.state == 1 true
        flag 4 (0x10L): data.type == 1 false
        flag 5 (0x20L): data.type == 1 true
    flag mapping end*/
}
