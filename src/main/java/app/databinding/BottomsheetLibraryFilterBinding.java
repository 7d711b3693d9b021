package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of the bottomsheet_library_filter layout (the library filter sheet: heading, the
 * list of filters, a note for when there are none, and the clear / apply buttons). The layout
 * declares no variables, so the binding only holds the views. DataBinderMapperImpl creates it for
 * the tag "layout/bottomsheet_library_filter_0".
 */
public class BottomsheetLibraryFilterBinding extends ViewDataBinding {
  @NonNull
  public final Button applyFiltersButton;

  @NonNull
  public final Button clearFiltersButton;

  @NonNull
  public final RecyclerView filtersList;

  @NonNull
  public final View noFiltersView;

  @NonNull
  public final TextView titleText;

  public BottomsheetLibraryFilterBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.applyFiltersButton = require(root, R.id.apply_filters_button);
    this.clearFiltersButton = require(root, R.id.clear_filters_button);
    this.filtersList = require(root, R.id.filters_list);
    this.noFiltersView = require(root, R.id.no_filters_view);
    this.titleText = require(root, R.id.title_text);
    // The tag "layout/bottomsheet_library_filter_0" has served to pick this binding; setRootTag
    // replaces it with the binding itself, which DataBindingUtil.getBinding reads back.
    setRootTag(root);
  }

  private static <T extends View> T require(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  @Override
  public void invalidateAll() {
    // No bound expressions to refresh.
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound from data.
  }
}
