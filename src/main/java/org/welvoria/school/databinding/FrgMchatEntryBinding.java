/*
 * Abstract data-binding class for the frg_mchat_entry layout. It exposes the layout's views as
 * public final fields that a subclass fills once through the constructor. Every static inflate and
 * bind overload ends in one of two library calls with R.layout.frg_mchat_entry: inflateInternal to
 * create new views, or bind to wrap views that already exist. The overloads without a component
 * pass DataBindingUtil.getDefaultComponent(), and callers get back this abstract type.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import org.welvoria.school.R;

public abstract class FrgMchatEntryBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final EditText etSearchMember;

  @NonNull
  public final FrameLayout flSearchIcon;

  @NonNull
  public final FrameLayout flSearchMember;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llMember;

  @NonNull
  public final LinearLayout llSearchMember;

  @NonNull
  public final LottieAnimationView noMasterChat;

  @NonNull
  public final TextView noMemberFound;

  @NonNull
  public final ProgressBar pbSearchLoading;

  @NonNull
  public final RecyclerView rcMasterChat;

  @NonNull
  public final RecyclerView rcSearchMember;

  /**
   * Arguments arrive in the order the subclass casts them from its bindings array, so this
   * parameter list and those casts must change together. Java matches them by position, and
   * several share a type, such as the two FrameLayouts and the two RecyclerViews. A swap there
   * would still compile but put the wrong view in a field.
   */
  protected FrgMchatEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, EditText etSearchMember, FrameLayout flSearchIcon,
      FrameLayout flSearchMember, ImageView ivSearch, LinearLayout llMember,
      LinearLayout llSearchMember, LottieAnimationView noMasterChat, TextView noMemberFound,
      ProgressBar pbSearchLoading, RecyclerView rcMasterChat, RecyclerView rcSearchMember) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.etSearchMember = etSearchMember;
    this.flSearchIcon = flSearchIcon;
    this.flSearchMember = flSearchMember;
    this.ivSearch = ivSearch;
    this.llMember = llMember;
    this.llSearchMember = llSearchMember;
    this.noMasterChat = noMasterChat;
    this.noMemberFound = noMemberFound;
    this.pbSearchLoading = pbSearchLoading;
    this.rcMasterChat = rcMasterChat;
    this.rcSearchMember = rcSearchMember;
  }

  @NonNull
  public static FrgMchatEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and delegates to the four-argument form, so both paths
    // inflate the same layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root. With false, root only supplies
    // layout parameters and the caller must add the view itself.
    return ViewDataBinding.<FrgMchatEntryBinding>inflateInternal(inflater, R.layout.frg_mchat_entry, root, attachToRoot, component);
  }

  @NonNull
  public static FrgMchatEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false inflates the layout standalone, so its root is not given layout
    // parameters from any parent.
    return ViewDataBinding.<FrgMchatEntryBinding>inflateInternal(inflater, R.layout.frg_mchat_entry, null, false, component);
  }

  @NonNull
  public static FrgMchatEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatEntryBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to build for the view. The cast holds
    // only when the view is the root of frg_mchat_entry.
    return (FrgMchatEntryBinding)bind(component, view, R.layout.frg_mchat_entry);
  }
}
