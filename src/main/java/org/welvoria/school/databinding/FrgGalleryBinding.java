/*
 * Holds final references to a ViewPager and a RecyclerView from R.layout.frg_gallery and offers
 * factory methods that produce a binding for that layout. It declares no bindable variables, so
 * callers work with the two views directly. The inflate overloads create the views, and the bind
 * overloads wrap a view that already holds the layout.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.frg_gallery: the pager and the thumbnails.
 */
public abstract class FrgGalleryBinding extends ViewDataBinding {
  @NonNull public final ViewPager pager;

  @NonNull public final RecyclerView rcGalleryImages;

  protected FrgGalleryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager pager,
      RecyclerView rcGalleryImages) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pager = pager;
    this.rcGalleryImages = rcGalleryImages;
  }

  @NonNull
  public static FrgGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, the same path the other overloads take.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FrgGalleryBinding>inflateInternal(inflater, R.layout.frg_gallery, root, attachToRoot, component);
  }

  @NonNull
  public static FrgGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the new view is returned unattached.
    return ViewDataBinding.<FrgGalleryBinding>inflateInternal(inflater, R.layout.frg_gallery, null, false, component);
  }

  public static FrgGalleryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrgGalleryBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found for the layout id; the cast fails if that binding is of another
    // type.
    return (FrgGalleryBinding)bind(component, view, R.layout.frg_gallery);
  }
}
