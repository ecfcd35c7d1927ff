package com.lanvonor.homeautomation;

import android.os.Bundle;

import com.lanvonor.homeautomation.communication.Begin;
import com.google.gson.Gson;

/**
 * The launcher: the login and sign-up screens, without the navigation drawer. A user who is
 * already logged in is sent on to MainActivity by the server's loginResponse.
 */
public class NoNavigationActivity extends CustomActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_navigation);
        // Only on a fresh start; after recreation the restored login fragment stays.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.holder, new LoginFragment(), LoginFragment.class.getSimpleName()).commit();
        }
        // No savedInstanceState check here, so the begin message is sent again on every
        // recreation, such as after turning the phone.
        if (Utils.isUserLoggedIn(this)) {
            SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(this);
            Begin begin = new Begin();
            begin.user = sharedPreferencesRepo.getEmail();
            begin.token = sharedPreferencesRepo.getToken();
            Utils.ensureConnectionSend(new Gson().toJson(begin), CustomHandler.Instance(mMyApp));
        }
    }
}
