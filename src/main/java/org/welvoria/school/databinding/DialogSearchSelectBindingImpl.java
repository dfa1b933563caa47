/*
 * Pushes the search-select dialog's three variables into its views through a bit mask of pending
 * changes. Each setter stores its value, ORs in its own bit (loading 0x1, adapter 0x2, show-close
 * 0x4) and requests a rebind, while invalidateAll sets 0x8 alone. executeBindings takes and clears
 * the mask under the object's lock, then updates only the views whose bit, or the 0x8 bit, is set.
 * The view fields and the variable fields come from DialogSearchSelectBinding.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welvoria.school.BR;
import org.welvoria.school.R;

/**
 * Binds dialog_search_select.
 */
public class DialogSearchSelectBindingImpl extends DialogSearchSelectBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root
        // LinearLayout, and slots 1 to 5 match the casts in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnClearSearch, 1);
        sViewsWithIds.put(R.id.btnSearchClose, 2);
        sViewsWithIds.put(R.id.ed_search_query, 3);
        sViewsWithIds.put(R.id.pb_search_loading, 4);
        sViewsWithIds.put(R.id.rc_search_select, 5);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starting at -1 sets every bit, so the binding counts as pending even before the
     * constructor's invalidateAll narrows the mask to 0x8.
     */
    private long mDirtyFlags = -1L;

    public DialogSearchSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the number of slots: the root plus the five views that carry ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DialogSearchSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.EditText) bindings[3]
                , (android.widget.ProgressBar) bindings[4]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the root's tag and then calling setRootTag stores this binding on the root
        // view, so the library can find the binding from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so all three views get their values even if no setter is ever
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 means everything is dirty. Each check in executeBindings includes it, for
            // example 0x9 = 0x8 | 0x1.
            mDirtyFlags = 0x8L;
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
        // Routes a BR id to its typed setter. A value of the wrong type fails at the cast with
        // ClassCastException.
        if (BR.loading == variableId) {
            setLoading((java.lang.Boolean) variable);
        }
        else if (BR.searchSelectAdapter == variableId) {
            setSearchSelectAdapter((org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect.SearchSelectAdapter) variable);
        }
        else if (BR.showClose == variableId) {
            setShowClose((java.lang.Boolean) variable);
        }
        else {
            // Returning false for any other id tells the caller that the variable does not belong
            // to this layout.
            return false;
        }
        return true;
    }

    @Override
    public void setLoading(@Nullable java.lang.Boolean loading) {
        this.mLoading = loading;
        synchronized (this) {
            // The OR keeps the other pending bits, so several setters called before one pass are
            // all applied together in that pass.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of this binding's own bindable property first, then schedules a
        // binding pass for the new value.
        notifyPropertyChanged(BR.loading);
        super.requestRebind();
    }

    @Override
    public void setSearchSelectAdapter(@Nullable org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect.SearchSelectAdapter searchSelectAdapter) {
        this.mSearchSelectAdapter = searchSelectAdapter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.searchSelectAdapter);
        super.requestRebind();
    }

    @Override
    public void setShowClose(@Nullable java.lang.Boolean showClose) {
        this.mShowClose = showClose;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.showClose);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so no field change can
        // ever require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under one lock means a setter that runs during the pass sets a
            // fresh bit and causes a new pass, so its update is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, setLoading(true) leaves 0x1, and 0x1 & 0x9 is nonzero, so the bar becomes
        // VISIBLE. A false or null value makes it GONE.
        if ((dirtyFlags & 0x9L) != 0) {
            this.pbSearchLoading.setVisibility(safeUnbox(mLoading) ? View.VISIBLE : View.GONE);
        }
        // Runs only for bit 0x2 or bit 0x8. The other variables' bits never reassign the adapter.
        if ((dirtyFlags & 0xaL) != 0) {
            this.rcSearchSelect.setAdapter(mSearchSelectAdapter);
        }
        // 0x4 & 0xc is nonzero, so only a show-close change or a full invalidation updates
        // btnClearSearch. btnSearchClose is not touched here.
        if ((dirtyFlags & 0xcL) != 0) {
            this.btnClearSearch.setVisibility(safeUnbox(mShowClose) ? View.VISIBLE : View.GONE);
        }
    }
}
