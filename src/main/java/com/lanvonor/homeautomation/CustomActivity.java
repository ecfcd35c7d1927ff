/*
 * Base activity that registers itself with the BaseApplication as the current activity while in
 * the foreground. It gets the shared media player through Utils on create, start and resume, and
 * releases it on pause and, when no activity is current, on destroy.
 */
package com.lanvonor.homeautomation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class CustomActivity extends AppCompatActivity {

    public BaseApplication mMyApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a BaseApplication, or this cast throws.
        mMyApp = (BaseApplication) this.getApplicationContext();
        mMyApp.setCurrentActivity(this);
        Utils.getSingletonMediaPlayer(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Utils.getSingletonMediaPlayer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMyApp.setCurrentActivity(this);
        Utils.getSingletonMediaPlayer(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReferences();
        // An activity that has already resumed holds the shared player; it is only released when
        // none has.
        if (mMyApp.getCurrentActivity() == null)
            Utils.releaseMediaPlayer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        clearReferences();
        Utils.releaseMediaPlayer();
    }

    private void clearReferences() {
        // The current activity is cleared only if it is still this one, so a newer activity that
        // has already registered itself stays registered.
        Activity currActivity = mMyApp.getCurrentActivity();
        if (this.equals(currActivity))
            mMyApp.setCurrentActivity(null);
    }

    public Fragment getActiveFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentByTag(tag);
        }
        // Returns null both when no fragment has the tag and when one exists but is not visible.
        if (fragment != null && fragment.isVisible()) {
            return fragment;
        }
        return null;
    }
}
