/*
 * Keeps the rating dialog's views in step with two variables, tileData and sending. Each setter
 * stores its value, sets a dirty bit (0x1 tileData, 0x2 sending) and asks for a rebind, while
 * invalidateAll sets 0x4 for a full refresh. executeBindings reads and clears those bits under the
 * lock, then shows either the animation or the send button. Only sending changes a view; tileData
 * is kept but not read here.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welvoria.school.BR;
import org.welvoria.school.R;

/**
 * Binds dialog_rating: while sending, the loading animation shows in place of the send button.
 */
public class DialogRatingBindingImpl extends DialogRatingBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Each view id gets its slot in the bindings array; slot 0 is the root layout, so 7 slots
        // in all.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.anim_sending, 1);
        sViewsWithIds.put(R.id.btn_send_rate, 2);
        sViewsWithIds.put(R.id.ed_rate_comment_txt, 3);
        sViewsWithIds.put(R.id.fl_send_btn_cnt, 4);
        sViewsWithIds.put(R.id.rb_rate_star, 5);
        sViewsWithIds.put(R.id.tv_rate_title_dialog, 6);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public DialogRatingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private DialogRatingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.airbnb.lottie.LottieAnimationView) bindings[1]
                , (androidx.appcompat.widget.AppCompatButton) bindings[2]
                , (com.google.android.material.textfield.TextInputEditText) bindings[3]
                , (android.widget.FrameLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[0]
                , (com.willy.ratingbar.ScaleRatingBar) bindings[5]
                , (android.widget.TextView) bindings[6]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first binding pass sets both visibilities.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        if (BR.tileData == variableId) {
            setTileData((org.welvoria.school.model.TileAdapterModel) variable);
        }
        else if (BR.sending == variableId) {
            setSending((java.lang.Boolean) variable);
        }
        else {
            // False tells the caller this layout has no variable with that id.
            return false;
        }
        return true;
    }

    @Override
    public void setTileData(@Nullable org.welvoria.school.model.TileAdapterModel tileData) {
        this.mTileData = tileData;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.tileData);
        super.requestRebind();
    }

    @Override
    public void setSending(@Nullable java.lang.Boolean sending) {
        this.mSending = sending;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.sending);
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
            // Clearing inside the lock means a setter that runs after this point sets fresh bits
            // and gets its own pass.
            mDirtyFlags = 0;
        }
        // 0x6 matches sending (0x2) or a full refresh (0x4); a tileData change alone (0x1 & 0x6 =
        // 0) skips both updates.
        if ((dirtyFlags & 0x6L) != 0) {
            // safeUnbox turns null into false, so a null sending hides the animation and shows the
            // button.
            this.animSending.setVisibility(safeUnbox(mSending) ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.btnSendRate.setVisibility(safeUnbox(mSending) ? View.GONE : View.VISIBLE);
        }
    }
}
