/*
 * Builds the same check as the change-password verifier, but serializes an OtpVerification, the
 * sign-up kind of message.
 */
package com.lanvonor.homeautomation;

import com.lanvonor.homeautomation.communication.OtpVerification;
import com.google.gson.Gson;

public class OtpVerifierFragmentSignup extends OtpVerifierFragment {
    @Override
    protected String verifyOtpString(String currentuser, String otp) {
        OtpVerification otpVerification = new OtpVerification();
        otpVerification.user = currentuser;
        otpVerification.otp = otp;
        return new Gson().toJson(otpVerification);
    }
}
