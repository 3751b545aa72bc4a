/*
 * Drives MyFirebaseMessagingService and the in-app broadcasts, then checks the Braze and FCM
 * mocks, the stored preferences and the notifications Robolectric records. Messages are built from
 * key and value pairs. Depending on their content they become the app's own notifications, trigger
 * a config fetch, or go to Braze. Broadcasts run through the main looper, and the config fetch
 * runs on its own thread.
 */
package com.calvabex.brazepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braze.enums.NotificationSubscriptionType;
import com.braze.push.BrazeFirebaseMessagingService;
import com.calvabex.AppTest;
import com.calvabex.analytics.Blueconic;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.utils.MFApp;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

public class PushTest extends AppTest {
    private final Context app = MFApp.getContext();
    /**
     * create runs the service's onCreate, as Android would before delivering messages.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private static RemoteMessage message(String... keysAndValues) {
        // Pairs are read two at a time, so message("t", "Storm") gives t=Storm. An odd number of
        // arguments throws ArrayIndexOutOfBoundsException.
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void broadcast(String action) {
        // The action is the package name plus the suffix, limited to this package like
        // FCMTopicManager's broadcasts. The channel extra is "news" for every broadcast.
        app.sendBroadcast(new Intent(app.getPackageName() + action).setPackage(app.getPackageName()).putExtra("push_channel_id", "news"));
        idle();
    }

    @Test
    public void pushSettingOffUnsubscribes() {
        FCMTopicManager.enablePush(false);
        // The setting broadcast reaches its receiver only after idle, and that receiver sets the
        // Braze subscription to UNSUBSCRIBED.
        idle();
        verify(fcm).unsubscribeFromTopic("breaking_news");
        verify(fcm).unsubscribeFromTopic("weather_alerts");
        verify(brazeUser).setPushNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);
    }

    @Test
    public void logoutAliasAndPushOpenedReachBraze() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Read before the broadcasts so the alias check can compare against it.
        String blueConicID = Blueconic.getProfileID(activity, false);
        broadcast(".WHIZ_LOGGED_OUT");
        verify(brazeUser).setCustomUserAttribute("app_logged_in", false);
        broadcast(".ADD_ALIAS_BC_ID");
        // times(2): the broadcast adds one call to one already made before the test body ran.
        verify(brazeUser, times(2)).addAlias(blueConicID, "blueconic_id");
        broadcast(".LOG_PUSH_OPENED");
        verify(braze).logPushNotificationOpened("news");
    }

    @Test
    public void newTokenIsStoredAndSubscribesToConfig() {
        service.onNewToken("new-token");
        verify(fcm).subscribeToTopic("UPDATE_CONFIG");
        assertEquals("new-token", app.getSharedPreferences("UserPrefs", 0).getString("pushToken", null));
    }

    @Test
    public void whizMessagesAreNotified() {
        // The test expects the service to take the deep link from the JSON in extra, and, when
        // extra does not parse, the story URL from uri.
        service.onMessageReceived(message("t", "Storm", "a", "Take cover", "extra", "{\"whizAppDeepLink\":\"whizapp://story/1\"}"));
        service.onMessageReceived(message("t", "Game", "a", "Final score", "extra", "{not json", "uri", "https://news.example.com/2.xml"));
        List<Notification> shown = notifications();
        // Sorting by title makes the order independent of notification IDs: "Game" comes before
        // "Storm", giving indexes 0 and 1.
        shown.sort(Comparator.comparing(n -> n.extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(2, shown.size());

        Notification deepLink = shown.get(1);
        assertEquals("Storm", deepLink.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Take cover", deepLink.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(deepLink.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("whizapp://story/1", tap.getDataString());
        assertEquals(app.getPackageName(), tap.getPackage());

        Intent storyTap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("https://news.example.com/2.xml", storyTap.getStringExtra("whizStoryXmlUrl"));

        // 0 differs from the pushEnabled value, so isPushEnabled turns false and the next message
        // must be dropped.
        app.getSharedPreferences("UserPrefs", 0).edit().putInt("whizPushEnabled", 0).commit();
        service.onMessageReceived(message("t", "Dropped", "uri", "whizapp://story/3"));
        assertEquals(2, notifications().size());
    }

    @Test
    public void configMessageFetchesTheConfigAgain() throws Exception {
        // The fetch can reach this server only if the remote_config_url resource names localhost
        // on port 18089 with the path /config.json. A port already in use makes create throw.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
        server.createContext("/config.json", exchange -> {
            byte[] body = "{\"version\":7}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // RemoteMessage takes "from" as the sender, returned by getFrom, not as a data entry.
            service.onMessageReceived(message("from", "/topics/UPDATE_CONFIG", "uri", "whizapp://config"));
            String config = null;
            // The fetch runs on its own thread, not the main looper, so idle cannot wait for it.
            // The loop polls for up to 100 × 50 ms, which is 5 s.
            for (int i = 0; i < 100 && config == null; i++) {
                Thread.sleep(50);
                config = app.getSharedPreferences("RemoteConfig", 0).getString("config", null);
            }
            // The stored text is the parsed object written back compactly.
            assertEquals("{\"version\":7}", config);
            assertTrue(notifications().isEmpty());
        } finally {
            // Stopping in finally frees the fixed port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void otherMessagesGoToBraze() {
        // The static mock is closed when the try block ends, before the final check.
        try (MockedStatic<BrazeFirebaseMessagingService> brazeService = mockStatic(BrazeFirebaseMessagingService.class)) {
            // The test expects a message carrying "_ab" to be handed to Braze instead of being
            // shown by the app.
            RemoteMessage message = message("_ab", "true", "t", "From Braze");
            service.onMessageReceived(message);
            brazeService.verify(() -> BrazeFirebaseMessagingService.handleBrazeRemoteMessage(any(), eq(message)));
        }
        assertTrue(notifications().isEmpty());
    }
}
