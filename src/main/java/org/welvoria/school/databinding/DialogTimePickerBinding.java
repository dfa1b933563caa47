/*
 * Holds typed references to the time picker and its confirm and cancel buttons in the
 * dialog_time_picker layout, and declares no bindable variables. Static inflate and bind factories
 * supply the layout id and, unless one is given, DataBindingUtil's default component, and then
 * hand off to ViewDataBinding. Two concrete subclasses are shown, one for the default resource and
 * one for layout-v21, and both fill the same three fields.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.Button;
import android.widget.TimePicker;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.dialog_time_picker: the picker and its two buttons.
 */
public abstract class DialogTimePickerBinding extends ViewDataBinding {
  @NonNull public final Button btnConfirmDialog;

  @NonNull public final Button btnDialogCancel;

  @NonNull public final TimePicker timePicker;

  /**
   * The three views are stored without null checks. The layout binds nothing itself, so callers
   * wire listeners and read values through these fields.
   */
  protected DialogTimePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnConfirmDialog,
      Button btnDialogCancel,
      TimePicker timePicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirmDialog = btnConfirmDialog;
    this.btnDialogCancel = btnDialogCancel;
    this.timePicker = timePicker;
  }

  /**
   * With attachToRoot false, root only supplies layout params and the caller adds the view itself.
   */
  @NonNull
  public static DialogTimePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTimePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogTimePickerBinding>inflateInternal(inflater, R.layout.dialog_time_picker, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller is responsible for placing the
   * root view.
   */
  @NonNull
  public static DialogTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTimePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DialogTimePickerBinding>inflateInternal(inflater, R.layout.dialog_time_picker, null, false, component);
  }

  /**
   * Wraps an existing view of this layout. The result is cast, so the view must come from
   * dialog_time_picker.
   */
  public static DialogTimePickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogTimePickerBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogTimePickerBinding)bind(component, view, R.layout.dialog_time_picker);
  }
}
