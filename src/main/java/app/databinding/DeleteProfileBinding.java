/*
 * Inflates the delete-account sheet. The constructor captures its title, message and two buttons
 * by id and keeps the root as a plain View.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding of delete_profile: the delete-account confirmation sheet. */
public final class DeleteProfileBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final TextView titleText;
  @NonNull
  public final TextView messageText;
  @NonNull
  public final Button cancelButton;
  @NonNull
  public final Button deleteButton;

  private DeleteProfileBinding(@NonNull View root) {
    rootView = root;
    titleText = root.findViewById(R.id.title_text);
    messageText = root.findViewById(R.id.message_text);
    cancelButton = root.findViewById(R.id.cancel_button);
    // These lookups use findViewById without a null check, so an absent id leaves its field null.
    deleteButton = root.findViewById(R.id.delete_button);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.delete_profile, parent, false);
    // Unlike the other inflate methods here, a true flag with a null parent skips attaching
    // instead of throwing.
    if (attachToParent && parent != null) parent.addView(root);
    return new DeleteProfileBinding(root);
  }
}
