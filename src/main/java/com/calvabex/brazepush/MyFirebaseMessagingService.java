package com.calvabex.brazepush;

import android.util.Log;

import androidx.annotation.NonNull;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.UserPrefs;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private  static final String TAG = "MyFirebaseMsgService";


    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // Subscribing on each new token places the device in the UPDATE_CONFIG topic, whose
        // messages trigger RemoteConfig.init below.
        FirebaseMessaging.getInstance().subscribeToTopic("UPDATE_CONFIG");
        Log.d(TAG, "onNewToken() " + token);
        UserPrefs.setPushToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived()");

        super.onMessageReceived(remoteMessage);

        boolean whizAppDeepLinkFound = false;
        boolean whizStoryUrlFound = false;

        if(remoteMessage.getData().containsKey("extra")) {
            String extrasData = remoteMessage.getData().get("extra");

            try {
                JSONObject extraJSON = new JSONObject(extrasData);
                // optString returns "" for a missing key, so the length check below also covers
                // absence.
                String appDeepLink = extraJSON.optString("whizAppDeepLink");

                if(appDeepLink.length() > 0) {
                    whizAppDeepLinkFound = true;
                    // Later steps read whizAppDeepLink back from getData(), so it is stored in the
                    // map instead of in a local variable.
                    remoteMessage.getData().put("whizAppDeepLink", appDeepLink);
                }

                // An image already under the pushImageTagName key takes precedence over
                // appboy_image_url from extra.
                if(!remoteMessage.getData().containsKey(getString(R.string.pushImageTagName))) {
                    String imageURL = extraJSON.optString("appboy_image_url");
                    if(imageURL.length() > 0) {
                        remoteMessage.getData().put(getString(R.string.pushImageTagName), imageURL);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON leaves the map and flags unchanged, so the uri check below still
                // runs.
                e.printStackTrace();
            }

        }

        if(!whizAppDeepLinkFound) {

            //Check url parameter;
            if (remoteMessage.getData().containsKey("uri")) {
                String url = remoteMessage.getData().get("uri");

                if (url != null && url.startsWith("whizapp://")) {
                    remoteMessage.getData().put("whizAppDeepLink", url);
                } else {
                    whizStoryUrlFound = true;
                    remoteMessage.getData().put("whizStoryXmlUrl", url);
                }
            }
        }
        // The story flag is needed because that branch does not add whizAppDeepLink to the map.
        if(remoteMessage.getData().containsKey("whizAppDeepLink") || whizStoryUrlFound) {
            // This is whiz APP push message
            String from = remoteMessage.getFrom();
            // This check comes before the push-enabled test, so config refreshes still run when
            // the user has disabled push.
            if(from != null && from.contains("UPDATE_CONFIG")) {
                RemoteConfig.init();
                return;
            }

            if(!PushMessageHandler.isPushEnabled()) {
                Log.d(TAG, "onMessageReceived() PUSH DISABLED BY USER");
                return;
            }

            if (remoteMessage.getData().size() > 0) {
                if(remoteMessage.getData().containsKey("sd")) {
                    String soundRaw = remoteMessage.getData().get("sd");
                    // "d" or "default", in any letter case, map to "default". Other values are
                    // copied as is, so "chime" becomes sound "chime".
                    if(soundRaw != null && (soundRaw.equalsIgnoreCase("d") || soundRaw.equalsIgnoreCase("default"))) {
                        remoteMessage.getData().put("sound", "default");
                    } else {
                        remoteMessage.getData().put("sound", soundRaw);
                    }
                }

                Log.d(TAG, "onMessageReceived(DATA): " + remoteMessage.getData());

                try {
                    PushMessageHandler.sendNotification(getApplicationContext(), remoteMessage);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "onMessageReceived(NOTIFICATION) " + remoteMessage.getNotification().getBody());
            }
        } else {
            // handleBrazeRemoteMessage returns whether Braze recognised and handled the message;
            // otherwise it is only logged and dropped.
            if(BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {
                Log.d(TAG, "onMessageReceived() handled by handleBrazeRemoteMessage");
            } else {
                Log.d(TAG, "onMessageReceived() CANNOT HANDLE PUSH");
            }
        }
    }
}
