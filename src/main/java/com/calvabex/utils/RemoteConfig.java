/*
 * Keeps a local copy of the app's JSON config current. It downloads the config on demand and
 * replaces the cached text only with a response that parses as a JSON object.
 */
package com.calvabex.utils;

import android.content.Context;

import com.ibsys.app.pns_jax.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The app's JSON config, fetched from the remote_config_url resource.
 */
public class RemoteConfig {
    /**
     * Fetches the config again on a background thread and keeps it in the "RemoteConfig"
     * SharedPreferences under "config". A failed fetch or invalid JSON keeps the stored config.
     */
    public static void init() {
        final Context context = MFApp.getContext();
        // The work runs on its own thread because Android forbids network access on the main
        // thread. Each call starts a new, unsynchronized fetch.
        new Thread(() -> {
            try (InputStream in = new URL(context.getString(R.string.remote_config_url)).openStream()) {
                // The \A delimiter makes Scanner return the whole body as one token; an empty body
                // throws, which is caught below. Parsing rejects anything but an object, and
                // toString stores it compacted, so the served {"version":7} is saved as that exact
                // text.
                String json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).toString();
                // apply commits in memory at once and writes to disk in the background.
                context.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE).edit().putString("config", json).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
