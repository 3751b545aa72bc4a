// Stand-in for BlueConic's SDK, which no reachable registry serves: keeps one profile in memory
// and logs the events that the SDK would send to the BlueConic server.
package com.blueconic;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BlueConicClient {
    /** An interaction's plug-in; the BlueConic host calls init, then onLoad. */
    public interface Plugin {
        void init(BlueConicClient client, InteractionContext context);

        void onLoad();

        void onDestroy();
    }

    /** The interaction that a plug-in runs for. */
    public interface InteractionContext {
        Map<String, List<String>> getParameters();
    }

    private final String profileId = UUID.randomUUID().toString();
    private final Map<String, List<String>> profile = new HashMap<>();
    Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void createEvent(String eventType, Map<String, String> properties) {
        Log.i("BlueConic", "event " + eventType + " " + properties);
    }

    public synchronized void setProfileValue(String property, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        profile.put(property, values);
    }

    public synchronized void setProfileValues(String property, Collection<String> values) {
        profile.put(property, new ArrayList<>(values));
    }

    public synchronized void addProfileValue(String property, String value) {
        if (!profile.containsKey(property)) {
            profile.put(property, new ArrayList<>());
        }
        profile.get(property).add(value);
    }

    /** The property's first value, or null when it has none. */
    public synchronized String getProfileValue(String property) {
        List<String> values = profile.get(property);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String getProfileId() {
        return profileId;
    }
}
