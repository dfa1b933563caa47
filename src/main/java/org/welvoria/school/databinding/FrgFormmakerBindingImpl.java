/*
 * Applies the form-list adapter and the send-button flag to the frg_formmaker views. The
 * constructor maps ten tagged views plus the root into an 11-slot array, hands slots 1 to 10 to
 * the base class and sets the full-rebind bit. Each setter stores its value, sets one dirty bit
 * and requests a rebind. executeBindings then snapshots and clears the bits under the lock and
 * updates only the views whose bits are set.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welvoria.school.BR;
import org.welvoria.school.R;

/**
 * Binds frg_formmaker.
 */
public class FrgFormmakerBindingImpl extends FrgFormmakerBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btn_attach_file, 1);
        sViewsWithIds.put(R.id.btn_send_form, 2);
        sViewsWithIds.put(R.id.inc_data_not_exist, 3);
        sViewsWithIds.put(R.id.inc_form_data_loading, 4);
        sViewsWithIds.put(R.id.inc_load_data_failure, 5);
        sViewsWithIds.put(R.id.rl_form_back, 6);
        sViewsWithIds.put(R.id.rl_form_parent, 7);
        sViewsWithIds.put(R.id.rv_form_parent, 8);
        sViewsWithIds.put(R.id.send_form_loading, 9);
        sViewsWithIds.put(R.id.tv_send_btn_text, 10);
    }

    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * Bits: 0x1 adapter, 0x2 showSendBtn, 0x4 full rebind; -1 keeps hasPendingBindings true until
     * the first pass.
     */
    private long mDirtyFlags = -1L;

    public FrgFormmakerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is root slot 0 plus the ten ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FrgFormmakerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.FrameLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.RelativeLayout) bindings[7]
                , (androidx.recyclerview.widget.RecyclerView) bindings[8]
                , (android.widget.ProgressBar) bindings[9]
                , (android.widget.TextView) bindings[10]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 alone triggers both updates, since it is part of both masks 0x5 and 0x6.
            mDirtyFlags = 0x4L;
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
        if (BR.formMakerAdapter == variableId) {
            // The cast throws ClassCastException if a value of another type is passed for this id;
            // null passes through.
            setFormMakerAdapter((org.welvoria.school.mvvm.ui.fragment.formmaker.elements.FormMakerAdapter) variable);
        }
        else if (BR.showSendBtn == variableId) {
            setShowSendBtn((java.lang.Boolean) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public void setFormMakerAdapter(@Nullable org.welvoria.school.mvvm.ui.fragment.formmaker.elements.FormMakerAdapter formMakerAdapter) {
        this.mFormMakerAdapter = formMakerAdapter;
        synchronized (this) {
            // Only bit 0x1 is set: the next pass resets the adapter but leaves the send button's
            // visibility alone, since 0x1 & 0x6 = 0.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.formMakerAdapter);
        super.requestRebind();
    }

    @Override
    public void setShowSendBtn(@Nullable java.lang.Boolean showSendBtn) {
        this.mShowSendBtn = showSendBtn;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.showSendBtn);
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
            // Clearing inside the lock lets a setter that runs at the same time set a new bit,
            // which a later pass picks up.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Runs on bit 0x1 or 0x4; the adapter is set again even if the same instance was
            // passed, and a null adapter clears the list's adapter.
            this.rvFormParent.setAdapter(mFormMakerAdapter);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // safeUnbox maps null to false, so the button stays GONE until showSendBtn is true;
            // with dirtyFlags 0x2, 0x2 & 0x6 = 0x2 and only this line runs.
            this.btnSendForm.setVisibility(safeUnbox(mShowSendBtn) ? View.VISIBLE : View.GONE);
        }
    }
}
