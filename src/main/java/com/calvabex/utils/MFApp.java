/*
 * The Application publishes itself as a process-wide Context and watches activity lifecycles
 * through its own callbacks. It remembers the most recently resumed Activity and whether it is
 * still resumed. getCurrentForegroundActivity reads that pair, and the other callbacks exist only
 * to satisfy the interface.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The Application. It keeps itself for static access and tracks the activity on screen.
 */
public class MFApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Null before attachBaseContext runs. getContext and getInstance return this same object.
     */
    private static MFApp instance;
    private Activity currentActivity;
    /**
     * True only between onActivityResumed and onActivityPaused of currentActivity.
     */
    private boolean resumed;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, as the manifest's providers are created before onCreate.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate, which runs before any activity is created, so every activity's
        // lifecycle is seen.
        registerActivityLifecycleCallbacks(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static MFApp getInstance() {
        return instance;
    }

    /**
     * Returns the resumed activity. With orLastShown, the last resumed activity is returned while it
     * is paused or stopped too, until it is destroyed.
     */
    public Activity getCurrentForegroundActivity(boolean orLastShown) {
        // For example, if A is resumed, then B resumes before A's pause arrives, current becomes
        // B. A's late pause is ignored because A is not current, so B is still returned.
        return resumed || orLastShown ? currentActivity : null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        resumed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause from any activity other than the one last resumed leaves the state unchanged.
        if (activity == currentActivity) {
            resumed = false;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // It was paused before, so resumed is already false.
        if (activity == currentActivity) {
            // A paused activity therefore stays available through orLastShown until it is
            // destroyed or another activity resumes.
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
