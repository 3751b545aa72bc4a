// Stand-in for BlueConic's SDK (see BlueConicClient): one client, one profile, per process.
package com.blueconic;

import android.app.Activity;

public class BlueConicClientFactory {
    private static final BlueConicClient client = new BlueConicClient();

    public static BlueConicClient getInstance(Activity activity) {
        client.activity = activity;
        return client;
    }
}
