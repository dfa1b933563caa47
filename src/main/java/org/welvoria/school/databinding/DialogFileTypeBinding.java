package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.ImageButton;
import java.lang.Boolean;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.dialog_file_type: one button per file type, each shown by its variable.
 */
public abstract class DialogFileTypeBinding extends ViewDataBinding {
  @NonNull public final ImageButton btnFile;

  @NonNull public final ImageButton btnPhoto;

  @NonNull public final ImageButton btnVideo;

  @Bindable
  protected Boolean mFileEnable;

  @Bindable
  protected Boolean mPhotoEnable;

  @Bindable
  protected Boolean mVideoEnable;

  protected DialogFileTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnFile,
      ImageButton btnPhoto,
      ImageButton btnVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFile = btnFile;
    this.btnPhoto = btnPhoto;
    this.btnVideo = btnVideo;
  }

  public abstract void setFileEnable(@Nullable Boolean fileEnable);

  @Nullable
  public Boolean getFileEnable() {
    return mFileEnable;
  }

  public abstract void setPhotoEnable(@Nullable Boolean photoEnable);

  @Nullable
  public Boolean getPhotoEnable() {
    return mPhotoEnable;
  }

  public abstract void setVideoEnable(@Nullable Boolean videoEnable);

  @Nullable
  public Boolean getVideoEnable() {
    return mVideoEnable;
  }

  @NonNull
  public static DialogFileTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFileTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFileTypeBinding>inflateInternal(inflater, R.layout.dialog_file_type, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFileTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFileTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DialogFileTypeBinding>inflateInternal(inflater, R.layout.dialog_file_type, null, false, component);
  }

  public static DialogFileTypeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFileTypeBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogFileTypeBinding)bind(component, view, R.layout.dialog_file_type);
  }
}
