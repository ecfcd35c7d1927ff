/*
 * Collects an email address, checks it and, once it passes, sends a one-time-password request over
 * the shared connection. Both the keyboard "next" action and the button lead to the same
 * validation method. Subclasses decide only the message text through generateOtpString, so each
 * one can build a different request for the same input. The error text view is captured in
 * onCreateView, and setErrorResponse lets outside code, such as a response handler, write into it
 * later.
 */
package com.lanvonor.homeautomation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public abstract class AbsOtpGenerationFragment extends Fragment{
    /**
     * Set only in onCreateView, so setErrorResponse throws a NullPointerException if it is called
     * before the view is created.
     */
    private TextView errorResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootView = inflater.inflate(R.layout.otp_generation, null);
        Button nextSignUp = rootView.findViewById(R.id.next_signup);
        EditText emailTV = rootView.findViewById(R.id.email_signUp);
        this.errorResponse = rootView.findViewById(R.id.errorResponse_signUp);
        // The hosting activity must be a CustomActivity, or this cast fails; the reference is
        // captured once and used by both listeners.
        CustomActivity activity = (CustomActivity)this.getActivity();
        emailTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView emailTV, int actionId, KeyEvent event) {
                // Only the "next" action is consumed; returning false for any other action lets
                // the system apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The text view itself is passed as the view to search, which works because
                    // findViewById matches the view it is called on when the id is the same.
                    GenerateOtp(emailTV, activity);
                    return true;
                }
                return false;
            }
        });
        nextSignUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GenerateOtp(rootView, activity);
            }
        });

        return rootView;
    }
    /**
     * Clears the previous error first, then checks emptiness before format, so an empty field
     * shows the "enter" message rather than the "valid" one; nothing is sent unless both checks
     * pass.
     */
    private void GenerateOtp(View view, CustomActivity activity) {
        this.errorResponse.setText("");
        EditText emailEt = view.findViewById(R.id.email_signUp);
        if (emailEt.getText().toString().isEmpty()) {
            emailEt.setBackgroundColor(Color.parseColor("#FF0000"));
            this.errorResponse.setText("Please enter Email address");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEt.getText().toString()).matches()) {
            emailEt.setBackgroundColor(Color.parseColor("#FF0000"));
            this.errorResponse.setText("Please enter a valid user address");
        } else {
            // The message comes from the subclass and goes to the handler instance tied to the
            // activity's application object.
            Utils.ensureConnectionSend(generateOtpString(emailEt.getText().toString()), CustomHandler.Instance(activity.mMyApp));
        }
    }
    protected abstract String generateOtpString(String currentuser);
    public void setErrorResponse(String errorResponseString) {
        this.errorResponse.setText(errorResponseString);
    }

}
