// Stand-in for com.mukesh.OnOtpCompletionListener of the android-otpview-pinview library, which no
// registry serves: told when every box of an OtpView is filled.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
