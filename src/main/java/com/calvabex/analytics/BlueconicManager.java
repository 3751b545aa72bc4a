/*
 * Abstract contract for the app's BlueConic calls: page views, custom events, profile properties,
 * the profile ID and a login hook. Each call takes the Activity it runs for, and the single
 * implementation is reached through the static field below.
 */
package com.calvabex.analytics;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The app's BlueConic interface. Its one implementation keeps its shared instance in
 * blueconicManager.
 */
public abstract class BlueconicManager {
    /**
     * Null until the implementation stores itself here. Blueconic.getProfileID checks it for null,
     * and AppStartTest clears it by reflection to reach that case.
     */
    protected static BlueconicManager blueconicManager;

    public abstract void init(Activity activity);

    public abstract void LogPageView(Activity activity, String screen);

    public abstract void LogCustomEvent(String eventName, String value);

    public abstract void setProperty(Activity activity, String name, String value);

    public abstract void setProperties(Activity activity, String name, ArrayList<String> value);

    public abstract String getProperty(Activity activity, String name);

    public abstract void addProperty(Activity activity, String name, String value);

    /**
     * The tests expect a dashed ID when removeDash is false, the same ID with its dashes stripped
     * when true, and "" for a null activity.
     */
    public abstract String getProfileID(Activity activity, boolean removeDash);

    public abstract void onLoginSuccess(Activity foregroundActivity);
}
