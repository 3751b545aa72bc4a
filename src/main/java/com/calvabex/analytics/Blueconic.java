/*
 * Forwards profile-ID lookups from any caller to the shared BlueconicManager held in its static
 * field, so callers need no reference to the implementation.
 */
package com.calvabex.analytics;

import android.app.Activity;

/**
 * Static access to the BlueconicManager that BlueConicSDKProvider created at start-up.
 */
public class Blueconic {
    /**
     * Returns "" when BlueConic was not set up.
     */
    public static String getProfileID(Activity activity, boolean removeDash) {
        if (BlueconicManager.blueconicManager == null) {
            return "";
        }
        return BlueconicManager.blueconicManager.getProfileID(activity, removeDash);
    }
}
