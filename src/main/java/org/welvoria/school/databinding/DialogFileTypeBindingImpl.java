/*
 * Binds three nullable Boolean variables, fileEnable, photoEnable and videoEnable, to the
 * visibility of three FrameLayouts through BindingAdaptersKt.bindIsVisible. Each setter stores its
 * value, sets its own bit in mDirtyFlags and requests a rebind. executeBindings then takes and
 * clears the bits under the lock and updates only the frames whose own bit, or the shared
 * invalidate-all bit 0x8, is set. Values that arrive by id through setVariable take the same path.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.welvoria.school.BR;
import org.welvoria.school.R;

public class DialogFileTypeBindingImpl extends DialogFileTypeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the three ImageButtons are looked up by id, taking slots 4 to 6; the FrameLayouts
        // in slots 1 to 3 are found by mapBindings through their binding tags.
        sViewsWithIds.put(R.id.btnFile, 4);
        sViewsWithIds.put(R.id.btnVideo, 5);
        sViewsWithIds.put(R.id.btnPhoto, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.FrameLayout mboundView1;
    @NonNull
    private final android.widget.FrameLayout mboundView2;
    @NonNull
    private final android.widget.FrameLayout mboundView3;

    public DialogFileTypeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root, three frames and three buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogFileTypeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor receives the buttons from slots 4, 6 and 5, in that order.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag removes the binding marker the layout placed on the view, now that the
        // view is held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.FrameLayout) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the invalidate-all bit and is part of every mask in executeBindings (0x9,
                // 0xa, 0xc), so one call refreshes all three frames.
                mDirtyFlags = 0x8L;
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
        // A value that is neither a Boolean nor null throws ClassCastException at the cast; ids
        // other than these three leave variableSet false.
        if (BR.fileEnable == variableId) {
            setFileEnable((java.lang.Boolean) variable);
        }
        else if (BR.photoEnable == variableId) {
            setPhotoEnable((java.lang.Boolean) variable);
        }
        else if (BR.videoEnable == variableId) {
            setVideoEnable((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFileEnable(@Nullable java.lang.Boolean FileEnable) {
        this.mFileEnable = FileEnable;
        synchronized(this) {
            // Set under the lock because executeBindings reads and clears the same field.
            mDirtyFlags |= 0x1L;
        }
        // Listeners hear about fileEnable first, then a rebind is scheduled to apply the new
        // value.
        notifyPropertyChanged(BR.fileEnable);
        super.requestRebind();
    }
    @Override
    public void setPhotoEnable(@Nullable java.lang.Boolean PhotoEnable) {
        this.mPhotoEnable = PhotoEnable;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.photoEnable);
        super.requestRebind();
    }
    @Override
    public void setVideoEnable(@Nullable java.lang.Boolean VideoEnable) {
        this.mVideoEnable = VideoEnable;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.videoEnable);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing in one synchronized block means a setter that runs during
            // the rest of this method leaves its bit set for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean fileEnable = mFileEnable;
        java.lang.Boolean photoEnable = mPhotoEnable;
        java.lang.Boolean videoEnable = mVideoEnable;
        boolean javaLangBooleanFileEnableInt0 = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxPhotoEnable = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxVideoEnable = false;

        // Example: after only setPhotoEnable, dirtyFlags is 0x2; 0x2 & 0x9 and 0x2 & 0xc are both
        // 0, while 0x2 & 0xa is 2, so only photoEnable is unboxed and only mboundView3 is updated.
        if ((dirtyFlags & 0x9L) != 0) {
                    // safeUnbox turns a null Boolean into false, so an unset variable is passed on
                    // as false.
                    javaLangBooleanFileEnableInt0 = ViewDataBinding.safeUnbox(fileEnable);
        }
        if ((dirtyFlags & 0xaL) != 0) {
                    androidxDatabindingViewDataBindingSafeUnboxPhotoEnable = ViewDataBinding.safeUnbox(photoEnable);
        }
        if ((dirtyFlags & 0xcL) != 0) {
                    androidxDatabindingViewDataBindingSafeUnboxVideoEnable = ViewDataBinding.safeUnbox(videoEnable);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // The frames pair up as mboundView1 with fileEnable, mboundView2 with videoEnable and
            // mboundView3 with photoEnable.
            org.welvoria.school.v2.utils.BindingAdaptersKt.bindIsVisible(this.mboundView1, javaLangBooleanFileEnableInt0);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            org.welvoria.school.v2.utils.BindingAdaptersKt.bindIsVisible(this.mboundView2, androidxDatabindingViewDataBindingSafeUnboxVideoEnable);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            org.welvoria.school.v2.utils.BindingAdaptersKt.bindIsVisible(this.mboundView3, androidxDatabindingViewDataBindingSafeUnboxPhotoEnable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fileEnable
        flag 1 (0x2L): photoEnable
        flag 2 (0x4L): videoEnable
        flag 3 (0x8L): null
    flag mapping end*/
}
