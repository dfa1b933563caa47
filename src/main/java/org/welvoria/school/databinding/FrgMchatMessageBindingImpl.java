/*
 * Binds the chat message screen's views to values set on it and updates the views when four of
 * those values change. setVariable accepts seven variable ids, and executeBindings reads four of
 * them. Each setter that takes part stores its value, sets one bit in mDirtyFlags and asks for a
 * rebind. executeBindings later takes and clears those bits under the object lock, then updates
 * only the views whose mask overlaps them. The loading value and showNewMessageCnt decide whether
 * the loading row and the new-message row are visible, the adapter goes to the message list, and
 * newMessageCount becomes the counter's text. The constructor must end with invalidateAll so that
 * the first pass writes every view.
 */
package org.welvoria.school.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.welvoria.school.R;

public class FrgMchatMessageBindingImpl extends FrgMchatMessageBinding {

    /**
     * There are no included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view's resource ID to its slot in the bindings array. These views fill slots 6 to
     * 41, while slots 0 to 5 hold views found through their binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.chatActionBar, 6);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.bottom_sheet_video, 7);
        sViewsWithIds.put(R.id.llChatMembers, 8);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.view_online_block_sec, 9);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.btn_show_online_members, 10);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.ll_online_count, 11);
        sViewsWithIds.put(R.id.tv_members_count, 12);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.view_online_block_first, 13);
        sViewsWithIds.put(R.id.llRcContainer, 14);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.cvSendBoxCnt, 15);
        sViewsWithIds.put(R.id.llReplyContainer, 16);
        sViewsWithIds.put(R.id.llReplyInfo, 17);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.tvReplyName, 18);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.tvReplyText, 19);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.btnCloseReply, 20);
        sViewsWithIds.put(R.id.ivLastMessageType, 21);
        sViewsWithIds.put(R.id.lytButtons, 22);
        sViewsWithIds.put(R.id.et_chat_message, 23);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.btn_attach_comment, 24);
        sViewsWithIds.put(R.id.voice_view, 25);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.iv_close_voice_view, 26);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.ll_voice_record_info, 27);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.view_online_state, 28);
        sViewsWithIds.put(androidx.work.R.id.chronometer, 29);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.ll_voice_preview, 30);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.btn_voice_preview_pause, 31);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.btn_voice_preview_play, 32);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.ll_seek_bar, 33);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.voice_preview_seek_bar, 34);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.iv_voice_ok, 35);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.btn_send_voice, 36);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.btn_voice_message, 37);
        sViewsWithIds.put(R.id.btnSendMessage, 38);
        sViewsWithIds.put(R.id.flNewMessageCont, 39);
        sViewsWithIds.put(ir.adminclasplus.dnaco.R.id.iv_arrow_go_down, 40);
        sViewsWithIds.put(R.id.members_shadow, 41);
    }

    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    /**
     * Bits of pending work: 0x1 for loading, 0x4 for the adapter, 0x10 for showNewMessageCnt, 0x20
     * for newMessageCount and 0x80 for a full refresh. The field starts as all ones, and the
     * constructor's invalidateAll narrows it to 0x80.
     */
    private long mDirtyFlags = -1L;

    public FrgMchatMessageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 is the total slot count, with the root at 0 and members_shadow at 41. The array must
        // cover every index the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    private FrgMchatMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[7]
                , (android.widget.ImageButton) bindings[24]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.ImageButton) bindings[38]
                , (android.widget.ImageButton) bindings[36]
                , (android.widget.ImageButton) bindings[10]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[37]
                , (android.widget.ImageView) bindings[31]
                , (android.widget.ImageView) bindings[32]
                , (android.view.View) bindings[6]
                , (android.widget.Chronometer) bindings[29]
                , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[15]
                , (android.widget.EditText) bindings[23]
                , (android.widget.FrameLayout) bindings[39]
                , (android.widget.ImageView) bindings[40]
                , (android.widget.ImageView) bindings[26]
                , (android.widget.ImageView) bindings[21]
                , (android.widget.ImageView) bindings[35]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[14]
                , (android.widget.LinearLayout) bindings[16]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[33]
                , (android.widget.LinearLayout) bindings[30]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.LinearLayout) bindings[22]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.FrameLayout) bindings[41]
                , (androidx.recyclerview.widget.RecyclerView) bindings[2]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[18]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
                , (android.view.View) bindings[13]
                , (android.view.View) bindings[9]
                , (android.view.View) bindings[28]
                , (org.welvoria.school.mvvm.util.waveSeekBarUtils.WaveformSeekBar) bindings[34]
                , (android.widget.LinearLayout) bindings[25]
        );
        // Once the tagged views are captured, their binding tags are cleared so the tags no longer
        // act as binding markers.
        this.llLoadingMessages.setTag(null);
        this.llNewMessage.setTag(null);
        this.mChatMainContaniner.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rcChatMessageList.setTag(null);
        this.tvNewMessageCount.setTag(null);
        // Tags the root with this binding so that lookups from the root view return this object.
        setRootTag(root);
        // Sets the full-refresh bit and schedules the first pass. Without it the views would keep
        // their layout defaults until some setter ran.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the flags. 0x80 alone matches every mask in
                // executeBindings (0x81, 0x90, 0x84, 0xa0), so one pass rewrites all bound views.
                mDirtyFlags = 0x80L;
        }
        // Schedules executeBindings instead of running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, including 0x80 before the first pass, means the views are out of
            // date.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // The ids are the library's numeric variable ids. A value of the wrong type makes the cast
        // throw ClassCastException. An id not listed here falls through to the final branch and
        // returns false, so the caller knows the value was not taken.
        if (22 == variableId) {
            setLoading((java.lang.Boolean) variable);
        }
        else if (54 == variableId) {
            setShowSendBtn((java.lang.Boolean) variable);
        }
        else if (23 == variableId) {
            setMChatMessageAdapter((org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageAdp) variable);
        }
        else if (53 == variableId) {
            setShowNewTvMessage((java.lang.Boolean) variable);
        }
        else if (52 == variableId) {
            setShowNewMessageCnt((java.lang.Boolean) variable);
        }
        else if (27 == variableId) {
            setNewMessageCount((java.lang.String) variable);
        }
        else if (12 == variableId) {
            setEndLoading((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoading(@Nullable java.lang.Boolean Loading) {
        this.mLoading = Loading;
        synchronized(this) {
            // Bit 0x1 is covered by the 0x81 mask, which controls only llLoadingMessages'
            // visibility. notifyPropertyChanged then tells listeners that variable 22 changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setShowSendBtn(@Nullable java.lang.Boolean ShowSendBtn) {
        this.mShowSendBtn = ShowSendBtn;
    }

    @Override
    public void setMChatMessageAdapter(@Nullable org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageAdp MChatMessageAdapter) {
        this.mMChatMessageAdapter = MChatMessageAdapter;
        synchronized(this) {
            // Bit 0x4 is caught only by mask 0x84, so a new adapter causes an adapter assignment
            // and nothing else.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setShowNewTvMessage(@Nullable java.lang.Boolean ShowNewTvMessage) {
        this.mShowNewTvMessage = ShowNewTvMessage;
    }

    @Override
    public void setShowNewMessageCnt(@Nullable java.lang.Boolean ShowNewMessageCnt) {
        this.mShowNewMessageCnt = ShowNewMessageCnt;
        synchronized(this) {
            // Bit 0x10 falls under mask 0x90, which governs llNewMessage's visibility.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }

    @Override
    public void setNewMessageCount(@Nullable java.lang.String NewMessageCount) {
        this.mNewMessageCount = NewMessageCount;
        synchronized(this) {
            // Bit 0x20 is caught only by mask 0xa0, so just the counter text is rewritten.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public void setEndLoading(@Nullable java.lang.Boolean EndLoading) {
        this.mEndLoading = EndLoading;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot of the flags and clears them under the lock. A setter that runs
            // during this pass sets fresh bits and requests another rebind, so its change is not
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so a view sees a single value for the whole pass
        // even if a setter replaces the field meanwhile.
        java.lang.Boolean loading = mLoading;
        org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageAdp mChatMessageAdapter = mMChatMessageAdapter;
        java.lang.Boolean showNewMessageCnt = mShowNewMessageCnt;
        java.lang.String newMessageCount = mNewMessageCount;
        // Both visibilities start at 0, which equals View.VISIBLE. Each one is applied only when
        // its own mask matched, so these starting values are never written on their own.
        int viewVisibility = 0;
        int viewVisibility2 = 0;

        // A null Boolean counts as false. For example, setLoading(null) sets flag 0x1, this branch
        // runs, and llLoadingMessages becomes GONE.
        if ((dirtyFlags & 0x81L) != 0) {
            // read loading == null ? false : loading
            loading = (loading) != null ? loading : false;
            if((dirtyFlags & 0x81L) != 0) {
                if(loading) {
                        dirtyFlags |= 0x800L;
                } else {
                        dirtyFlags |= 0x400L;
                }
            }


            // read Loading ? View.VISIBLE : View.GONE
            viewVisibility = ((loading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The same null-as-false rule applies here: with showNewMessageCnt left null and bit 0x10
        // set, llNewMessage is hidden with GONE.
        if ((dirtyFlags & 0x90L) != 0) {
            // read showNewMessageCnt == null ? false : showNewMessageCnt
            showNewMessageCnt = (showNewMessageCnt) != null ? showNewMessageCnt : false;
            if((dirtyFlags & 0x90L) != 0) {
                if(showNewMessageCnt) {
                        dirtyFlags |= 0x200L;
                } else {
                        dirtyFlags |= 0x100L;
                }
            }


            // read showNewMessageCnt ? View.VISIBLE : View.GONE
            viewVisibility2 = ((showNewMessageCnt) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // This write is tied to the same mask that computed viewVisibility. Otherwise an unrelated
        // change, such as a new adapter, would apply the default value.
        if ((dirtyFlags & 0x81L) != 0) {
            this.llLoadingMessages.setVisibility(viewVisibility);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            this.llNewMessage.setVisibility(viewVisibility2);
        }
        if ((dirtyFlags & 0x84L) != 0) {
            // A null adapter is passed through as it is, which leaves the RecyclerView with no
            // adapter.
            this.rcChatMessageList.setAdapter(mChatMessageAdapter);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            // TextViewBindingAdapter.setText skips the update when the new text equals the current
            // one, so repeated passes do not reset the view's text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvNewMessageCount, newMessageCount);
        }
    }
}
