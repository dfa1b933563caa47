/*
 * Wires the frg_mchats_group layout to a MasterChatsAdapter. A setter call records bit 0x1 and
 * requests a rebind. invalidateAll resets the mask to bit 0x2 and also requests one.
 * executeBindings copies and zeroes the mask under the lock and, when either bit was set, installs
 * the adapter on rcMasterChat. mapBindings fills two slots, the FrameLayout root at 0 and the list
 * at 1, which the private constructor casts and passes up before forcing the first binding pass.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welvoria.school.BR;
import org.welvoria.school.R;

/**
 * Binds frg_mchats_group.
 */
public class FrgMchatsGroupBindingImpl extends FrgMchatsGroupBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The 1 here is the array slot that the constructor later casts to RecyclerView.
        sViewsWithIds.put(R.id.rc_master_chat, 1);
    }

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * Holds pending work bits; it is accessed only inside synchronized blocks.
     */
    private long mDirtyFlags = -1L;

    public FrgMchatsGroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private FrgMchatsGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's plain tag before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        // Any variable id other than masterAdapter is rejected with false rather than ignored
        // silently.
        if (BR.masterAdapter == variableId) {
            setMasterAdapter((org.welvoria.school.mvvm.ui.fragment.masterchat.MasterChatsAdapter) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public void setMasterAdapter(@Nullable org.welvoria.school.mvvm.ui.fragment.masterchat.MasterChatsAdapter masterAdapter) {
        this.mMasterAdapter = masterAdapter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on this binding before the rebind, so observers see the change even
        // if no frame has run yet.
        notifyPropertyChanged(BR.masterAdapter);
        super.requestRebind();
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
        // Example: after setMasterAdapter the mask is 0x1, and 0x1 & 0x3 is nonzero, so the
        // adapter is set; with a mask of 0 nothing happens.
        if ((dirtyFlags & 0x3L) != 0) {
            this.rcMasterChat.setAdapter(mMasterAdapter);
        }
    }
}
