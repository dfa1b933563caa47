/*
 * Exposes the single ImageView of the dialog_zoom_img layout and provides the static inflate and
 * bind factories for that layout. The component-free factories forward DataBindingUtil's default
 * component to the deprecated overloads, which pass R.layout.dialog_zoom_img to ViewDataBinding.
 * The layout declares no bindable variables, so callers set the image directly on imvZoom.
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

import org.welvoria.school.R;

/**
 * Base binding for R.layout.dialog_zoom_img: the zoomed image.
 */
public abstract class DialogZoomImgBinding extends ViewDataBinding {
  @NonNull public final ImageView imvZoom;

  /**
   * imvZoom is stored as given. DialogZoomImgBindingImpl passes 0 observable fields.
   */
  protected DialogZoomImgBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imvZoom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imvZoom = imvZoom;
  }

  /**
   * root supplies the layout params. With attachToRoot false, the caller adds the view itself.
   */
  @NonNull
  public static DialogZoomImgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogZoomImgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogZoomImgBinding>inflateInternal(inflater, R.layout.dialog_zoom_img, root, attachToRoot, component);
  }

  /**
   * Parentless inflation, for callers that attach the root view on their own.
   */
  @NonNull
  public static DialogZoomImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogZoomImgBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DialogZoomImgBinding>inflateInternal(inflater, R.layout.dialog_zoom_img, null, false, component);
  }

  /**
   * Wraps a view that is already inflated. The result is cast, so the view must come from
   * dialog_zoom_img.
   */
  public static DialogZoomImgBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogZoomImgBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogZoomImgBinding)bind(component, view, R.layout.dialog_zoom_img);
  }
}
