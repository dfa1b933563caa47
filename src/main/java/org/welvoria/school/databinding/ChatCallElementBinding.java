package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welvoria.school.R;

/**
 * Binding classes for layout file {@code res/layout/chat_call_element.xml}.
 *
 * <p>To get an instance of a binding class, use the generated {@code inflate} methods.
 */
@SuppressWarnings("unchecked")
public abstract class ChatCallElementBinding extends ViewDataBinding {
/**
 * Typed access to the three id-bearing views of chat_call_element. The fields are final and set
 * once by the constructor.
 */
@NonNull
  public final ImageView icCallStatus;
  @NonNull
  public final TextView tvCallStatus;
  @NonNull
  public final TextView tvCallTime;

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
   * @return The instance of {@code ChatCallElementBinding} for {@code R.layout.chat_call_element}.
   */
  @NonNull
  @Deprecated
  public static ChatCallElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends up here or in the root-less overload below. The component passed
    // must match the one used to bind the same root.
    return ViewDataBinding.<ChatCallElementBinding>inflateInternal(inflater, R.layout.chat_call_element, root, attachToRoot, component);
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
   * @return The instance of {@code ChatCallElementBinding} for {@code R.layout.chat_call_element}.
   */
  @NonNull
  public static ChatCallElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, so the result is the same as DataBindingUtil
    // inflation with no explicit component.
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
   * @return The instance of {@code ChatCallElementBinding} for {@code R.layout.chat_call_element}.
   */
  @NonNull
  @Deprecated
  public static ChatCallElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The root is null and attachToRoot is false here, so the caller must add the returned root
    // view to a parent itself.
    return ViewDataBinding.<ChatCallElementBinding>inflateInternal(inflater, R.layout.chat_call_element, null, false, component);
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
   * @return The instance of {@code ChatCallElementBinding} for {@code R.layout.chat_call_element}.
   */
  @NonNull
  public static ChatCallElementBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the usual entry point for adapters or dialogs that add the view themselves.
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
   * @return The instance of {@code ChatCallElementBinding} for {@code R.layout.chat_call_element}.
   */
  @NonNull
  @Deprecated
  public static ChatCallElementBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated chat_call_element view. The cast fails if the view came from
    // another layout.
    return (ChatCallElementBinding)bind(component, view, R.layout.chat_call_element);
  }

  /**
   * Bind a view to an instance of this class.
   *
   * @param view The view for which to find its binding object
   * @param component The DataBindingComponent passed to
   *                  {@link android.databinding.DataBindingUtil#bind(java.lang.Object,
   *                  android.view.View, int)}
   * @return The instance of {@code ChatCallElementBinding} for {@code R.layout.chat_call_element}.
   */
  @NonNull
  public static ChatCallElementBinding bind(@NonNull View view) {
    // Uses the default component, so it pairs with views inflated through the default-component
    // overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Subclasses pass views in the fixed order icCallStatus, tvCallStatus, tvCallTime.
   * _localFieldCount is the number of observable fields the subclass tracks.
   */
  protected ChatCallElementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icCallStatus, TextView tvCallStatus, TextView tvCallTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icCallStatus = icCallStatus;
    this.tvCallStatus = tvCallStatus;
    this.tvCallTime = tvCallTime;
  }
}
