/*
 * Base class for the Robolectric tests. Before each test it puts static mocks of Braze and
 * FirebaseMessaging in place, then starts the content providers in order, then runs the main
 * looper so their queued work finishes. Subclasses check their results through the protected mocks
 * and provider fields.
 */
package com.calvabex;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braze.Braze;
import com.braze.BrazeUser;
import com.calvabex.blueconic.BlueConicSDKProvider;
import com.calvabex.brazepush.BrazePushSDKProvider;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does: Robolectric makes MFApp from the manifest, and the manifest's
 * providers are created here in initOrder. Braze and FCM, whose servers are not here, are mocks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * JUnit creates a new test instance per test, so these mocks are fresh each time.
     */
    protected final Braze braze = mock(Braze.class);
    protected final BrazeUser brazeUser = mock(BrazeUser.class);
    protected final FirebaseMessaging fcm = mock(FirebaseMessaging.class);
    /**
     * Static mocks last until closed. An unclosed one would make the next mockStatic of the same
     * class fail, hence closeMocks.
     */
    private MockedStatic<Braze> brazeStatic;
    private MockedStatic<FirebaseMessaging> fcmStatic;
    protected BlueConicSDKProvider blueConicProvider;
    protected BrazePushSDKProvider brazeProvider;

    @Before
    public void startApp() {
        brazeStatic = mockStatic(Braze.class);
        // This must be in place before the providers below start, since their onCreate reaches
        // Braze and FCM through these static getters.
        brazeStatic.when(() -> Braze.getInstance(any())).thenReturn(braze);
        when(braze.getCurrentUser()).thenReturn(brazeUser);
        fcmStatic = mockStatic(FirebaseMessaging.class);
        fcmStatic.when(FirebaseMessaging::getInstance).thenReturn(fcm);
        // A completed Task, but its listeners are still posted to the main looper, so idle must
        // run before their effects show.
        when(fcm.getToken()).thenReturn(Tasks.forResult("fcm-token"));

        // FirebaseInitProvider goes first because it initializes the default FirebaseApp. The
        // authorities must match those in the manifest.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ibsys.app.pns_jax.firebaseinitprovider");
        blueConicProvider = Robolectric.setupContentProvider(BlueConicSDKProvider.class, "com.ibsys.app.pns_jax.blueconicsdkprovider");
        brazeProvider = Robolectric.setupContentProvider(BrazePushSDKProvider.class, "com.ibsys.app.pns_jax.brazepushsdkprovider");
        idle();
    }

    @After
    public void closeMocks() {
        brazeStatic.close();
        fcmStatic.close();
    }

    /** Runs what the main thread has queued: listeners and broadcasts. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
