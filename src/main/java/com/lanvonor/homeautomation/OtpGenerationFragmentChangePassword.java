package com.lanvonor.homeautomation;

import com.lanvonor.homeautomation.communication.OtpGenerationChangePassword;
import com.google.gson.Gson;

/**
 * First step of a password reset or change: asks the server to mail a code to the typed email.
 */
public class OtpGenerationFragmentChangePassword extends AbsOtpGenerationFragment {
    @Override
    protected String generateOtpString(String currentuser) {
        // The later steps read the email back from the preferences.
        new SharedPreferencesRepo(getActivity()).putEmail(currentuser);
        // A different message class from sign-up's OtpGeneration, so the server can tell a reset
        // request from a sign-up.
        OtpGenerationChangePassword otpGeneration = new OtpGenerationChangePassword();
        otpGeneration.user = currentuser;
        return new Gson().toJson(otpGeneration);
    }
}
