// Stand-in for the rilixtech CountryCodePicker widget (com.rilixtech:ccp), which no registry serves:
// a view that shows the selected country's flag and dial code and, on a tap, lets the user pick
// another country from a list. Only the members that the app calls.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class CountryCodePicker extends AppCompatTextView {

    /** ISO 3166 name code, English name and dial code of the countries offered. */
    private static final String[][] COUNTRIES = {
            {"AE", "United Arab Emirates", "971"},
            {"AU", "Australia", "61"},
            {"BD", "Bangladesh", "880"},
            {"BR", "Brazil", "55"},
            {"CA", "Canada", "1"},
            {"CN", "China", "86"},
            {"DE", "Germany", "49"},
            {"EG", "Egypt", "20"},
            {"ES", "Spain", "34"},
            {"FR", "France", "33"},
            {"GB", "United Kingdom", "44"},
            {"ID", "Indonesia", "62"},
            {"IN", "India", "91"},
            {"IT", "Italy", "39"},
            {"JP", "Japan", "81"},
            {"KE", "Kenya", "254"},
            {"KR", "South Korea", "82"},
            {"LK", "Sri Lanka", "94"},
            {"MX", "Mexico", "52"},
            {"MY", "Malaysia", "60"},
            {"NG", "Nigeria", "234"},
            {"NP", "Nepal", "977"},
            {"PH", "Philippines", "63"},
            {"PK", "Pakistan", "92"},
            {"QA", "Qatar", "974"},
            {"SA", "Saudi Arabia", "966"},
            {"SG", "Singapore", "65"},
            {"TH", "Thailand", "66"},
            {"US", "United States", "1"},
            {"VN", "Vietnam", "84"},
            {"ZA", "South Africa", "27"},
    };

    private String[] selected;
    private TextView phoneNumberView;
    private TextWatcher formatter;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        String[] local = byNameCode(Locale.getDefault().getCountry());
        select(local != null ? local : byNameCode("US"));
        setOnClickListener(v -> showCountryList());
    }

    /** The selected country's dial code with a leading "+", e.g. "+91". */
    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected[2];
    }

    /** The selected country's ISO name code, e.g. "IN". */
    public String getSelectedCountryNameCode() {
        return selected[0];
    }

    /** Selects the first country with this dial code; an unknown code leaves the selection. */
    public void setCountryForPhoneCode(int phoneCode) {
        String code = String.valueOf(phoneCode);
        for (String[] country : COUNTRIES) {
            if (country[2].equals(code)) {
                select(country);
                return;
            }
        }
    }

    /** Selects the country with this ISO name code (any case); an unknown code leaves the selection. */
    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        String[] country = byNameCode(nameCode);
        if (country != null) {
            select(country);
        }
    }

    /** Formats the number typed in this view as a number of the selected country. */
    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
        applyFormatter();
    }

    private void showCountryList() {
        if (!isEnabled()) {
            return;
        }
        String[] labels = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            labels[i] = flag(COUNTRIES[i][0]) + "  " + COUNTRIES[i][1] + " (+" + COUNTRIES[i][2] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> select(COUNTRIES[which]))
                .show();
    }

    private void select(String[] country) {
        selected = country;
        setText(flag(country[0]) + " +" + country[2]);
        applyFormatter();
    }

    private void applyFormatter() {
        if (phoneNumberView == null) {
            return;
        }
        if (formatter != null) {
            phoneNumberView.removeTextChangedListener(formatter);
        }
        formatter = new PhoneNumberFormattingTextWatcher(selected[0]);
        phoneNumberView.addTextChangedListener(formatter);
    }

    private static String[] byNameCode(String nameCode) {
        if (nameCode == null) {
            return null;
        }
        for (String[] country : COUNTRIES) {
            if (country[0].equalsIgnoreCase(nameCode)) {
                return country;
            }
        }
        return null;
    }

    /** The flag emoji: the two regional-indicator symbols of the name code. */
    private static String flag(String nameCode) {
        int first = Character.codePointAt(nameCode, 0) - 'A' + 0x1F1E6;
        int second = Character.codePointAt(nameCode, 1) - 'A' + 0x1F1E6;
        return new String(Character.toChars(first)) + new String(Character.toChars(second));
    }
}
