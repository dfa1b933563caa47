/*
 * Exposes the views of one call-history list row together with the CallHistory record shown in it.
 * Subclasses store the record through the abstract setRecyclerData, while getRecyclerData returns
 * whatever was last stored, or null before any record is set. The static inflate and bind
 * overloads all pass the item_call_history layout id to ViewDataBinding, so the library creates
 * the subclass tied to that layout. Overloads without a component argument use DataBindingUtil's
 * default component.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory;
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView;

public abstract class ItemCallHistoryBinding extends ViewDataBinding {
  @NonNull public final ConstraintLayout constraintLayout;

  @NonNull public final ImageView imageView7;

  @NonNull public final ImageView imgVideoCall;

  @NonNull public final CircleImageView ivCallHistoryImage;

  @NonNull public final ImageView ivStatusCallHistory;

  @NonNull public final TextView tvCallHistoryName;

  @NonNull public final TextView tvTimeCallHistory;

  @Bindable
  protected CallHistory mRecyclerData;

  protected ItemCallHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, ImageView imageView7, ImageView imgVideoCall,
      CircleImageView ivCallHistoryImage, ImageView ivStatusCallHistory,
      TextView tvCallHistoryName, TextView tvTimeCallHistory) {
    // The base class must be set up before the view fields are assigned. Each view arrives already
    // located by the subclass's slot mapping.
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.imageView7 = imageView7;
    this.imgVideoCall = imgVideoCall;
    this.ivCallHistoryImage = ivCallHistoryImage;
    this.ivStatusCallHistory = ivStatusCallHistory;
    this.tvCallHistoryName = tvCallHistoryName;
    this.tvTimeCallHistory = tvTimeCallHistory;
  }

  /**
   * An implementation is expected to store the record in mRecyclerData and mark it dirty, so that
   * the row's texts are recomputed on the next pass.
   */
  public abstract void setRecyclerData(@Nullable CallHistory recyclerData);

  @Nullable
  public CallHistory getRecyclerData() {
    return mRecyclerData;
  }

  @NonNull
  public static ItemCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // For a RecyclerView row, pass the parent with attachToRoot false, because the RecyclerView
    // attaches the row's view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemCallHistoryBinding>inflateInternal(inflater, R.layout.item_call_history, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemCallHistoryBinding>inflateInternal(inflater, R.layout.item_call_history, null, false, component);
  }

  public static ItemCallHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemCallHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an item_call_history layout for the lookup to yield this
    // binding type.
    return (ItemCallHistoryBinding)bind(component, view, R.layout.item_call_history);
  }
}
