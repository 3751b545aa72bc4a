/*
 * Static accessors over one private SharedPreferences file. Each getter returns a fixed default
 * when its key was never written, and each setter writes asynchronously.
 */
package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ibsys.app.pns_jax.R;

/**
 * The user's settings, in the "UserPrefs" SharedPreferences; the app's login and settings screens
 * write them.
 */
public class UserPrefs {
    /**
     * getSharedPreferences caches the instance per name, so looking it up on every call is cheap.
     * MFApp must be attached first, or getContext is null.
     */
    private static SharedPreferences prefs() {
        return MFApp.getContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    public static String getUserID() {
        // Returns an empty string, not null, when no user ID is stored.
        return prefs().getString("userID", "");
    }

    /**
     * The logged-in user's e-mail.
     */
    public static String getUser() {
        return prefs().getString("user", "");
    }

    /**
     * Push is on (the pushEnabled resource) until the app stores another value.
     */
    public static int getWhizPushEnabled() {
        return prefs().getInt("whizPushEnabled", MFApp.getContext().getResources().getInteger(R.integer.pushEnabled));
    }

    public static void setPushToken(String token) {
        // apply makes the value visible to readers in this process at once and writes it to disk
        // later.
        prefs().edit().putString("pushToken", token).apply();
    }
}
