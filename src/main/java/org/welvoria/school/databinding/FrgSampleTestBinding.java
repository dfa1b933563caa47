/*
 * Holds direct references to the six reply-bar views of the frg_sample_test layout and offers ways
 * to create them. A caller can either inflate that layout or wrap a view that already shows it.
 * Every inflate and bind overload ends up in ViewDataBinding and passes the layout id, so the
 * library can choose the matching concrete binding. The overloads without a component argument
 * supply DataBindingUtil's default component.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welvoria.school.R;

public abstract class FrgSampleTestBinding extends ViewDataBinding {
  @NonNull public final ImageView btnCloseReply;

  @NonNull public final ImageView ivLastMessageType;

  @NonNull public final LinearLayout llReplyContainer;

  @NonNull public final LinearLayout llReplyInfo;

  @NonNull public final TextView tvReplyName;

  @NonNull public final AppCompatTextView tvReplyText;

  protected FrgSampleTestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnCloseReply, ImageView ivLastMessageType, LinearLayout llReplyContainer,
      LinearLayout llReplyInfo, TextView tvReplyName, AppCompatTextView tvReplyText) {
    // _localFieldCount tells the base class how many observable fields to track. The concrete
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCloseReply = btnCloseReply;
    this.ivLastMessageType = ivLastMessageType;
    this.llReplyContainer = llReplyContainer;
    this.llReplyInfo = llReplyInfo;
    this.tvReplyName = tvReplyName;
    this.tvReplyText = tvReplyText;
  }

  @NonNull
  public static FrgSampleTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // returned view to a parent itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgSampleTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FrgSampleTestBinding>inflateInternal(inflater, R.layout.frg_sample_test, root, attachToRoot, component);
  }

  @NonNull
  public static FrgSampleTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgSampleTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the root view gets no layout parameters from a parent, and
    // the caller must add it somewhere.
    return ViewDataBinding.<FrgSampleTestBinding>inflateInternal(inflater, R.layout.frg_sample_test, null, false, component);
  }

  public static FrgSampleTestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrgSampleTestBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from frg_sample_test, because bind picks
    // the binding class by that layout id.
    return (FrgSampleTestBinding)bind(component, view, R.layout.frg_sample_test);
  }
}
