/*
 * Inflates the account tab layout and, once the view exists, fills the name and email from the
 * signed-in session and wires each button. Most buttons start one activity each. The credit-code
 * button opens a bottom sheet in this fragment's child manager and is shown only when the session
 * reports the wallet as enabled. Log out passes the hosting activity to AppUtils.logout. No field
 * keeps state, so each view creation reads the session again.
 */
package com.galridex.reader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galridex.reader.R;
import com.galridex.reader.activity.EditProfileActivity;
import com.galridex.reader.activity.PurchaseHistoryActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.home.activities.SettingsActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

/**
 * The account tab: who is signed in, editing the profile, the settings, purchase history, redeeming a code, and logging out.
 */
public class AccountFragment extends Fragment {

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name comes from the user-info key "fname" and the email from its own getter. Both
        // are read once here, so a profile edit shows only after the view is created again.
        SessionUtility session = SessionUtility.getInstance(requireContext());
        ((TextView) view.findViewById(R.id.account_name)).setText(session.getUserInfoByStringKey("fname"));
        ((TextView) view.findViewById(R.id.account_email)).setText(session.getUserEmail());
        view.findViewById(R.id.edit_profile_button).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), EditProfileActivity.class)));
        view.findViewById(R.id.settings_button).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SettingsActivity.class)));
        view.findViewById(R.id.purchase_history_button).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), PurchaseHistoryActivity.class)));
        view.findViewById(R.id.redeem_code_button).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), RedeemCouponActivity.class)));
        View credits = view.findViewById(R.id.redeem_credit_code_button);
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout. Its
        // listener is still set but can't be tapped while it is gone.
        credits.setVisibility(session.isWalletEnabled() ? View.VISIBLE : View.GONE);
        // The sheet is shown through the child fragment manager so it belongs to this fragment,
        // and the tag "redeem_credit_code" can find it again.
        credits.setOnClickListener(v -> RedeemCouponSheet.newInstance().show(getChildFragmentManager(), "redeem_credit_code"));
        // requireActivity is read at tap time, so the activity hosting the fragment at that moment
        // is the one passed to logout.
        view.findViewById(R.id.log_out_button).setOnClickListener(v -> AppUtils.logout(requireActivity()));
    }
}
