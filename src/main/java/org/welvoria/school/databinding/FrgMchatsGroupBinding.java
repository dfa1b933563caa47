/*
 * Declares the typed handle for frg_mchats_group: the RecyclerView found in the layout and a
 * bindable MasterChatsAdapter whose setter a generated subclass supplies. Every static inflate and
 * bind overload funnels into ViewDataBinding's inflateInternal or bind with this layout's id. The
 * overloads without a component pass DataBindingUtil's default one, so callers obtain a ready
 * binding in one call.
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
 * Base binding for R.layout.frg_mchats_group: the list of group chats.
 */
public abstract class FrgMchatsGroupBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the view the subclass mapped, so it is final for the
   * binding's life.
   */
  @NonNull public final RecyclerView rcMasterChat;

  /**
   * Read through getMasterAdapter and written by the subclass's setMasterAdapter, which also
   * schedules the rebind that hands it to rcMasterChat.
   */
  @Bindable
  protected MasterChatsAdapter mMasterAdapter;

  protected FrgMchatsGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rcMasterChat) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rcMasterChat = rcMasterChat;
  }

  public abstract void setMasterAdapter(@Nullable MasterChatsAdapter masterAdapter);

  @Nullable
  public MasterChatsAdapter getMasterAdapter() {
    return mMasterAdapter;
  }

  @NonNull
  public static FrgMchatsGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatsGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<FrgMchatsGroupBinding>inflateInternal(inflater, R.layout.frg_mchats_group, root, attachToRoot, component);
  }

  @NonNull
  public static FrgMchatsGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgMchatsGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the binding's root view to
    // a hierarchy itself.
    return ViewDataBinding.<FrgMchatsGroupBinding>inflateInternal(inflater, R.layout.frg_mchats_group, null, false, component);
  }

  public static FrgMchatsGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrgMchatsGroupBinding bind(@NonNull View view, @Nullable Object component) {
    return (FrgMchatsGroupBinding)bind(component, view, R.layout.frg_mchats_group);
  }
}
