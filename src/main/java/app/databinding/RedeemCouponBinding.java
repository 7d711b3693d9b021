/*
 * Wraps an inflated redeem_coupon tree so callers reach its title, code field and apply button as
 * typed fields. The only way to build one is inflate: it inflates the layout, attaches it if
 * asked, and hands the root to the private constructor, which fetches each child once by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/**
 * View binding of redeem_coupon, the redeem-credit-code sheet: its title, the code field and the
 * apply button; the root is contentLayout.
 */
public final class RedeemCouponBinding implements ViewBinding {
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final EditText etCreditCode;
    @NonNull
    public final Button btnApply;

    /**
     * findViewById searches the root and everything below it. These references are fixed here and
     * never looked up again.
     */
    private RedeemCouponBinding(@NonNull LinearLayout root) {
        contentLayout = root;
        tvTitle = root.findViewById(R.id.tv_title);
        etCreditCode = root.findViewById(R.id.et_credit_code);
        btnApply = root.findViewById(R.id.btn_apply);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return contentLayout;
    }

    @NonNull
    public static RedeemCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.redeem_coupon, parent, false);
        // Passing true with a null parent fails at addView, so attaching needs a parent.
        if (attachToParent) parent.addView(root);
        return new RedeemCouponBinding((LinearLayout) root);
    }
}
