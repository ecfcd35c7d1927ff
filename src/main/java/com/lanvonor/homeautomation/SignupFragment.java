/*
 * Shows a sign-up form whose email is prefilled from stored credentials, validates both password
 * fields and the terms checkbox, and sends a Signup message as JSON through
 * Utils.ensureConnectionSend. The Sign-up button and the keyboard's Done action on the confirm
 * field both run the same SendSignup check. Tapping the terms text opens a dialog that shows a raw
 * text resource rendered as HTML. Replies can be shown through setErrorResponse, which writes into
 * the same TextView that validation uses, so it works only after onCreateView has run.
 */
package com.lanvonor.homeautomation;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.Signup;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SignupFragment extends Fragment {

    /**
     * Stays null until onCreateView inflates the layout.
     */
    private TextView errorResponse = null;
    private CheckBox checkbox;

    public SignupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.signup_fragment, null);
        final SharedPreferencesRepo sharedPrefRepo = new SharedPreferencesRepo(getActivity());
        TextView emailView = v.findViewById(R.id.email_signUp);
        // Display only: SendSignup reads the email from preferences again, not from this view.
        emailView.setText(sharedPrefRepo.getEmail());
        ((EditText) v.findViewById(R.id.confirm_password_signUp)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Only the Done action is consumed; returning false leaves other actions to their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SendSignup(v, sharedPrefRepo);
                    return true;
                }
                return false;
            }
        });
        checkbox = v.findViewById(R.id.chkIos);
        TextView terms = v.findViewById(R.id.termsAndConditionsTV);
        Button signUp = v.findViewById(R.id.signUp);
        errorResponse = v.findViewById(R.id.errorResponse_signUp);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendSignup(v, sharedPrefRepo);
            }
        });
        terms.setOnClickListener(termsClickListener);
        return v;

    }

    private final View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override//showing popup and dismissing popup on clicking ok button
        public void onClick(View view) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside touches do not close the dialog; only the OK button
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.termsandconditionsdialog);
            TextView popupText = dialog.findViewById(R.id.popuptxt);
            // The two-argument fromHtml exists from API 24; older releases use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                popupText.setText(Html.fromHtml(readTxt(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                popupText.setText(Html.fromHtml(readTxt()));
            }
            Button ok = dialog.findViewById(R.id.okbtn);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    private String readTxt() {
        // raw resource containing the terms and conditions
        InputStream inputStream = getResources().openRawResource(R.raw.termsandconditions);
        // Copies the resource one byte at a time until read returns -1; toString then decodes with
        // the platform default charset.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    private void SendSignup(View v, SharedPreferencesRepo sharedPrefRepo) {
        // Cleared first so that a message from an earlier attempt does not linger after a passing
        // check.
        errorResponse.setText("");
        EditText password = v.findViewById(R.id.password_signUp);
        EditText confirmPassword = v.findViewById(R.id.confirm_password_signUp);
        // Checks run in order and only the first failure is reported, so a 7-character password
        // shows the length message even when the two fields differ.
        if (password.getText().toString().length() < 8) {
            errorResponse.setText("Password should atleast be 8 characters");
            password.setBackgroundColor(Color.parseColor("#FF0000"));
        } else if (confirmPassword.getText().toString().length() < 8) {
            errorResponse.setText("Password should atleast be 8 characters");
            confirmPassword.setBackgroundColor(Color.parseColor("#FF0000"));
        } else if (!password.getText().toString().equals(confirmPassword.getText().toString())) {// if password and confirmPassword not equal
            errorResponse.setText("passwords do not match");
        } else if (checkbox.isChecked() == false) {
            // if equals checkbox  value should be checked
            errorResponse.setText("Check Terms And Conditions");
        } else {
            // Reached only when both lengths are at least 8, the fields match and the terms box is
            // checked.
            Signup signup = new Signup();
            signup.user = sharedPrefRepo.getEmail();
            signup.password = password.getText().toString();
            CustomActivity customActivity = (CustomActivity) getActivity();
            Utils.ensureConnectionSend(new Gson().toJson(signup), CustomHandler.Instance(customActivity.mMyApp));
        }
    }

    public void setErrorResponse(String text) {
        errorResponse.setText(text);
    }
}
