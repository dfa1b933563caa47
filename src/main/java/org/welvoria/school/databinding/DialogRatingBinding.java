package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.willy.ratingbar.ScaleRatingBar;

import org.welvoria.school.R;
import org.welvoria.school.model.TileAdapterModel;

/**
 * Binding classes for layout file {@code res/layout/dialog_rating.xml}.
 *
 * <p>To get an instance of a binding class, use the generated {@code inflate} methods.
 */
@SuppressWarnings("unchecked")
public abstract class DialogRatingBinding extends ViewDataBinding {
/**
 * DialogRatingBar inflates dialog_rating directly and finds btn_send_rate, ed_rate_comment_txt,
 * rb_rate_star and tv_rate_title_dialog by id. Changing those ids or view types affects both.
 */
@NonNull
  public final LottieAnimationView animSending;
  @NonNull
  public final AppCompatButton btnSendRate;
  @NonNull
  public final TextInputEditText edRateCommentTxt;
  @NonNull
  public final FrameLayout flSendBtnCnt;
  @NonNull
  public final LinearLayout llRoot;
  @NonNull
  public final ScaleRatingBar rbRateStar;
  @NonNull
  public final TextView tvRateTitleDialog;
  /**
   * The two bindable variables tileData and sending are read by the generated subclass when it
   * binds.
   */
  @Bindable
  protected TileAdapterModel mTileData;
  /**
   * This is a boxed Boolean, so null is a possible state distinct from false.
   */
  @Bindable
  protected Boolean mSending;

  /**
   * Inflates the view hierarchy rooted at {@code root}. The {@code component}
   * is passed along to {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   * android.view.View, int)} and must match what was provided to {@link DataBindingUtil} to inflate
   * {@code root}.
   *
   * @deprecated Use {@link #inflate(LayoutInflater, DataBindingComponent)}
   *
   * @param inflater The LayoutInflater used to inflate the view hierarchy
   * @param root The view group to attach the inflated views to
   * @param attachToRoot Whether to attach to the {@code root} ViewGroup or just return the inflated
   *          views
   * @param component The DataBindingComponent passed to
   *                  {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   *                  android.view.View, int)}
   * @return The instance of {@code DialogRatingBinding} for {@code R.layout.dialog_rating}.
   */
  @NonNull
  @Deprecated
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads take the component as Object. All overloads inflate
    // R.layout.dialog_rating.
    return ViewDataBinding.<DialogRatingBinding>inflateInternal(inflater, R.layout.dialog_rating, root, attachToRoot, component);
  }

  /**
   * Inflates the view hierarchy rooted at {@code root}. The {@code component}
   * is passed along to {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   * android.view.View, int)} and must match what was provided to {@link DataBindingUtil} to inflate
   * {@code root}.
   *
   * @param inflater The LayoutInflater used to inflate the view hierarchy
   * @param root The view group to attach the inflated views to
   * @param attachToRoot Whether to attach to the {@code root} ViewGroup or just return the inflated
   *          views
   * @param component The DataBindingComponent passed to
   *                  {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   *                  android.view.View, int)}
   * @return The instance of {@code DialogRatingBinding} for {@code R.layout.dialog_rating}.
   */
  @NonNull
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so it matches views bound with DataBindingUtil and no explicit
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the view hierarchy rooted at {@code root}. The {@code component}
   * is passed along to {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   * android.view.View, int)} and must match what was provided to {@link DataBindingUtil} to inflate
   * {@code root}.
   *
   * @deprecated Use {@link #inflate(LayoutInflater, DataBindingComponent)}
   *
   * @param inflater The LayoutInflater used to inflate the view hierarchy
   * @param component The DataBindingComponent passed to
   *                  {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   *                  android.view.View, int)}
   * @return The instance of {@code DialogRatingBinding} for {@code R.layout.dialog_rating}.
   */
  @NonNull
  @Deprecated
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The root is null and not attached, so a dialog can set the returned root as its content
    // view.
    return ViewDataBinding.<DialogRatingBinding>inflateInternal(inflater, R.layout.dialog_rating, null, false, component);
  }

  /**
   * Inflates the view hierarchy rooted at {@code root}. The {@code component}
   * is passed along to {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   * android.view.View, int)} and must match what was provided to {@link DataBindingUtil} to inflate
   * {@code root}.
   *
   * @param inflater The LayoutInflater used to inflate the view hierarchy
   * @param component The DataBindingComponent passed to
   *                  {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   *                  android.view.View, int)}
   * @return The instance of {@code DialogRatingBinding} for {@code R.layout.dialog_rating}.
   */
  @NonNull
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the simplest entry point when the view is handed straight to a dialog builder.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Bind a view to an instance of this class.
   *
   * @deprecated Use {@link #bind(View, DataBindingComponent)}
   *
   * @param view The view for which to find its binding object
   * @param component The DataBindingComponent passed to
   *                  {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   *                  android.view.View, int)}
   * @return The instance of {@code DialogRatingBinding} for {@code R.layout.dialog_rating}.
   */
  @NonNull
  @Deprecated
  public static DialogRatingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the view was not inflated from dialog_rating.
    return (DialogRatingBinding)bind(component, view, R.layout.dialog_rating);
  }

  /**
   * Bind a view to an instance of this class.
   *
   * @param view The view for which to find its binding object
   * @param component The DataBindingComponent passed to
   *                  {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   *                  android.view.View, int)}
   * @return The instance of {@code DialogRatingBinding} for {@code R.layout.dialog_rating}.
   */
  @NonNull
  public static DialogRatingBinding bind(@NonNull View view) {
    // Binds an existing dialog_rating view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The seven views arrive already resolved by the subclass. Every field is final and non-null for
   * the life of the binding.
   */
  protected DialogRatingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView animSending, AppCompatButton btnSendRate,
      TextInputEditText edRateCommentTxt, FrameLayout flSendBtnCnt, LinearLayout llRoot,
      ScaleRatingBar rbRateStar, TextView tvRateTitleDialog) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animSending = animSending;
    this.btnSendRate = btnSendRate;
    this.edRateCommentTxt = edRateCommentTxt;
    this.flSendBtnCnt = flSendBtnCnt;
    this.llRoot = llRoot;
    this.rbRateStar = rbRateStar;
    this.tvRateTitleDialog = tvRateTitleDialog;
  }

  /**
   * Implementations store the value, mark it dirty and request a rebind. A null value is allowed.
   */
  public abstract void setTileData(@Nullable TileAdapterModel tileData);

  @Nullable
  public TileAdapterModel getTileData() {
    return mTileData;
  }

  /**
   * Null is allowed here and stays distinct from false until the binding unboxes it.
   */
  public abstract void setSending(@Nullable Boolean sending);

  @Nullable
  public Boolean getSending() {
    // Returns the last value set, which is null before any call to setSending.
    return mSending;
  }
}
