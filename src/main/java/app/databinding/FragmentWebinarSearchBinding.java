package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of fragment_webinar_search (no variables): the live-session search results, the
 * loading spinner and the empty state shown when nothing matches.
 */
public class FragmentWebinarSearchBinding extends ViewDataBinding {
  @NonNull
  public final LayoutEmptySearchBinding emptyLayout;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final RecyclerView resultsRecycler;

  public FragmentWebinarSearchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.emptyLayout = LayoutEmptySearchBinding.bind(require(root, R.id.empty_layout));
    this.loadingView = require(root, R.id.loading_view);
    this.resultsRecycler = require(root, R.id.results_recycler);
    // The layout tag has served to pick this binding; setRootTag then keys the binding itself
    // on the root, where DataBindingUtil.getBinding finds it.
    root.setTag(null);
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
