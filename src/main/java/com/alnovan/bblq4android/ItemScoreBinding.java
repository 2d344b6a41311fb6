/*
 * Shows one ScoreData value in the item_score row. setData stores the value and raises dirty bit
 * 0x1, and executeBindings later writes the name and the formatted creation time into two text
 * views. The score view is located but receives no text from this binding. mDirtyFlags is the
 * state shared between setData, invalidateAll and executeBindings, and each access to it locks on
 * the binding. The static inflate and bind methods are the ways to obtain an instance.
 */
package com.alnovan.bblq4android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quadavex.mytools.utils.TimeStyleUtils;

public class ItemScoreBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only the score view, which has no expression, is found by id, in slot 3. The root, the
        // name view and the time view fill slots 0 to 2.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_score_item_score, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView tvNameItemScore;
    public final android.widget.TextView tvScoreItemScore;
    public final android.widget.TextView tvTimeItemScore;
    // variables
    private com.alnovan.bblq4android.model.data.ScoreData mData;
    /**
     * Starts at all ones, which keeps hasPendingBindings true until the first pass clears the
     * bits.
     */
    private long mDirtyFlags = -1L;

    public ItemScoreBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots, 0 to 3. The casts below assume exactly this numbering.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvNameItemScore = (android.widget.TextView) bindings[1];
        this.tvNameItemScore.setTag(null);
        this.tvScoreItemScore = (android.widget.TextView) bindings[3];
        this.tvTimeItemScore = (android.widget.TextView) bindings[2];
        this.tvTimeItemScore.setTag(null);
        setRootTag(root);
        // Raises full refresh bit 0x2, so a pass runs even before any data arrives.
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
            // Only variable id 1 is bound, through setData. Any other id returns false. A non-null
            // object that is not ScoreData throws on the cast.
            if (1 == variableId) {
                setData((com.alnovan.bblq4android.model.data.ScoreData) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * Stores the value, raises bit 0x1, notifies listeners of property 1 and then schedules a
     * pass, in that order.
     */
    public void setData(@Nullable com.alnovan.bblq4android.model.data.ScoreData Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public com.alnovan.bblq4android.model.data.ScoreData getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the bits inside the lock. A setData arriving during the pass sets new
        // bits and so triggers a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataName = null;
        long dataCreateTime = 0;
        com.alnovan.bblq4android.model.data.ScoreData data = mData;
        java.lang.String stringValueOfDataName = null;
        java.lang.String timeStyleDataCreateTime = null;

        // Entered for a data change (0x1) or a full refresh (0x2), and in either case both texts
        // are recomputed.
        if ((dirtyFlags & 0x3L) != 0) {



                // With null data the name stays null and the time stays 0, and both still go
                // through the formatting steps below.
                if (data != null) {
                    // read data.name
                    dataName = data.name;
                    // read data.createTime
                    dataCreateTime = data.createTime;
                }
            // read String.valueOf(data.name)
            stringValueOfDataName = String.valueOf(dataName);
            // read TimeStyleUtils.getTimeStyle_2(data.createTime)
            timeStyleDataCreateTime = TimeStyleUtils.getTimeStyle_2(dataCreateTime);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // String.valueOf turns a null name into the four letter text "null", so a null data or
            // a null name shows that word, while a name "abc" shows "abc".
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvNameItemScore, stringValueOfDataName);
            // The time view receives whatever getTimeStyle_2 returns for the creation time, which
            // is 0 when data is null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTimeItemScore, timeStyleDataCreateTime);
        }
    }
    @NonNull
    public static ItemScoreBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemScoreBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemScoreBinding>inflate(inflater, com.alnovan.bblq4android.R.layout.item_score, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemScoreBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemScoreBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.alnovan.bblq4android.R.layout.item_score, null, false), bindingComponent);
    }
    @NonNull
    public static ItemScoreBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemScoreBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Throws with the actual tag in the message unless the view carries the item_score layout
        // tag. This includes views with no tag.
        if (!"layout/item_score_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemScoreBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
