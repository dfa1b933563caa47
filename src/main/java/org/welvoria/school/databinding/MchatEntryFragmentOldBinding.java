/*
 * Declares the typed handle for mchat_entry_fragment_old. It exposes the create-chat image button,
 * a TabLayout and a ViewPager taken from the layout, with no bindable variables. Each inflate and
 * bind overload routes through ViewDataBinding's inflateInternal or bind with this layout's id,
 * using DataBindingUtil's default component when none is supplied. The tabs and pager are only
 * held here; linking them is left to the code that uses the binding.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.mchat_entry_fragment_old: the chat tabs, their pager and the new chat button.
 */
public abstract class MchatEntryFragmentOldBinding extends ViewDataBinding {
  @NonNull public final ImageView btnCreateChat;

  @NonNull public final TabLayout tabView;

  @NonNull public final ViewPager viewPager;

  /**
   * _localFieldCount is the number of observable fields the generated subclass tracks; the views
   * follow in the order the subclass maps them.
   */
  protected MchatEntryFragmentOldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnCreateChat,
      TabLayout tabView,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCreateChat = btnCreateChat;
    this.tabView = tabView;
    this.viewPager = viewPager;
  }

  @NonNull
  public static MchatEntryFragmentOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the deprecated overload with the default component, so the two inflate the same
    // way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MchatEntryFragmentOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MchatEntryFragmentOldBinding>inflateInternal(inflater, R.layout.mchat_entry_fragment_old, root, attachToRoot, component);
  }

  @NonNull
  public static MchatEntryFragmentOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MchatEntryFragmentOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Returns a detached tree; the caller must attach the binding's root view before it is shown.
    return ViewDataBinding.<MchatEntryFragmentOldBinding>inflateInternal(inflater, R.layout.mchat_entry_fragment_old, null, false, component);
  }

  public static MchatEntryFragmentOldBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MchatEntryFragmentOldBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from mchat_entry_fragment_old.
    return (MchatEntryFragmentOldBinding)bind(component, view, R.layout.mchat_entry_fragment_old);
  }
}
