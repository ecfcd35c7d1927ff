/*
 * Wraps two private SharedPreferences files: "credentials" holds the email, password and token
 * under the keys "user", "password" and "code", and "timer" holds values keyed by a MAC joined to
 * an ID. Each call reopens the file by name, so an instance keeps only its Context.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesRepo {

    private Context context;

    /**
     * A null context leaves the field null. Only putToken checks for it; the other methods would
     * throw a NullPointerException.
     */
    public SharedPreferencesRepo(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
    }

    public void putEmail(String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user", email);
        // apply writes asynchronously, while putToken and putTimerToken use commit, which writes
        // synchronously before returning.
        editor.apply();
    }

    public String getEmail() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        // Returns the fixed fallback address when no email has been stored.
        return sharedPreferences.getString("user", "someone@mail.example");
    }

    public void putPassword(String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", password);
        editor.apply();
    }

    public String getPassword() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("password", "");
    }

    public String getToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("code", "");
    }

    public void putToken(String token) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit();
        editor.putString("code", token);
        editor.commit();
    }

    public void putTimerToken(String strMac, String strID, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("timer", Context.MODE_PRIVATE).edit();
        // The two parts are joined with no separator, so ("AB", "1") and ("A", "B1") both map to
        // the key "AB1".
        editor.putString(strMac + strID, value);
        editor.commit();
    }

    public String getTimerToken(String strMac, String strID) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("timer", Context.MODE_PRIVATE);
        return sharedPreferences.getString(strMac + strID, "");
    }


}
