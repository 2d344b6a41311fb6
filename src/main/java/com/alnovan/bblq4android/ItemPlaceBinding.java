/*
 * Connects the item_place layout to one ItemPlace value. setData stores the value and raises a
 * dirty bit, and executeBindings later copies its name into the name text view. The long bit set
 * mDirtyFlags is shared between the setters and the binding pass, and every access to it locks on
 * the binding. Bit 0x1 means data changed, and bit 0x2 asks for a full refresh. The static inflate
 * and bind methods create instances from a layout resource or from a view that is already
 * inflated.
 */
package com.alnovan.bblq4android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ItemPlaceBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps the ids of views that have no binding expression to slots in the bindings array.
        // The cover image and the address, time and type views go to slots 2 to 5, which leaves
        // slots 0 and 1 for the root and the name view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_cover_item_place, 2);
        sViewsWithIds.put(R.id.tv_address_item_place, 3);
        sViewsWithIds.put(R.id.tv_time_item_place, 4);
        sViewsWithIds.put(R.id.tv_type_item_place, 5);
    }
    // views
    public final android.widget.ImageView ivCoverItemPlace;
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView tvAddressItemPlace;
    public final android.widget.TextView tvNameItemPlace;
    public final android.widget.TextView tvTimeItemPlace;
    public final android.widget.TextView tvTypeItemPlace;
    // variables
    private com.alnovan.bblq4android.model.data.ItemPlace mData;
    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemPlaceBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills slots 0 to 5 with views found under root, and each cast below depends on that slot
        // order.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.ivCoverItemPlace = (android.widget.ImageView) bindings[2];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvAddressItemPlace = (android.widget.TextView) bindings[3];
        this.tvNameItemPlace = (android.widget.TextView) bindings[1];
        this.tvNameItemPlace.setTag(null);
        this.tvTimeItemPlace = (android.widget.TextView) bindings[4];
        this.tvTypeItemPlace = (android.widget.TextView) bindings[5];
        setRootTag(root);
        // Raises the full refresh bit so that the first pass writes the name text even if setData
        // is never called.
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

    /**
     * Accepts only variable id 1, which goes to setData. Any other id returns false and leaves
     * state untouched. A non-null value of another type fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            if (1 == variableId) {
                setData((com.alnovan.bblq4android.model.data.ItemPlace) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * Assigns the field before raising bit 0x1, so the pass that follows reads the new value.
     */
    public void setData(@Nullable com.alnovan.bblq4android.model.data.ItemPlace Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public com.alnovan.bblq4android.model.data.ItemPlace getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock. A setData made during this pass raises fresh
        // bits and schedules another pass, so the change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataName = null;
        com.alnovan.bblq4android.model.data.ItemPlace data = mData;

        // True for a data change or a full refresh. When data is null, dataName stays null and
        // null is handed to setText.
        if ((dirtyFlags & 0x3L) != 0) {



                if (data != null) {
                    // read data.name
                    dataName = data.name;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvNameItemPlace, dataName);
        }
    }
    @NonNull
    public static ItemPlaceBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPlaceBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemPlaceBinding>inflate(inflater, com.alnovan.bblq4android.R.layout.item_place, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemPlaceBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPlaceBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.alnovan.bblq4android.R.layout.item_place, null, false), bindingComponent);
    }
    @NonNull
    public static ItemPlaceBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPlaceBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag differs from the item_place marker, including a view with no
        // tag, and puts that tag in the message.
        if (!"layout/item_place_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemPlaceBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
