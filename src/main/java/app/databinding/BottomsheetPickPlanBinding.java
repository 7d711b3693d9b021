/*
 * Wraps the inflated plan-picker sheet in a ViewDataBinding whose final fields point at the root
 * and four child views. Both inflate and bind reach the constructor. It looks up each child by id,
 * throws with the resource name of the first one not found, and then stores the binding on the
 * root. The overrides below report no variables, no observed fields and no pending work, so
 * nothing is ever rebound from data.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of bottomsheet_pick_plan (layout tag "layout/bottomsheet_pick_plan_0"), with no
 * variables: the pricing-plan picker sheet, its list of plans and the enrol button; the root is
 * contentLayout.
 */
public class BottomsheetPickPlanBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final RecyclerView plansList;

  @NonNull
  public final MaterialButton enrollButton;

  public BottomsheetPickPlanBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 0 is the count of observed local fields, which agrees with onFieldChange never reporting
    // a change.
    super(bindingComponent, root, 0);
    // The root itself is the content layout, so a root of any other type fails here with a
    // ClassCastException before any child lookup.
    this.contentLayout = (LinearLayout) root;
    // Lookups run in field order, and the first id not found below the root throws, so the later
    // lookups never run.
    this.titleText = require(root, R.id.title_text);
    this.closeButton = require(root, R.id.close_button);
    this.plansList = require(root, R.id.plans_list);
    this.enrollButton = require(root, R.id.enroll_button);
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
  }

  @NonNull
  public static BottomsheetPickPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand below; a true flag with a null parent throws
    // on addView.
    View root = inflater.inflate(R.layout.bottomsheet_pick_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetPickPlanBinding bind(@NonNull View root) {
    return new BottomsheetPickPlanBinding(DataBindingUtil.getDefaultComponent(), root);
  }

  private static <T extends View> T require(View root, int id) {
    // findChildViewById searches the root's descendants, not the root itself, so an id on the root
    // would count as missing.
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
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
