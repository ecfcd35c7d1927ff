/*
 * Sends the typed code from two triggers, the keyboard's Done key and the verify button, through
 * the same VerifyOtp path. VerifyOtp clears the old error, reads the email the generation step
 * saved in the preferences, and asks the subclass for the outgoing JSON through verifyOtpString.
 * It then hands the JSON to Utils.ensureConnectionSend with the app's shared CustomHandler. The
 * reply comes back later; setErrorResponse lets the reply handling show a refusal, and it only
 * works after onCreateView has set errorResponse.
 */
package com.lanvonor.homeautomation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The screen where the mailed code is typed. Subclasses supply only the outgoing message; the
 * email is the one stored by the code generation step.
 */
public abstract class OtpVerifierFragment extends Fragment {
    private TextView errorResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.otp_verifier, container, false);
        final EditText otpEt = rootView.findViewById(R.id.otp_code);
        Button verify = rootView.findViewById(R.id.verify_otp);
        this.errorResponse = rootView.findViewById(R.id.errorResponse_otp);
        // Taken once while the fragment is attached and made final so both listeners can capture
        // it.
        final CustomActivity activity = (CustomActivity) this.getActivity();
        otpEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    VerifyOtp(otpEt, activity);
                    return true;
                }
                // Other editor actions return false so the keyboard handles them as usual.
                return false;
            }
        });
        verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VerifyOtp(otpEt, activity);
            }
        });
        return rootView;
    }

    private void VerifyOtp(EditText otpEt, CustomActivity activity) {
        // Cleared before sending, so a message from an earlier try does not stay up while this
        // code is checked.
        this.errorResponse.setText("");
        String email = new SharedPreferencesRepo(activity).getEmail();
        Utils.ensureConnectionSend(verifyOtpString(email, otpEt.getText().toString()), CustomHandler.Instance(activity.mMyApp));
    }

    protected abstract String verifyOtpString(String currentuser, String otp);

    public void setErrorResponse(String errorResponseString) {
        this.errorResponse.setText(errorResponseString);
    }
}
