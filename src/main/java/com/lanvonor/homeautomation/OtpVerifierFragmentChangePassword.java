/*
 * Builds the change-password check: Gson serializes the stored email and the typed code as an
 * OtpVerificationChangePassword.
 */
package com.lanvonor.homeautomation;

import com.lanvonor.homeautomation.communication.OtpVerificationChangePassword;
import com.google.gson.Gson;

public class OtpVerifierFragmentChangePassword extends OtpVerifierFragment {
    @Override
    protected String verifyOtpString(String currentuser, String otp) {
        OtpVerificationChangePassword otpVerification = new OtpVerificationChangePassword();
        otpVerification.user = currentuser;
        otpVerification.otp = otp;
        return new Gson().toJson(otpVerification);
    }
}
