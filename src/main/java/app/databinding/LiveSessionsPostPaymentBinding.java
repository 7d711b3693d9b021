/*
 * Gives typed access to the two login buttons and the terms text of a LinearLayout-rooted layout.
 * inflate creates the tree from R.layout.live_sessions_post_payment, may add it to a parent, and
 * passes it to bind, which finds each child by id and builds the binding only when all three
 * exist.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import com.galridex.reader.R;

/**
 * Views of the live_sessions_post_payment layout: the two log-in buttons and the terms line.
 */
public final class LiveSessionsPostPaymentBinding implements ViewBinding {
  /**
   * Kept private; getRoot hands it out.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton emailPhoneLoginButton;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView termsText;

  /**
   * Reached only through bind, after each view has been found non-null.
   */
  private LiveSessionsPostPaymentBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton emailPhoneLoginButton, @NonNull MaterialButton loginButton, @NonNull TextView termsText) {
    this.rootView = rootView;
    this.emailPhoneLoginButton = emailPhoneLoginButton;
    this.loginButton = loginButton;
    this.termsText = termsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSessionsPostPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built without parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveSessionsPostPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_sessions_post_payment, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSessionsPostPaymentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id leaves the block and is reported.
    int id;
    missingId: {
      id = R.id.email_phone_login_button;
      MaterialButton emailPhoneLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (emailPhoneLoginButton == null) {
        break missingId;
      }

      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.terms_text;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, so a missing child is reported before a wrong root type
      // could be.
      return new LiveSessionsPostPaymentBinding((LinearLayout) rootView, emailPhoneLoginButton, loginButton, termsText);
    }
    // id still holds the id whose lookup failed; if login_button is absent, the message names
    // login_button and terms_text is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
