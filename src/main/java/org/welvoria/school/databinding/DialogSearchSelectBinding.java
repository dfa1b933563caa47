/*
 * Holds typed references to the five views of the search-select dialog layout and to three
 * bindable variables: a loading flag, the result adapter and a show-close flag. It also offers
 * static factories that inflate or bind R.layout.dialog_search_select. The factories without a
 * component argument pass DataBindingUtil's default component on to their deprecated overloads,
 * and those call into ViewDataBinding. The setters are abstract: DialogSearchSelectBindingImpl
 * stores each value, marks it dirty and schedules a rebind, while the getters here only read the
 * stored fields.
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

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.Boolean;
import org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect.SearchSelectAdapter;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.dialog_search_select: the query, its clear and close buttons and the result list.
 */
public abstract class DialogSearchSelectBinding extends ViewDataBinding {
  @NonNull public final ImageView btnClearSearch;

  @NonNull public final ImageView btnSearchClose;

  @NonNull public final EditText edSearchQuery;

  @NonNull public final ProgressBar pbSearchLoading;

  @NonNull public final RecyclerView rcSearchSelect;

  /**
   * Stays null until setLoading runs. The subclass unboxes it with safeUnbox, so null acts as
   * false and leaves the progress bar GONE.
   */
  @Bindable
  protected Boolean mLoading;

  /**
   * Installed on rcSearchSelect during the next binding pass. Null is accepted and clears the
   * list's adapter.
   */
  @Bindable
  protected SearchSelectAdapter mSearchSelectAdapter;

  /**
   * In the subclass this flag drives the visibility of btnClearSearch, not btnSearchClose. Null
   * counts as false there.
   */
  @Bindable
  protected Boolean mShowClose;

  /**
   * The subclass passes 0 as _localFieldCount because it observes no observable fields. The five
   * views are stored as given, with no null checks.
   */
  protected DialogSearchSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClearSearch,
      ImageView btnSearchClose,
      EditText edSearchQuery,
      ProgressBar pbSearchLoading,
      RecyclerView rcSearchSelect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClearSearch = btnClearSearch;
    this.btnSearchClose = btnSearchClose;
    this.edSearchQuery = edSearchQuery;
    this.pbSearchLoading = pbSearchLoading;
    this.rcSearchSelect = rcSearchSelect;
  }

  /**
   * getLoading returns only mLoading, so an implementation must assign that field here for the
   * getter to reflect the call.
   */
  public abstract void setLoading(@Nullable Boolean loading);

  @Nullable
  public Boolean getLoading() {
    return mLoading;
  }

  public abstract void setSearchSelectAdapter(@Nullable SearchSelectAdapter searchSelectAdapter);

  @Nullable
  public SearchSelectAdapter getSearchSelectAdapter() {
    return mSearchSelectAdapter;
  }

  public abstract void setShowClose(@Nullable Boolean showClose);

  @Nullable
  public Boolean getShowClose() {
    return mShowClose;
  }

  /**
   * root supplies the layout params. With attachToRoot false, the caller adds the returned root
   * view to a parent itself.
   */
  @NonNull
  public static DialogSearchSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSearchSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSearchSelectBinding>inflateInternal(inflater, R.layout.dialog_search_select, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, for callers that place the root view
   * themselves.
   */
  @NonNull
  public static DialogSearchSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSearchSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DialogSearchSelectBinding>inflateInternal(inflater, R.layout.dialog_search_select, null, false, component);
  }

  /**
   * Wraps a view that is already inflated instead of creating one. The result is cast, so the view
   * must come from dialog_search_select.
   */
  public static DialogSearchSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSearchSelectBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogSearchSelectBinding)bind(component, view, R.layout.dialog_search_select);
  }
}
