/*
 * Application subclass that keeps a static context and the current activity where other classes
 * can reach them, and marks the app as freshly opened when the process starts.
 */
package com.lanvonor.homeautomation;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate, so getContext returns null before the application has been created.
     */
    private static Context context;

    private CustomActivity mCurrentActivity = null;
    private boolean isAppOpened = false;

    public boolean isAppOpened() {
        return isAppOpened;
    }

    public void setAppOpened(boolean appOpened) {
        isAppOpened = appOpened;
    }

    public static Context getContext() {
        return context;
    }

    public void onCreate() {
        super.onCreate();
        context = this;
        // Set on every process start, so code reading it can tell a fresh launch apart.
        Utils.hasJustOpened = true;
    }

    public CustomActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(CustomActivity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }
}
