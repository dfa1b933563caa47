/*
 * Abstract data-binding class for the frg_mchat_message layout. It holds the layout's views as
 * final fields, set once through the constructor, and a set of @Bindable variables: loading and
 * visibility flags, a message-count text and the message list adapter. Each variable has a
 * concrete getter that returns the field unchanged and an abstract setter. The generated subclass
 * implements those setters to store the value and schedule a rebind. Static inflate and bind
 * overloads create or wrap the layout, filling in DataBindingUtil's default component when none is
 * passed.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.welvoria.school.R;
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageAdp;
import org.welvoria.school.mvvm.util.waveSeekBarUtils.WaveformSeekBar;

public abstract class FrgMchatMessageBinding extends ViewDataBinding {
  /**
   * As a nullable Boolean this flag has three states, null, true and false. Code that reads it
   * must not unbox it without a null check.
   */
  @Nullable
  @Bindable
  protected Boolean mEndLoading;

  @Nullable
  @Bindable
  protected Boolean mLoading;

  @Nullable
  @Bindable
  protected Boolean mShowSendBtn;

  @Nullable
  @Bindable
  protected Boolean mShowNewTvMessage;

  @Nullable
  @Bindable
  protected Boolean mShowNewMessageCnt;

  /**
   * Kept as text rather than a number, so the caller formats the count before setting it.
   */
  @Nullable
  @Bindable
  protected String mNewMessageCount;

  /**
   * Typed as the project's MChatMessageAdp, so only that adapter class can be handed to the
   * binding through its setter.
   */
  @Nullable
  @Bindable
  protected MChatMessageAdp mMChatMessageAdapter;

  /**
   * Declared as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View bottomSheetVideo;

  @NonNull
  public final ImageButton btnAttachComment;

  @NonNull
  public final ImageView btnCloseReply;

  @NonNull
  public final ImageButton btnSendMessage;

  @NonNull
  public final ImageButton btnSendVoice;

  @NonNull
  public final ImageButton btnShowOnlineMembers;

  @NonNull
  public final AppCompatImageView btnVoiceMessage;

  @NonNull
  public final ImageView btnVoicePreviewPause;

  @NonNull
  public final ImageView btnVoicePreviewPlay;

  @NonNull
  public final View chatActionBar;

  @NonNull
  public final Chronometer chronometer;

  /**
   * Typed as MotionLayout, so callers can drive its transitions directly through this field.
   */
  @NonNull
  public final MotionLayout cvSendBoxCnt;

  @NonNull
  public final EditText etChatMessage;

  @NonNull
  public final FrameLayout flNewMessageCont;

  @NonNull
  public final ImageView ivArrowGoDown;

  @NonNull
  public final ImageView ivCloseVoiceView;

  @NonNull
  public final ImageView ivLastMessageType;

  @NonNull
  public final ImageView ivVoiceOk;

  @NonNull
  public final LinearLayout llChatMembers;

  @NonNull
  public final LinearLayout llLoadingMessages;

  @NonNull
  public final LinearLayout llNewMessage;

  @NonNull
  public final LinearLayout llOnlineCount;

  @NonNull
  public final LinearLayout llRcContainer;

  @NonNull
  public final LinearLayout llReplyContainer;

  @NonNull
  public final LinearLayout llReplyInfo;

  @NonNull
  public final LinearLayout llSeekBar;

  @NonNull
  public final LinearLayout llVoicePreview;

  @NonNull
  public final LinearLayout llVoiceRecordInfo;

  @NonNull
  public final LinearLayout lytButtons;

  @NonNull
  public final RelativeLayout mChatMainContaniner;

  @NonNull
  public final FrameLayout membersShadow;

  @NonNull
  public final RecyclerView rcChatMessageList;

  @NonNull
  public final TextView tvMembersCount;

  @NonNull
  public final TextView tvNewMessageCount;

  @NonNull
  public final TextView tvReplyName;

  @NonNull
  public final AppCompatTextView tvReplyText;

  @NonNull
  public final View viewOnlineBlockFirst;

  @NonNull
  public final View viewOnlineBlockSec;

  @NonNull
  public final View viewOnlineState;

  /**
   * The project's WaveformSeekBar rather than a platform SeekBar, so its API comes from
   * waveSeekBarUtils.
   */
  @NonNull
  public final WaveformSeekBar voicePreviewSeekBar;

  @NonNull
  public final LinearLayout voiceView;

  /**
   * Each view argument is stored in the final field of the same name, and the subclass's super
   * call must match this order exactly. Several parameters share a type: btnAttachComment,
   * btnSendMessage and btnSendVoice are all ImageButtons. Swapping them would compile yet wire the
   * wrong button.
   */
  protected FrgMchatMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomSheetVideo, ImageButton btnAttachComment, ImageView btnCloseReply,
      ImageButton btnSendMessage, ImageButton btnSendVoice, ImageButton btnShowOnlineMembers,
      AppCompatImageView btnVoiceMessage, ImageView btnVoicePreviewPause,
      ImageView btnVoicePreviewPlay, View chatActionBar, Chronometer chronometer,
      MotionLayout cvSendBoxCnt, EditText etChatMessage, FrameLayout flNewMessageCont,
      ImageView ivArrowGoDown, ImageView ivCloseVoiceView, ImageView ivLastMessageType,
      ImageView ivVoiceOk, LinearLayout llChatMembers, LinearLayout llLoadingMessages,
      LinearLayout llNewMessage, LinearLayout llOnlineCount, LinearLayout llRcContainer,
      LinearLayout llReplyContainer, LinearLayout llReplyInfo, LinearLayout llSeekBar,
      LinearLayout llVoicePreview, LinearLayout llVoiceRecordInfo, LinearLayout lytButtons,
      RelativeLayout mChatMainContaniner, FrameLayout membersShadow, RecyclerView rcChatMessageList,
      TextView tvMembersCount, TextView tvNewMessageCount, TextView tvReplyName,
      AppCompatTextView tvReplyText, View viewOnlineBlockFirst, View viewOnlineBlockSec,
      View viewOnlineState, WaveformSeekBar voicePreviewSeekBar, LinearLayout voiceView) {
    // _localFieldCount tells the base class how many observable fields it should track for change
    // events.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetVideo = bottomSheetVideo;
    this.btnAttachComment = btnAttachComment;
    this.btnCloseReply = btnCloseReply;
    this.btnSendMessage = btnSendMessage;
    this.btnSendVoice = btnSendVoice;
    this.btnShowOnlineMembers = btnShowOnlineMembers;
    this.btnVoiceMessage = btnVoiceMessage;
    this.btnVoicePreviewPause = btnVoicePreviewPause;
    this.btnVoicePreviewPlay = btnVoicePreviewPlay;
    this.chatActionBar = chatActionBar;
    this.chronometer = chronometer;
    this.cvSendBoxCnt = cvSendBoxCnt;
    this.etChatMessage = etChatMessage;
    this.flNewMessageCont = flNewMessageCont;
    this.ivArrowGoDown = ivArrowGoDown;
    this.ivCloseVoiceView = ivCloseVoiceView;
    this.ivLastMessageType = ivLastMessageType;
    this.ivVoiceOk = ivVoiceOk;
    this.llChatMembers = llChatMembers;
    this.llLoadingMessages = llLoadingMessages;
    this.llNewMessage = llNewMessage;
    this.llOnlineCount = llOnlineCount;
    this.llRcContainer = llRcContainer;
    this.llReplyContainer = llReplyContainer;
    this.llReplyInfo = llReplyInfo;
    this.llSeekBar = llSeekBar;
    this.llVoicePreview = llVoicePreview;
    this.llVoiceRecordInfo = llVoiceRecordInfo;
    this.lytButtons = lytButtons;
    this.mChatMainContaniner = mChatMainContaniner;
    this.membersShadow = membersShadow;
    this.rcChatMessageList = rcChatMessageList;
    this.tvMembersCount = tvMembersCount;
    this.tvNewMessageCount = tvNewMessageCount;
    this.tvReplyName = tvReplyName;
    this.tvReplyText = tvReplyText;
    this.viewOnlineBlockFirst = viewOnlineBlockFirst;
    this.viewOnlineBlockSec = viewOnlineBlockSec;
    this.viewOnlineState = viewOnlineState;
    this.voicePreviewSeekBar = voicePreviewSeekBar;
    this.voiceView = voiceView;
  }

  @Nullable
  public Boolean getEndLoading() {
    return mEndLoading;
  }

  /**
   * The subclass owns the storage. A getEndLoading call right after this setter returns whatever
   * that implementation stored in mEndLoading.
   */
  public abstract void setEndLoading(@Nullable Boolean endLoading);

  @Nullable
  public Boolean getLoading() {
    return mLoading;
  }

  public abstract void setLoading(@Nullable Boolean loading);

  @Nullable
  public Boolean getShowSendBtn() {
    return mShowSendBtn;
  }

  public abstract void setShowSendBtn(@Nullable Boolean showSendBtn);

  @Nullable
  public Boolean getShowNewTvMessage() {
    return mShowNewTvMessage;
  }

  public abstract void setShowNewTvMessage(@Nullable Boolean showNewTvMessage);

  @Nullable
  public Boolean getShowNewMessageCnt() {
    return mShowNewMessageCnt;
  }

  public abstract void setShowNewMessageCnt(@Nullable Boolean showNewMessageCnt);

  @Nullable
  public String getNewMessageCount() {
    return mNewMessageCount;
  }

  /**
   * Takes a String, so a caller holding a numeric count must convert it first; for example, 5
   * becomes "5".
   */
  public abstract void setNewMessageCount(@Nullable String newMessageCount);

  @Nullable
  public MChatMessageAdp getMChatMessageAdapter() {
    return mMChatMessageAdapter;
  }

  /**
   * Sets the adapter variable. The getter above returns it only after the subclass stores it in
   * mMChatMessageAdapter.
   */
  public abstract void setMChatMessageAdapter(@Nullable MChatMessageAdp mChatMessageAdapter);

  @NonNull
  public static FrgMchatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new views are added to root. With false, root only provides
    // layout parameters.
    return ViewDataBinding.<FrgMchatMessageBinding>inflateInternal(inflater, R.layout.frg_mchat_message, root, attachToRoot, component);
  }

  @NonNull
  public static FrgMchatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false inflate the layout detached from any parent.
    return ViewDataBinding.<FrgMchatMessageBinding>inflateInternal(inflater, R.layout.frg_mchat_message, null, false, component);
  }

  @NonNull
  public static FrgMchatMessageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatMessageBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks the binding class for the view. The cast holds only when the view is the
    // root of frg_mchat_message.
    return (FrgMchatMessageBinding)bind(component, view, R.layout.frg_mchat_message);
  }
}
