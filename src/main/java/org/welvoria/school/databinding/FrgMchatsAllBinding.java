/*
 * Holds the RecyclerView of R.layout.frg_mchats_all and one bindable variable, the chats adapter,
 * for a concrete binding to apply. The setter is abstract so the concrete class can record the
 * change and schedule a rebind, while the getter only reads the protected field. The static
 * inflate methods build the layout and return its binding, and bind wraps a view that already has
 * it.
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

import androidx.recyclerview.widget.RecyclerView;
import org.welvoria.school.mvvm.ui.fragment.masterchat.MasterChatsAdapter;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.frg_mchats_all: the list of all chats.
 */
public abstract class FrgMchatsAllBinding extends ViewDataBinding {
  @NonNull public final RecyclerView rcMasterChat;

  @Bindable
  protected MasterChatsAdapter mMasterAdapter;

  protected FrgMchatsAllBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rcMasterChat) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rcMasterChat = rcMasterChat;
  }

  /**
   * Implementations store the adapter; this class never hands it to rcMasterChat itself.
   */
  public abstract void setMasterAdapter(@Nullable MasterChatsAdapter masterAdapter);

  @Nullable
  public MasterChatsAdapter getMasterAdapter() {
    return mMasterAdapter;
  }

  @NonNull
  public static FrgMchatsAllBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatsAllBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FrgMchatsAllBinding>inflateInternal(inflater, R.layout.frg_mchats_all, root, attachToRoot, component);
  }

  @NonNull
  public static FrgMchatsAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatsAllBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attach, so adding the returned root to a view hierarchy is left to the
    // caller.
    return ViewDataBinding.<FrgMchatsAllBinding>inflateInternal(inflater, R.layout.frg_mchats_all, null, false, component);
  }

  public static FrgMchatsAllBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrgMchatsAllBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding returned for frg_mchats_all is a FrgMchatsAllBinding, and it
    // fails otherwise.
    return (FrgMchatsAllBinding)bind(component, view, R.layout.frg_mchats_all);
  }
}
