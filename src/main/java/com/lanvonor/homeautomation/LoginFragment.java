/*
 * Shows the login screen. The sign-in button or the keyboard's Done action checks the email and
 * password, then sends a Login message as JSON through Utils.ensureConnectionSend. The sign-up and
 * forgot-password buttons replace the R.id.holder container with the matching OTP fragment and add
 * to the back stack, so Back returns here. Other code can show a server error in the same label
 * through setErrorResponse.
 */
package com.lanvonor.homeautomation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.Login;
import com.google.gson.Gson;

import java.util.Objects;

public class LoginFragment extends Fragment {


    /**
     * Assigned in onCreateView, so setErrorResponse must be called only after the view exists.
     */
    private TextView errorResponse;


    public void setErrorResponse(String errorResponse) {
        this.errorResponse.setText(errorResponse);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("onstop","on stop called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final View view= inflater.inflate(R.layout.login, null);

        Button button = view.findViewById (R.id.signIn);
        final Button buttonSignUp = view.findViewById(R.id.signUp);
        errorResponse= view.findViewById(R.id.errorResponse);
        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding to the back stack lets Back return to the login form from sign-up.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.holder, new OtpGenerationFragmentSignup(), OtpGenerationFragmentSignup.class.getSimpleName()).addToBackStack(null).commit();

            }
        });
        EditText password= view.findViewById(R.id.loginPassword);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Only the Done action is consumed, and other editor actions fall through to
                // default handling.
                boolean textViewConsumedEnterAction = false;
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    Login(view);
                    textViewConsumedEnterAction = true;
                }
                return textViewConsumedEnterAction;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Login(view);
            }
        });
        Button forgotPass = view.findViewById(R.id.forgotPassword);
        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Objects.requireNonNull (getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.holder, new OtpGenerationFragmentChangePassword(), OtpGenerationFragmentChangePassword.class.getSimpleName()).addToBackStack(null).commit();
            }
        });

        return view;
    }

    /**
     * Checks run in order: empty email, bad email format, then empty password. The first failure
     * turns that field red, shows a message and stops. For example, "bob@" passes the empty check
     * but fails the email pattern, so it shows "Invalid email address" and nothing is sent.
     */
    private void Login(View view){
        final EditText emailText= view.findViewById(R.id.email);
        EditText passwordText=view.findViewById(R.id.loginPassword);
        if(emailText.getText().toString().isEmpty()){
            emailText.setBackgroundColor(Color.parseColor("#FF0000"));
            errorResponse.setText("Please fill user");
            return;
        }
        if(!Patterns.EMAIL_ADDRESS.matcher(emailText.getText().toString()).matches()){
            emailText.setBackgroundColor(Color.parseColor("#FF0000"));
            errorResponse.setText("Invalid email address");
            return;
        }
        if(passwordText.getText().toString().isEmpty()){
            passwordText.setBackgroundColor(Color.parseColor("#FF0000"));
            errorResponse.setText("Please fill password");
            return;
        }
        Login userInput=new Login();
        userInput.user=emailText.getText().toString();
        userInput.password=passwordText.getText().toString();
        Gson gson=new Gson();
        String loginString=gson.toJson(userInput);
        // The activity must be a CustomActivity, since its mMyApp supplies the app-wide
        // CustomHandler used to send the JSON.
        Utils.ensureConnectionSend(loginString, CustomHandler.Instance(Objects.requireNonNull((CustomActivity) getActivity()).mMyApp));
    }
}
