/*
 * Declares the typed handle for one row of item_view_chat_members. It holds four views found in
 * the layout: an avatar image, a call image, a name text and a plain View used for the online
 * marker. There are no bindable variables, so callers fill these views directly. Each static
 * inflate and bind overload ends in ViewDataBinding's inflateInternal or bind with this layout's
 * id, and the component-free overloads supply DataBindingUtil's default component.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.item_view_chat_members: one member with avatar, name, online dot and call button.
 */
public abstract class ItemViewChatMembersBinding extends ViewDataBinding {
  @NonNull public final ImageView imvMessageAvatar;

  @NonNull public final ImageView ivRtcCall;

  @NonNull public final TextView tvChatMemberName;

  /**
   * Typed as a plain View, so only generic View calls such as visibility or background apply
   * without a cast.
   */
  @NonNull public final View viewOnlineState;

  /**
   * The four view arguments arrive in the same order the subclass reads them from bindings slots 1
   * to 4.
   */
  protected ItemViewChatMembersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imvMessageAvatar,
      ImageView ivRtcCall,
      TextView tvChatMemberName,
      View viewOnlineState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imvMessageAvatar = imvMessageAvatar;
    this.ivRtcCall = ivRtcCall;
    this.tvChatMemberName = tvChatMemberName;
    this.viewOnlineState = viewOnlineState;
  }

  @NonNull
  public static ItemViewChatMembersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the parent so the row gets layout parameters from it, which matters when inflating
    // for a list adapter with attachToRoot false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemViewChatMembersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemViewChatMembersBinding>inflateInternal(inflater, R.layout.item_view_chat_members, root, attachToRoot, component);
  }

  @NonNull
  public static ItemViewChatMembersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemViewChatMembersBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the row gets no parent-based layout parameters until it is
    // added somewhere.
    return ViewDataBinding.<ItemViewChatMembersBinding>inflateInternal(inflater, R.layout.item_view_chat_members, null, false, component);
  }

  public static ItemViewChatMembersBinding bind(@NonNull View view) {
    // Binds an already inflated view of this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemViewChatMembersBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemViewChatMembersBinding)bind(component, view, R.layout.item_view_chat_members);
  }
}
