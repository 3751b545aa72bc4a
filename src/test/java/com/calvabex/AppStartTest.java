/*
 * Checks what the content providers do during app start. The BlueConic manager becomes reachable
 * only after its provider's onCreate. The Braze provider registers the FCM token and subscribes
 * the push topics only while push is enabled. Each provider refuses to start when its string
 * resources are missing. The start-up itself runs in AppTest before every test.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.braze.enums.NotificationSubscriptionType;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.blueconic.BlueConicSDKProvider;
import com.calvabex.brazepush.BrazePushSDKProvider;
import com.calvabex.utils.MFApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class AppStartTest extends AppTest {
    @Test
    public void blueConicIsSetUpAtStart() throws Exception {
        // AppTest has already started the provider, so the shared instance is cleared by
        // reflection to reach the not-set-up state.
        Field singleton = BlueconicManager.class.getDeclaredField("blueconicManager");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("", Blueconic.getProfileID(activity, false));

        // A second onCreate stores a manager again, so the profile ID is no longer empty.
        assertTrue(blueConicProvider.onCreate());
        assertNotEquals("", Blueconic.getProfileID(activity, false));
        assertFalse(startedWithoutStrings(new BlueConicSDKProvider()));
    }

    @Test
    public void brazePushIsSetUpAtStart() {
        // These calls came from the start-up run in AppTest, with the mocked token "fcm-token".
        verify(braze).setRegisteredPushToken("fcm-token");
        verify(fcm).subscribeToTopic("breaking_news");
        verify(fcm).subscribeToTopic("weather_alerts");
        verify(brazeUser).setPushNotificationSubscriptionType(NotificationSubscriptionType.OPTED_IN);
        // The attribute lists the topics in the order of the push_topics array.
        verify(brazeUser).setCustomAttributeArray("push_subscriptions", new String[] {"breaking_news", "weather_alerts"});

        // Push turned off by the user: the token still goes to Braze, the topics are left alone.
        MFApp.getContext().getSharedPreferences("UserPrefs", 0).edit().putInt("whizPushEnabled", 0).commit();
        // Clears the start-up calls so the checks below see only the second onCreate.
        clearInvocations(braze, fcm);
        assertTrue(brazeProvider.onCreate());
        // The token Task's listener runs on the main looper and only after idle.
        idle();
        verify(braze).setRegisteredPushToken("fcm-token");
        // The token is still sent, but with push off no topic is subscribed.
        verify(fcm, never()).subscribeToTopic(any());

        assertFalse(startedWithoutStrings(new BrazePushSDKProvider()));
    }

    /** onCreate of a provider whose string resources are all empty. */
    private static boolean startedWithoutStrings(ContentProvider provider) {
        // A Mockito mock, so every lookup returns its default: null for strings and 0 for numbers.
        Resources noStrings = mock(Resources.class);
        // Only getResources is overridden; everything else goes to the real application context.
        // The ProviderInfo is null.
        provider.attachInfo(new ContextWrapper(MFApp.getContext()) {
            @Override
            public Resources getResources() {
                return noStrings;
            }
        }, null);
        return provider.onCreate();
    }
}
