/*
 * Declares the typed view references and two bindable variables for R.layout.frg_formmaker: an
 * adapter for the form list and a flag for the send button, which a concrete binding fills in and
 * applies. The views are passed once to the constructor and kept in final fields. The setters are
 * abstract so the concrete binding can record its own dirty state, while the getters only read the
 * protected fields. The static inflate methods inflate the layout and return its binding, and the
 * bind methods wrap a view that already holds that layout.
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

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.Boolean;
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.FormMakerAdapter;

import org.welvoria.school.R;

/**
 * Base binding for R.layout.frg_formmaker: the form fields list, the send button and the load states.
 */
public abstract class FrgFormmakerBinding extends ViewDataBinding {
  @NonNull public final FrameLayout btnAttachFile;

  @NonNull public final RelativeLayout btnSendForm;

  @NonNull public final LinearLayout incDataNotExist;

  @NonNull public final LinearLayout incFormDataLoading;

  @NonNull public final LinearLayout incLoadDataFailure;

  @NonNull public final ImageView rlFormBack;

  @NonNull public final RelativeLayout rlFormParent;

  @NonNull public final RecyclerView rvFormParent;

  @NonNull public final ProgressBar sendFormLoading;

  @NonNull public final TextView tvSendBtnText;

  /**
   * Read by the concrete binding when it rebinds; a null value results in the form list having no
   * adapter.
   */
  @Bindable
  protected FormMakerAdapter mFormMakerAdapter;

  /**
   * Null counts as false when the send button's visibility is applied, so an unset value hides the
   * button.
   */
  @Bindable
  protected Boolean mShowSendBtn;

  protected FrgFormmakerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout btnAttachFile,
      RelativeLayout btnSendForm,
      LinearLayout incDataNotExist,
      LinearLayout incFormDataLoading,
      LinearLayout incLoadDataFailure,
      ImageView rlFormBack,
      RelativeLayout rlFormParent,
      RecyclerView rvFormParent,
      ProgressBar sendFormLoading,
      TextView tvSendBtnText) {
    // _localFieldCount is the number of observable fields the binding tracks; the concrete binding
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAttachFile = btnAttachFile;
    this.btnSendForm = btnSendForm;
    this.incDataNotExist = incDataNotExist;
    this.incFormDataLoading = incFormDataLoading;
    this.incLoadDataFailure = incLoadDataFailure;
    this.rlFormBack = rlFormBack;
    this.rlFormParent = rlFormParent;
    this.rvFormParent = rvFormParent;
    this.sendFormLoading = sendFormLoading;
    this.tvSendBtnText = tvSendBtnText;
  }

  /**
   * Implementations must store the value and schedule a rebind; this class never applies it to a
   * view.
   */
  public abstract void setFormMakerAdapter(@Nullable FormMakerAdapter formMakerAdapter);

  @Nullable
  public FormMakerAdapter getFormMakerAdapter() {
    return mFormMakerAdapter;
  }

  public abstract void setShowSendBtn(@Nullable Boolean showSendBtn);

  @Nullable
  public Boolean getShowSendBtn() {
    return mShowSendBtn;
  }

  @NonNull
  public static FrgFormmakerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; the overload that takes a component is
    // deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgFormmakerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Per LayoutInflater, with attachToRoot false the parent only supplies layout parameters, and
    // the new view is not added to it.
    return ViewDataBinding.<FrgFormmakerBinding>inflateInternal(inflater, R.layout.frg_formmaker, root, attachToRoot, component);
  }

  @NonNull
  public static FrgFormmakerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrgFormmakerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller places the returned root
    // itself.
    return ViewDataBinding.<FrgFormmakerBinding>inflateInternal(inflater, R.layout.frg_formmaker, null, false, component);
  }

  public static FrgFormmakerBinding bind(@NonNull View view) {
    // Delegates with the default component, the same path the inflate overloads take.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrgFormmakerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the binding found for the view is not a FrgFormmakerBinding.
    return (FrgFormmakerBinding)bind(component, view, R.layout.frg_formmaker);
  }
}
