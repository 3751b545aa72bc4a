/*
 * Turns push on or off for the app. It subscribes or unsubscribes every topic in the push_topics
 * array with Firebase Cloud Messaging, then broadcasts the new setting inside the app's own
 * package. When push is turned on, it also broadcasts the topic list.
 */
package com.calvabex.fcm;

import android.content.Context;
import android.content.Intent;

import com.calvabex.utils.MFApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ibsys.app.pns_jax.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subscribes the app to its FCM topics (the push_topics resource) and tells Braze through the
 * broadcasts that MFlibBroadcastReceiver handles.
 */
public class FCMTopicManager {
    public static void enablePush(boolean enable) {
        Context context = MFApp.getContext();
        // The topics are copied into an ArrayList because putStringArrayListExtra accepts only
        // that type.
        ArrayList<String> topics = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.push_topics)));
        // The Tasks that subscribeToTopic and unsubscribeFromTopic return are not awaited, so the
        // broadcasts below go out before any subscription has finished or failed.
        for (String topic : topics) {
            if (enable) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        }

        // The action is prefixed with the package name, and setPackage limits delivery to
        // receivers of this app.
        Intent settingIntent = new Intent(context.getPackageName() + ".WHIZ_PUSH_SETTING_UPDATED");
        settingIntent.setPackage(context.getPackageName());
        settingIntent.putExtra("WHIZ_PUSH_SETTING_UPDATED", enable);
        context.sendBroadcast(settingIntent);

        // No topic broadcast is sent when push is turned off; the setting broadcast above carries
        // false instead.
        if (enable) {
            Intent topicsIntent = new Intent(context.getPackageName() + ".WHIZ_PUSH_TOPICS_SUBSCRIBED");
            topicsIntent.setPackage(context.getPackageName());
            topicsIntent.putStringArrayListExtra("TOPICS", topics);
            context.sendBroadcast(topicsIntent);
        }
    }
}
