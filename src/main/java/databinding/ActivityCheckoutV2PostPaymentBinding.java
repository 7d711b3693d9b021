/*
 * Ties the post-payment layout's five views to typed fields so an activity can set the heading,
 * subtotal, message and order id and react to the continue button. A caller gets an instance from
 * one of the inflate methods, which create the view tree and pass its root to bind, or calls bind
 * directly on a tree already inflated from this layout. The private constructor runs only when all
 * five lookups succeed, and each field is final and set once there.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * View binding of activity_checkout_v2_post_payment, the success screen after an order.
 */
public final class ActivityCheckoutV2PostPaymentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView headingText;

    @NonNull
    public final TextView subTotalText;

    @NonNull
    public final TextView receivedMessageText;

    @NonNull
    public final TextView orderIdText;

    @NonNull
    public final MaterialButton continueButton;

    /**
     * Private, so an instance can only come from bind after every view has been found.
     */
    private ActivityCheckoutV2PostPaymentBinding(@NonNull LinearLayout rootView, @NonNull TextView headingText, @NonNull TextView subTotalText, @NonNull TextView receivedMessageText, @NonNull TextView orderIdText, @NonNull MaterialButton continueButton) {
        this.rootView = rootView;
        this.headingText = headingText;
        this.subTotalText = subTotalText;
        this.receivedMessageText = receivedMessageText;
        this.orderIdText = orderIdText;
        this.continueButton = continueButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCheckoutV2PostPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the returned root is left detached for the caller to place, for
        // example with setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCheckoutV2PostPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when a parent is given, then adds the root by hand
        // below; attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_checkout_v2_post_payment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Looks up every view; a missing one throws, naming the first id not found. */
    @NonNull
    public static ActivityCheckoutV2PostPaymentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.heading_text;
            TextView headingText = ViewBindings.findChildViewById(rootView, id);
            if (headingText == null) {
                break missingId;
            }

            id = R.id.sub_total_text;
            TextView subTotalText = ViewBindings.findChildViewById(rootView, id);
            if (subTotalText == null) {
                break missingId;
            }

            id = R.id.received_message_text;
            TextView receivedMessageText = ViewBindings.findChildViewById(rootView, id);
            if (receivedMessageText == null) {
                break missingId;
            }

            id = R.id.order_id_text;
            TextView orderIdText = ViewBindings.findChildViewById(rootView, id);
            if (orderIdText == null) {
                break missingId;
            }

            id = R.id.continue_button;
            MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            // The cast assumes rootView is this layout's root LinearLayout; a root of another type
            // throws ClassCastException.
            return new ActivityCheckoutV2PostPaymentBinding((LinearLayout) rootView, headingText, subTotalText, receivedMessageText, orderIdText, continueButton);
        }
        // Reached only through a break, when id still holds the id just not found; a missing
        // sub_total_text leaves id at R.id.sub_total_text, so the message names that resource and
        // the later lookups never run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
