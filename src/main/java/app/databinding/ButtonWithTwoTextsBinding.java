/*
 * Holds a button and two text views, txtTitle and txtSubTitle, as final fields of a data-binding
 * layout; the constructor hands the binding component, root and local field count to the
 * ViewDataBinding base, then stores the three views as given.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ButtonWithTwoTextsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final AppCompatTextView txtSubTitle;

  @NonNull
  public final AppCompatTextView txtTitle;

  protected ButtonWithTwoTextsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton actionButton, AppCompatTextView txtSubTitle, AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.txtSubTitle = txtSubTitle;
    this.txtTitle = txtTitle;
  }
}
