/*
 * Concrete binding for the frg_mchat_entry layout. Its static table maps eleven view ids to array
 * slots, and mapBindings fills a 12-element array from the root. The private constructor casts
 * each slot to the view type the superclass expects. The layout has no variables, so
 * executeBindings only resets the dirty flag that invalidateAll sets, each access under the
 * instance lock.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welvoria.school.R;

public class FrgMchatEntryBindingImpl extends FrgMchatEntryBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 11 go to these ids because slot 0 is reserved for the root. Some ids are read
        // from a second R class, so the view ids must exist under that class too.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.flSearchMember, 1);
        sViewsWithIds.put(R.id.llSearchMember, 2);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.flSearchIcon, 3);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.ivSearch, 4);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.pbSearchLoading, 5);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.etSearchMember, 6);
        sViewsWithIds.put(R.id.llMember, 7);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.rcSearchMember, 8);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.noMemberFound, 9);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.rcMasterChat, 10);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.noMasterChat, 11);
    }

    public FrgMchatEntryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the eleven mapped views plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FrgMchatEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the slot numbers in the table, not field order. For example, etSearchMember
        // sits in slot 6 yet is the second view argument, and rcSearchMember is slot 8 but comes
        // last.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.EditText) bindings[6]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ProgressBar) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            );
        // constraintLayout is slot 0, the root itself. Its tag is cleared so setRootTag can store
        // this binding on the view.
        this.constraintLayout.setTag(null);
        setRootTag(root);
        // Requests a first pass. For this layout that pass only resets mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // No variables are declared, so the id and value are ignored and every call returns true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
