/*
 * Binds the views of activity_custom_fields. The constructor looks up each required child by id,
 * fails fast with the resource name when one is missing, and wraps the included progress layout in
 * its own binding. The inflate overloads inflate the layout and pass the root to bind, which
 * builds the binding with the default DataBindingComponent. Since the layout has no variables,
 * every ViewDataBinding hook reports nothing to do.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of activity_custom_fields (layout tag "layout/activity_custom_fields_0"), with no
 * variables: the profile-fields screen's heading, the container the fields are added to, the submit
 * and skip buttons and the included progress overlay.
 */
public class ActivityCustomFieldsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final LinearLayoutCompat fieldsContainer;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final MaterialButton skipButton;

  @NonNull
  public final LayoutProgressLightBinding progressLayout;

  public ActivityCustomFieldsBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The last argument is the count of observed local fields; zero fits onFieldChange never
    // having one to report.
    super(bindingComponent, root, 0);
    this.titleText = require(root, R.id.title_text);
    this.subtitleText = require(root, R.id.subtitle_text);
    this.fieldsContainer = require(root, R.id.fields_container);
    this.submitButton = require(root, R.id.submit_button);
    this.skipButton = require(root, R.id.skip_button);
    // The include is found by its id and handed to LayoutProgressLightBinding, so its children are
    // reached through that binding.
    this.progressLayout = LayoutProgressLightBinding.bind(require(root, R.id.progress_layout));
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
  }

  @NonNull
  public static ActivityCustomFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added by hand below, so the returned root is always the
    // layout's own view, never the parent.
    View root = inflater.inflate(R.layout.activity_custom_fields, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomFieldsBinding bind(@NonNull View root) {
    // The default component is whatever was set through DataBindingUtil.setDefaultComponent, null
    // if none was.
    return new ActivityCustomFieldsBinding(DataBindingUtil.getDefaultComponent(), root);
  }

  private static <T extends View> T require(View root, int id) {
    // Searches the root's descendants for the id and returns null when none matches.
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      // getResourceName turns the numeric id into its full resource name for the message.
      throw new NullPointerException("Missing required view with ID: "
          .concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  /** The layout has no variables: nothing to bind, nothing to observe. */
  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every id, so a variable set by id here is ignored.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
