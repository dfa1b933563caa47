/*
 * Binds the feedback layout's views and two Boolean variables that show or hide the attach and
 * record buttons. The constructor maps the tagged views into an index array, gives slots 1 to 7 to
 * the base class and keeps slot 0 as the root. It then marks everything dirty so the first pass
 * applies both variables. Setters store a value, set its dirty bit and request a rebind.
 * executeBindings later reads and clears the bits under the lock and touches only the views whose
 * inputs changed.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welvoria.school.BR;
import org.welvoria.school.R;

/**
 * Binds fragment_feedback.
 */
public class FragmentFeedbackBindingImpl extends FragmentFeedbackBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each view id maps to its slot in the bindings array; slot 0 is the root, so the ids
        // start at 1.
        sViewsWithIds.put(R.id.btnAttach, 1);
        sViewsWithIds.put(R.id.btnRecord, 2);
        sViewsWithIds.put(R.id.btnSave, 3);
        sViewsWithIds.put(R.id.emptyView, 4);
        sViewsWithIds.put(R.id.lytButtons, 5);
        sViewsWithIds.put(R.id.recordView, 6);
        sViewsWithIds.put(R.id.recyclerView, 7);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Bit 0x1 marks attachEnable, 0x2 voiceEnable and 0x4 a full rebind; starting at -1 sets every
     * bit, so a binding stays pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public FragmentFeedbackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is one slot for the root plus the seven ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private FragmentFeedbackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (com.devlomi.record_view.RecordButton) bindings[2]
                , (android.widget.Button) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.LinearLayout) bindings[5]
                , (com.devlomi.record_view.RecordView) bindings[6]
                , (androidx.recyclerview.widget.RecyclerView) bindings[7]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x4 alone is enough because executeBindings tests 0x5 and
            // 0x6, and both include it.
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
        if (BR.attachEnable == variableId) {
            setAttachEnable((java.lang.Boolean) variable);
        }
        else if (BR.voiceEnable == variableId) {
            setVoiceEnable((java.lang.Boolean) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public void setAttachEnable(@Nullable java.lang.Boolean attachEnable) {
        this.mAttachEnable = attachEnable;
        synchronized (this) {
            // Only this variable's bit is set, so the next pass leaves the record button alone:
            // 0x1 & 0x6 is 0.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.attachEnable);
        super.requestRebind();
    }

    @Override
    public void setVoiceEnable(@Nullable java.lang.Boolean voiceEnable) {
        this.mVoiceEnable = voiceEnable;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.voiceEnable);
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
            // Snapshotting and clearing under the lock means a setter that runs during this pass
            // sets a fresh bit and triggers another pass instead of being lost.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // safeUnbox turns null into false, so an unset or null attachEnable hides the button
            // with GONE; after invalidateAll, 0x4 & 0x5 = 0x4 and this line runs.
            this.btnAttach.setVisibility(safeUnbox(mAttachEnable) ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.btnRecord.setVisibility(safeUnbox(mVoiceEnable) ? View.VISIBLE : View.GONE);
        }
    }
}
