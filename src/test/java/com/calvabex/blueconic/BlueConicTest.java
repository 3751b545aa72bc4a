/*
 * Exercises the BlueConic manager against BlueConicClient, which keeps the profile in memory and
 * logs events under the tag "BlueConic". The tests read those logs to see what was sent. They
 * cover page views, custom events, profile properties and the profile ID, the login hook with its
 * Braze calls, and the alert plug-in's dialog.
 */
package com.calvabex.blueconic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blueconic.BlueConicClient;
import com.blueconic.BlueConicClientFactory;
import com.calvabex.AppTest;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.utils.MFApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BlueConicTest extends AppTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Used through the abstract type, so only BlueconicManager's methods are exercised.
     */
    private final BlueconicManager blueConic = WhizBlueConic.getInstance();

    /** What reached BlueConic, as its SDK logs it. */
    private static List<String> events() {
        // Each entry is one event or publish call, formatted as BlueConicClient and
        // BlueConicEventManager log them.
        return ShadowLog.getLogsForTag("BlueConic").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void pageViewReachesTheClient() {
        blueConic.LogPageView(activity, "home");
        // A null activity must send nothing; only the "home" event is expected.
        blueConic.LogPageView(null, "lost");
        // The properties map prints through Map.toString, so the screen travels under the key
        // screenName.
        assertEquals(Collections.singletonList("event PAGEVIEW {screenName=home}"), events());
    }

    @Test
    public void customEventIsPublishedWithItsValue() {
        blueConic.LogCustomEvent("video_play", "intro");
        // An empty value must publish nothing.
        blueConic.LogCustomEvent("video_play", "");
        assertEquals(Collections.singletonList("publish video_play [intro]"), events());
    }

    @Test
    public void profileValuesAreStoredAndRead() {
        blueConic.setProperty(activity, "section", "sports");
        // An empty value must not overwrite the stored "sports".
        blueConic.setProperty(activity, "section", "");
        assertEquals("sports", blueConic.getProperty(activity, "section"));
        // setProperties stores the whole list, and addProperty appends "icemen" after it.
        blueConic.setProperties(activity, "teams", new ArrayList<>(Arrays.asList("jaguars", "armada")));
        blueConic.addProperty(activity, "teams", "icemen");
        // getProperty returns only the first stored value.
        assertEquals("jaguars", blueConic.getProperty(activity, "teams"));
        // An unset property reads as "", although getProfileValue gives null.
        assertEquals("", blueConic.getProperty(activity, "never_set"));
        assertEquals("", blueConic.getProperty(null, "section"));

        String id = blueConic.getProfileID(activity, false);
        // The raw profile ID is a UUID, so it has dashes, and removeDash strips all of them.
        assertTrue(id.contains("-"));
        assertEquals(id.replace("-", ""), blueConic.getProfileID(activity, true));
        assertEquals("", blueConic.getProfileID(null, true));
    }

    @Test
    public void loginSetsTheProfileAndChangesTheBrazeUser() {
        // commit writes synchronously, so onLoginSuccess reads these values through UserPrefs at
        // once.
        MFApp.getContext().getSharedPreferences("UserPrefs", 0).edit()
                .putString("userID", "u42").putString("user", "reader@example.com").commit();
        blueConic.onLoginSuccess(activity);

        assertFalse(blueConic.getProperty(activity, "last_login_time").isEmpty());
        assertEquals("u42", blueConic.getProperty(activity, "arc_subs_id"));
        assertEquals("reader@example.com", blueConic.getProperty(activity, "email"));
        // Only the prefix is fixed: the user ID followed by an underscore; the rest is not
        // checked.
        assertTrue(blueConic.getProperty(activity, "ForceNewProfile_ID").startsWith("u42_"));

        // The Braze calls are queued on the main looper and appear only after idle.
        idle();
        verify(braze).changeUser("u42");
        verify(brazeUser).setEmail("reader@example.com");
        // The alias is the same BlueConic profile ID with its dashes kept.
        verify(brazeUser).addAlias(blueConic.getProfileID(activity, false), "blueconic_id");
        verify(brazeUser).setCustomUserAttribute("app_logged_in", true);
    }

    @Test
    public void alertPluginShowsTheInteraction() {
        BlueconicAlertPlugin plugin = new BlueconicAlertPlugin();
        BlueConicClient client = BlueConicClientFactory.getInstance(activity);
        // Parameter values are lists; the expected dialog shows the first value of title and of
        // content.
        plugin.init(client, () -> Map.of("title", List.of("Breaking"), "content", List.of("Storm on the way")));
        plugin.onLoad();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is an appcompat AlertDialog, so its title lives in androidx.appcompat's
        // alertTitle view.
        assertEquals("Storm on the way", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Breaking", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // After the reset, getLatestDialog gives null unless a new dialog is shown.
        ShadowDialog.reset();
        // Empty content must show no dialog at all.
        plugin.init(client, () -> Map.of("title", List.of("Breaking"), "content", List.of("")));
        plugin.onLoad();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
