/*
 * Fills a call-history row from one CallHistory record. The full name goes into tvCallHistoryName,
 * and the date and time, joined by a space, go into tvTimeCallHistory. setRecyclerData stores the
 * record, sets bit 0x1 and schedules a rebind, while invalidateAll sets 0x2. executeBindings takes
 * and clears the bits under the lock and rewrites both texts when either bit is set.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welvoria.school.R;

public class ItemCallHistoryBindingImpl extends ItemCallHistoryBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Views with IDs take slots 3 to 6. Slots 0 to 2 (root layout, name text, time text) are
        // found by binding tag, which is why only those three have their tags cleared in the
        // constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_call_history_image, 3);
        sViewsWithIds.put(R.id.iv_status_call_history, 4);
        sViewsWithIds.put(R.id.img_video_call, 5);
        sViewsWithIds.put(R.id.imageView7, 6);
    }

    /**
     * Bit 0x1 means the record changed and 0x2 means a full refresh. The field starts as all ones
     * until the constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemCallHistoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has seven slots, indices 0 to 6, matching the highest index read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ItemCallHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[5]
                , (org.welvoria.school.mvvm.util.viewUtils.CircleImageView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[2]
        );
        this.constraintLayout.setTag(null);
        this.tvCallHistoryName.setTag(null);
        this.tvTimeCallHistory.setTag(null);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 41 is the variable id for recyclerData. Any other id returns false, and its value is not
        // stored.
        if (41 == variableId) {
            setRecyclerData((org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setRecyclerData(@Nullable org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory RecyclerData) {
        this.mRecyclerData = RecyclerData;
        synchronized (this) {
            // Bit 0x1 ORs into any pending full refresh, so a record set before the first pass is
            // still drawn by that pass.
            mDirtyFlags |= 0x1L;
        }
        // Listeners for variable id 41 are told of the change before the scheduled rebind runs.
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes a snapshot of the bits and clears them under the lock, so a record set during
            // this pass raises new bits for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory recyclerData = mRecyclerData;
        java.lang.String recyclerDataGetDateJavaLangObjectDuration = null;
        java.lang.String recyclerDataGetTime = null;
        java.lang.String recyclerDataGetFullName = null;
        java.lang.String stringValueOfRecyclerDataGetDateJavaLangObjectDuration = null;

        // Either bit (mask 0x3) recomputes both texts, because both come from the same record.
        if ((dirtyFlags & 0x3L) != 0) {


            // With a null record the getters are skipped and the locals stay null, so the name
            // text is cleared and the time text becomes "null null". For a date "Mon" and a time
            // "14:05", the time text is "Mon 14:05".
            if (recyclerData != null) {
                // read recyclerData.getDate()
                recyclerDataGetDateJavaLangObjectDuration = recyclerData.getDate();
                // read recyclerData.getTime()
                recyclerDataGetTime = recyclerData.getTime();
                // read recyclerData.getFullName()
                recyclerDataGetFullName = recyclerData.getFullName();
            }


            // read recyclerData.getDate() + " " + recyclerData.getTime()
            stringValueOfRecyclerDataGetDateJavaLangObjectDuration = java.lang.String.valueOf(recyclerDataGetDateJavaLangObjectDuration) + " " + recyclerDataGetTime;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // setText skips the write when the text is unchanged, so rebinding the same record
            // leaves both views as they are.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCallHistoryName, recyclerDataGetFullName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTimeCallHistory, stringValueOfRecyclerDataGetDateJavaLangObjectDuration);
        }
    }
}
