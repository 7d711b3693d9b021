/*
 * Holds the settings screen's views, found once under an inflated activity_settings root, for the
 * screen's code to read. inflate builds the tree without a parent and passes its root to the
 * private constructor, which fills each field with one findViewById. The two included
 * settings_divider blocks are each wrapped in a Section that looks up its own divider.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding of activity_settings. */
public final class ActivitySettingsBinding implements ViewBinding {

  /** Binding of an included settings_divider. */
  public static final class Section {
    @NonNull
    public final View divider;

    /**
     * Searching from the include's root keeps ssoSection and deleteSection apart, although both
     * look up the same divider id.
     */
    Section(View root) {
      divider = root.findViewById(R.id.divider);
    }
  }

  @NonNull
  private final View rootView;
  @NonNull
  public final View progressLayout;
  @NonNull
  public final TextView blockedUsersItem;
  @NonNull
  public final TextView changePasswordItem;
  @NonNull
  public final TextView deleteAccountItem;
  @NonNull
  public final TextView termsOfUseItem;
  @NonNull
  public final TextView privacyPolicyItem;
  @NonNull
  public final TextView versionText;
  @NonNull
  public final View deleteDivider;
  @NonNull
  public final Section ssoSection;
  @NonNull
  public final Section deleteSection;
  @NonNull
  public final LinearLayout languageSection;
  @NonNull
  public final Spinner languageSpinner;

  /**
   * Fields are set in declaration order, from searches under root only; as they are final, a view
   * added to the tree later is never picked up.
   */
  private ActivitySettingsBinding(@NonNull View root) {
    rootView = root;
    progressLayout = root.findViewById(R.id.progress_layout);
    blockedUsersItem = root.findViewById(R.id.blocked_users_item);
    changePasswordItem = root.findViewById(R.id.change_password_item);
    deleteAccountItem = root.findViewById(R.id.delete_account_item);
    termsOfUseItem = root.findViewById(R.id.terms_of_use_item);
    privacyPolicyItem = root.findViewById(R.id.privacy_policy_item);
    versionText = root.findViewById(R.id.version_text);
    deleteDivider = root.findViewById(R.id.delete_divider);
    ssoSection = new Section(root.findViewById(R.id.sso_section));
    deleteSection = new Section(root.findViewById(R.id.delete_section));
    languageSection = root.findViewById(R.id.language_section);
    languageSpinner = root.findViewById(R.id.language_spinner);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root unattached, so the caller must place getRoot() itself.
    return new ActivitySettingsBinding(inflater.inflate(R.layout.activity_settings, null, false));
  }
}
