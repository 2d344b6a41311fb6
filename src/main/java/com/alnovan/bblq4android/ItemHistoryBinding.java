/*
 * Binds one usage-history row. It fills the start time, device serial, cost and place text views
 * from a UseHistoryData. setData stores the record, sets bit 0x1 and requests a rebind.
 * executeBindings snapshots and clears the flags under the lock. It then formats the cost with a
 * string resource and the start time with TimeStyleUtils before writing all four texts. The title
 * views and the use-time view are looked up by id only and are never written.
 */
package com.alnovan.bblq4android;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovan.bblq4android.model.data.UseHistoryData;
import com.quadavex.mytools.utils.TimeStyleUtils;

public class ItemHistoryBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids for slots 5–10: the title views and the use-time view, none of which this class writes
     * to.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title_time_item_use_history, 5);
        sViewsWithIds.put(R.id.tv_title_sn_item_use_history, 6);
        sViewsWithIds.put(R.id.tv_title_use_time_item_use_history, 7);
        sViewsWithIds.put(R.id.tv_use_time_item_use_history, 8);
        sViewsWithIds.put(R.id.tv_title_cost_item_use_history, 9);
        sViewsWithIds.put(R.id.tv_title_place_item_use_history, 10);
    }

    /**
     * 0x1 marks a new mData and 0x2 a full rebind. Either bit triggers the same updates in
     * executeBindings.
     */
    private long mDirtyFlags = -1L;
    private UseHistoryData mData;
    private final RelativeLayout mboundView0;
    public final TextView tvCostItemUseHistory;
    public final TextView tvPlaceItemUseHistory;
    public final TextView tvSnItemUseHistory;
    public final TextView tvTimeItemUseHistory;
    public final TextView tvTitleCostItemUseHistory;
    public final TextView tvTitlePlaceItemUseHistory;
    public final TextView tvTitleSnItemUseHistory;
    public final TextView tvTitleTimeItemUseHistory;
    public final TextView tvTitleUseTimeItemUseHistory;
    public final TextView tvUseTimeItemUseHistory;

    public ItemHistoryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eleven slots. Slots 0–4 are the root and the four written text views, whose tags are
        // cleared below; slots 5–10 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCostItemUseHistory = (TextView) bindings[3];
        this.tvCostItemUseHistory.setTag(null);
        this.tvPlaceItemUseHistory = (TextView) bindings[4];
        this.tvPlaceItemUseHistory.setTag(null);
        this.tvSnItemUseHistory = (TextView) bindings[2];
        this.tvSnItemUseHistory.setTag(null);
        this.tvTimeItemUseHistory = (TextView) bindings[1];
        this.tvTimeItemUseHistory.setTag(null);
        this.tvTitleCostItemUseHistory = (TextView) bindings[9];
        this.tvTitlePlaceItemUseHistory = (TextView) bindings[10];
        this.tvTitleSnItemUseHistory = (TextView) bindings[6];
        this.tvTitleTimeItemUseHistory = (TextView) bindings[5];
        this.tvTitleUseTimeItemUseHistory = (TextView) bindings[7];
        this.tvUseTimeItemUseHistory = (TextView) bindings[8];
        setRootTag(root);
        // The first pass runs with 0x2, so a row gets default texts even before setData is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 overwrites any pending 0x1, and the 0x3 mask in executeBindings still
            // catches it.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Accepts only BR.data. A value that is not a UseHistoryData throws ClassCastException at
        // the cast.
        switch (variableId) {
            case BR.data:
                setData((UseHistoryData) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setData(UseHistoryData Data) {
        this.mData = Data;
        synchronized (this) {
            // Only replacing the record sets this bit. onFieldChange returns false, so edits to
            // the held record's fields need another setData call before they show.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    public UseHistoryData getData() {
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
            // Snapshot, then clear, under the lock. A setData that arrives during the pass sets a
            // new bit and schedules its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        float dataConsume = 0.0f;
        String dataDeviceSn = null;
        String dataConsumeText = null;
        UseHistoryData data = mData;
        String dataAddress = null;
        String dataStartTimeText = null;
        long dataStartTime = 0;

        // With a null mData the texts are still built: the cost from 0.0f and the start time from
        // 0, while serial and place stay null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (data != null) {
                dataDeviceSn = data.deviceSn;
                dataConsume = data.consume;
                dataStartTime = data.startTime;
                dataAddress = data.address;
            }
            // The format string comes from the money_unit_format resource, read through the cost
            // view's resources. The boxed Float must suit that string's format specifier, or
            // String.format throws.
            dataConsumeText = String.format(tvCostItemUseHistory.getResources().getString(R.string.money_unit_format), Float.valueOf(dataConsume));
            // startTime is a long and is passed unchanged to getTimeStyle_2, which returns the
            // text shown in the time view.
            dataStartTimeText = TimeStyleUtils.getTimeStyle_2(dataStartTime);
        }

        // Any set bit refreshes all four texts, since no individual field is tracked.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tvCostItemUseHistory, dataConsumeText);
            TextViewBindingAdapter.setText(this.tvPlaceItemUseHistory, dataAddress);
            TextViewBindingAdapter.setText(this.tvSnItemUseHistory, dataDeviceSn);
            TextViewBindingAdapter.setText(this.tvTimeItemUseHistory, dataStartTimeText);
        }
    }

    public static ItemHistoryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemHistoryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Passes the item_use_history layout id to DataBindingUtil, which inflates it with the
        // given parent and attach choice.
        return DataBindingUtil.<ItemHistoryBinding>inflate(inflater, R.layout.item_use_history, root, attachToRoot, bindingComponent);
    }

    public static ItemHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemHistoryBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached and routes through bind, so the tag check applies here as well.
        return bind(inflater.inflate(R.layout.item_use_history, null, false), bindingComponent);
    }

    public static ItemHistoryBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ItemHistoryBinding bind(View view, DataBindingComponent bindingComponent) {
        // Equals on the literal handles a null tag. Any tag other than "layout/item_use_history_0"
        // throws a RuntimeException that names the tag found.
        if (!"layout/item_use_history_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemHistoryBinding(bindingComponent, view);
    }
}
