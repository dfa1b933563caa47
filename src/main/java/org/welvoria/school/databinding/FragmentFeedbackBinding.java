/*
 * Holds typed references to seven views of the fragment_feedback layout: a RecyclerView with an
 * empty-state TextView, a RecordButton paired with a RecordView, attach and save buttons, and
 * their container. It also holds two bindable Boolean flags, one for attaching and one for voice
 * input. The flag setters are abstract, so an implementation decides how the values reach the
 * views. The getters return the stored fields, which are null until set. Static factories inflate
 * or bind R.layout.fragment_feedback, and the component-free forms pass DataBindingUtil's default
 * component to their deprecated counterparts.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import java.lang.Boolean;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.fragment_feedback: the attached files, the attach, record and save buttons.
 */
public abstract class FragmentFeedbackBinding extends ViewDataBinding {
  @NonNull public final ImageView btnAttach;

  @NonNull public final RecordButton btnRecord;

  @NonNull public final Button btnSave;

  @NonNull public final TextView emptyView;

  @NonNull public final LinearLayout lytButtons;

  @NonNull public final RecordView recordView;

  @NonNull public final RecyclerView recyclerView;

  /**
   * Stays null until setAttachEnable runs, so any reader that unboxes this flag must handle null.
   */
  @Bindable
  protected Boolean mAttachEnable;

  /**
   * Kept separate from mAttachEnable, so voice input and attaching can be switched independently.
   * It is also null until set.
   */
  @Bindable
  protected Boolean mVoiceEnable;

  /**
   * The views are stored without null checks. _localFieldCount tells ViewDataBinding how many
   * observable fields the implementation tracks.
   */
  protected FragmentFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnAttach,
      RecordButton btnRecord,
      Button btnSave,
      TextView emptyView,
      LinearLayout lytButtons,
      RecordView recordView,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAttach = btnAttach;
    this.btnRecord = btnRecord;
    this.btnSave = btnSave;
    this.emptyView = emptyView;
    this.lytButtons = lytButtons;
    this.recordView = recordView;
    this.recyclerView = recyclerView;
  }

  /**
   * getAttachEnable returns only mAttachEnable, so an implementation must assign that field here
   * for the getter to reflect the call. The same holds for setVoiceEnable and mVoiceEnable.
   */
  public abstract void setAttachEnable(@Nullable Boolean attachEnable);

  @Nullable
  public Boolean getAttachEnable() {
    return mAttachEnable;
  }

  public abstract void setVoiceEnable(@Nullable Boolean voiceEnable);

  @Nullable
  public Boolean getVoiceEnable() {
    return mVoiceEnable;
  }

  /**
   * root supplies the layout params. Pass attachToRoot false when a fragment host or a container
   * adds the returned view itself.
   */
  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFeedbackBinding>inflateInternal(inflater, R.layout.fragment_feedback, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, for callers that place the root view on their
   * own.
   */
  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentFeedbackBinding>inflateInternal(inflater, R.layout.fragment_feedback, null, false, component);
  }

  /**
   * Binds a view that is already inflated instead of creating one. The result is cast, so the view
   * must come from fragment_feedback.
   */
  public static FragmentFeedbackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFeedbackBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentFeedbackBinding)bind(component, view, R.layout.fragment_feedback);
  }
}
