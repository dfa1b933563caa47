/*
 * Abstract binding of row_chat_message, exposing the FrameLayout that RowChatMessageBindingImpl
 * finds by id. Each inflate or bind overload without a component passes DataBindingUtil's default
 * component to its deprecated twin, which does the work. There, inflateInternal inflates
 * R.layout.row_chat_message, or bind wraps a view already inflated. The inflate taking only an
 * inflater never attaches, passing a null parent and false.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.FrameLayout;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.row_chat_message: the frame a chat element is drawn in.
 */
public abstract class RowChatMessageBinding extends ViewDataBinding {
  @NonNull public final FrameLayout flChatMessage;

  /**
   * _localFieldCount counts the observable fields the subclass watches; RowChatMessageBindingImpl
   * passes 0.
   */
  protected RowChatMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flChatMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flChatMessage = flChatMessage;
  }

  @NonNull
  public static RowChatMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowChatMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root; with false, root only lends its layout
    // parameters.
    return ViewDataBinding.<RowChatMessageBinding>inflateInternal(inflater, R.layout.row_chat_message, root, attachToRoot, component);
  }

  @NonNull
  public static RowChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowChatMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<RowChatMessageBinding>inflateInternal(inflater, R.layout.row_chat_message, null, false, component);
  }

  public static RowChatMessageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowChatMessageBinding bind(@NonNull View view, @Nullable Object component) {
    return (RowChatMessageBinding)bind(component, view, R.layout.row_chat_message);
  }
}
