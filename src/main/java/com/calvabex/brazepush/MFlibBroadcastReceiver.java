/*
 * Mirrors app-internal broadcasts into Braze. Each action is the package name plus a suffix,
 * covering push opt-in, subscribed topics, login, logout, the BlueConic alias and push-open
 * logging. On login the Braze user is switched to the ID from the intent, then email, timestamps
 * and the BlueConic profile ID alias are stored. On logout the alias and logged-in flag are
 * updated and the user is kept. All branches share one try, so a failure prints a stack trace and
 * abandons the rest of that branch.
 */
package com.calvabex.brazepush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.enums.NotificationSubscriptionType;
import com.calvabex.analytics.Blueconic;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;

public class MFlibBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();

            // Intents without an action are ignored.
            if (action == null) return;

            try {
                // For package com.example.app, for example, this branch matches
                // com.example.app.WHIZ_PUSH_SETTING_UPDATED. The login action below is the one
                // sent by WhizBlueConic.sendBCdataToBraze.
                if (action.equals(context.getPackageName() + ".WHIZ_PUSH_SETTING_UPDATED")) {
                    // A missing extra reads as false, which marks the user UNSUBSCRIBED.
                    boolean pushEnabled = intent.getBooleanExtra("WHIZ_PUSH_SETTING_UPDATED", false);
                    Braze.getInstance(context).getCurrentUser().setPushNotificationSubscriptionType(
                            pushEnabled ? NotificationSubscriptionType.OPTED_IN : NotificationSubscriptionType.UNSUBSCRIBED);

                    Log.d("Braze-Whiz", "push enabled: " + pushEnabled);
                } else if (action.equals(context.getPackageName() + ".WHIZ_PUSH_TOPICS_SUBSCRIBED")) {
                    // If the TOPICS extra is absent, the list is null, and toArray below throws
                    // into the shared catch.
                    ArrayList<String> subscribedTopics = intent.getStringArrayListExtra("TOPICS");

                    // store subscribe topics:
                    Braze.getInstance(context).getCurrentUser().setCustomAttributeArray("push_subscriptions", subscribedTopics.toArray(new String[0]));

                    Log.d("Braze-Whiz", "push topic subscribed >> " + subscribedTopics);
                } else if (action.equals(context.getPackageName() + ".WHIZ_LOGGED_IN")) {
                    String ArcSubsID = intent.getStringExtra("arc_subs_id");
                    Log.d(getClass().getSimpleName(), "arc_subs_id: " + ArcSubsID);

                    // changeUser must run before getCurrentUser, so the attributes that follow
                    // land on the logged-in user rather than the previous one.
                    Braze.getInstance(context).changeUser(ArcSubsID);

                    BrazeUser brazeUser = Braze.getInstance(context).getCurrentUser();
                    String email = UserPrefs.getUser();
                    // The email attribute is set only when the stored user is non-empty.
                    if(email != null && email.length() > 0) {
                        brazeUser.setEmail(email);
                    }

                    brazeUser.setCustomUserAttribute("last_login", System.currentTimeMillis());

                    // The BlueConic profile ID is read through the current foreground activity and
                    // attached as an alias with label blueconic_id.
                    String blueConicID = Blueconic.getProfileID(MFApp.getInstance().getCurrentForegroundActivity(true), false);
                    brazeUser.addAlias(blueConicID, "blueconic_id");
                    brazeUser.setCustomUserAttribute("app_logged_in", true);

                    // Topic push is re-enabled after login only when PushMessageHandler reports
                    // push as enabled.
                    if(PushMessageHandler.isPushEnabled()) {
                        FCMTopicManager.enablePush(true);
                    }
                } else if (action.equals(context.getPackageName() + ".WHIZ_LOGGED_OUT")) {
                    BrazeUser brazeUser = Braze.getInstance(context).getCurrentUser();

                    String blueConicID = Blueconic.getProfileID(MFApp.getInstance().getCurrentForegroundActivity(true), false);
                    brazeUser.addAlias(blueConicID, "blueconic_id");

                    // Logout does not call changeUser, so the same Braze user stays current and
                    // only app_logged_in flips to false.
                    brazeUser.setCustomUserAttribute("app_logged_in", false);

                } else if (action.equals(context.getPackageName() + ".ADD_ALIAS_BC_ID")) {
                    String blueConicID = Blueconic.getProfileID(MFApp.getInstance().getCurrentForegroundActivity(true), false);
                    Braze.getInstance(context).getCurrentUser().addAlias(blueConicID, "blueconic_id");
                } else if (action.equals(context.getPackageName() + ".LOG_PUSH_OPENED")) {
                    // The push_channel_id extra is passed as is and may be null if the sender
                    // omitted it.
                    Braze.getInstance(context).logPushNotificationOpened(intent.getStringExtra("push_channel_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
