/*
 * Binding of mchat_entry_fragment_old, a layout with no variables. The public constructor lets
 * mapBindings scan the root into a four-slot array. The private constructor passes slots 1 to 3 to
 * the base class and keeps slot 0, the root LinearLayout. A single dirty bit in mDirtyFlags marks
 * a pending rebind: invalidateAll sets it under the instance lock and requests a rebind, and
 * executeBindings clears it under the same lock, with no view to update.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welvoria.school.R;

/**
 * Binds mchat_entry_fragment_old.
 */
public class MchatEntryFragmentOldBindingImpl extends MchatEntryFragmentOldBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot; the slot numbers must match the indexes the private
        // constructor casts.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnCreateChat, 1);
        sViewsWithIds.put(R.id.tabView, 2);
        sViewsWithIds.put(R.id.viewPager, 3);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts as -1, with all bits set, so the binding counts as pending until invalidateAll
     * narrows it to one bit.
     */
    private long mDirtyFlags = -1L;

    public MchatEntryFragmentOldBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private MchatEntryFragmentOldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (com.google.android.material.tabs.TabLayout) bindings[2]
                , (androidx.viewpager.widget.ViewPager) bindings[3]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
