package com.lanvonor.homeautomation;

import com.lanvonor.homeautomation.communication.OtpGeneration;
import com.google.gson.Gson;

/**
 * First sign-up step: asks the server to mail a code to the typed email.
 */
public class OtpGenerationFragmentSignup extends AbsOtpGenerationFragment {
    @Override
    protected String generateOtpString(String currentuser) {
        // The later steps read the email back from the preferences.
        new SharedPreferencesRepo(getActivity()).putEmail(currentuser);
        // Sign-up's message class. The reset flow sends OtpGenerationChangePassword with the same
        // user field instead.
        OtpGeneration otpGeneration = new OtpGeneration();
        otpGeneration.user = currentuser;
        return new Gson().toJson(otpGeneration);
    }
}
