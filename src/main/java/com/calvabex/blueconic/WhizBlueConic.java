/*
 * Singleton BlueconicManager that forwards page views, custom events and profile reads and writes
 * to the BlueConic SDK. Page views and profile calls fetch a client from BlueConicClientFactory
 * for the activity passed in on each call. Custom events go through the one event manager taken in
 * the constructor. Methods that need an activity return early, or return "", when it is null.
 * onLoginSuccess chains getProperty and setProperty to update login profile values, then
 * broadcasts a package-scoped login intent that MFlibBroadcastReceiver turns into a Braze user
 * switch.
 */
package com.calvabex.blueconic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.blueconic.BlueConicClient;
import com.blueconic.BlueConicClientFactory;
import com.blueconic.plugin.events.AdvancedEvent;
import com.blueconic.plugin.events.BlueConicEventFactory;
import com.blueconic.plugin.events.BlueConicEventManager;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhizBlueConic extends BlueconicManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Obtained once in the constructor and used only by LogCustomEvent, which needs no activity.
     */
    private BlueConicEventManager blueConicEventManager;

    private WhizBlueConic()
    {
        // Private constructor, to enforce singleton

        Log.d(TAG, "WhizBlueConic() constructor");
        this.blueConicEventManager = BlueConicEventFactory.getInstance();
    }

    /**
     * Returns null for a null activity, or when the factory throws after printing its stack trace.
     */
    private BlueConicClient getClient(Activity activity)
    {
        if(activity != null) {
            try {
                return BlueConicClientFactory.getInstance(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init()");
    }

    /**
     * Creates the instance on first call and stores it in the static blueconicManager field
     * inherited from BlueconicManager. Later calls return that same object.
     */
    public static BlueconicManager getInstance() {
        if(blueconicManager == null) {
            Log.d("WhizBlueConic", "WhizBlueConic.getInstance()");

            blueconicManager = new WhizBlueConic();
        }

        return blueconicManager;
    }

    @Override
    public void LogPageView(Activity activity, String screen) {
        Log.d(TAG, "LogPageView() " + screen);

        if(activity == null) {
            Log.w(TAG, "LogPageView: Activity is null...");
            return;
        }

        // The event carries one entry. For example, screen "Home" is sent as PAGEVIEW with
        // {screenName=Home}.
        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("screenName", screen);
        getClient(activity).createEvent("PAGEVIEW", eventData);
    }

    @Override
    public void LogCustomEvent(String eventName, String value) {
        Log.d(TAG, "LogCustomEvent() " + eventName + " = " + value);

        // A null or empty value publishes nothing. A non-empty value is wrapped in a one-element
        // list because AdvancedEvent takes a list.
        if(!TextUtils.isEmpty(value)) {
            List<String> list = new ArrayList<>();
            list.add(value);

            AdvancedEvent customEventPublish = new AdvancedEvent(eventName, list);
            blueConicEventManager.publish(customEventPublish);
        }
    }

    @Override
    public void setProperty(Activity activity, String name, String value) {
        Log.d(TAG, "setProperty() " + name + " = " + value);

        if(activity == null) {
            Log.w(TAG, "LogPageView: Activity is null...");
            return;
        }

        // Empty values are skipped, so this method never writes "" to a profile property.
        if(!TextUtils.isEmpty(value)) {
            getClient(activity).setProfileValue(name, value);
        }
    }

    @Override
    public void setProperties(Activity activity, String name, ArrayList<String> value) {
        Log.d(TAG, "setProperties() " + name + " = " + value);
        if(activity == null) {
            Log.w(TAG, "LogPageView: Activity is null...");
            return;
        }

        // A null or empty list writes nothing.
        if(value != null && value.size() > 0) {
            getClient(activity).setProfileValues(name, value);
        }
    }

    @Override
    public String getProperty(Activity activity, String name) {
        if(activity == null) {
            Log.w(TAG, "LogPageView: Activity is null...");
            return "";
        }

        String value = getClient(activity).getProfileValue(name);

        Log.d(TAG, "getProperty() " + name + " = " + value);

        // A null profile value is turned into "", so callers can test the result with
        // TextUtils.isEmpty alone.
        return value != null ? value : "";
    }

    @Override
    public void addProperty(Activity activity, String name, String value) {

        Log.d(TAG, "addProperty() " + name + " = " + value);

        if(activity == null) {
            Log.w(TAG, "LogPageView: Activity is null...");
            return;
        }

        // Empty values are skipped, as in setProperty.
        if (!TextUtils.isEmpty(value)) {
            getClient(activity).addProfileValue(name, value);
        }
    }

    @Override
    public String getProfileID(Activity activity, boolean removeDash) {

        if(activity == null) {
            Log.w(TAG, "LogPageView: Activity is null...");
            return "";
        }

        String bcID  = getClient(activity).getProfileId();

        // A null ID becomes "" before replace is called. With removeDash true, for example,
        // "ab-cd-ef" becomes "abcdef".
        if(TextUtils.isEmpty(bcID)) {
            bcID = "";
        }

        if(removeDash) {
            bcID = bcID.replace("-", "");
        }

        Log.d(TAG, "getProfileID(" + removeDash + ") " + bcID);

        return bcID;
    }

    @Override
    public void onLoginSuccess(Activity foregroundActivity) {
        Log.d(TAG, "onLoginSuccess()");
        String forceNewProfileID = "";

        // Stores the login time as decimal epoch milliseconds in string form.
        setProperty(foregroundActivity, "last_login_time", "" + System.currentTimeMillis());

        // arc_subs_id must be read before it is overwritten with the current user ID below,
        // because it is the fallback source for a new forced profile ID.
        String arcSubsID = getProperty(foregroundActivity, "arc_subs_id");
        String existingProfileID = getProperty(foregroundActivity, "ForceNewProfile_ID");

        // A new ID is built only when the profile has none, from the stored user ID if set,
        // otherwise from arc_subs_id. For example, user "u42" at 1700000000000 ms gives
        // "u42_1700000000000". If neither applies, the ID stays "", and setProperty skips empty
        // values, so an existing ID is left unchanged.
        if(TextUtils.isEmpty(existingProfileID) && !TextUtils.isEmpty(UserPrefs.getUserID())) {
            forceNewProfileID = UserPrefs.getUserID() + "_" + System.currentTimeMillis();
        } else if(TextUtils.isEmpty(existingProfileID) && TextUtils.isEmpty(UserPrefs.getUserID()) && !TextUtils.isEmpty(arcSubsID)) {
            forceNewProfileID = arcSubsID + "_" + System.currentTimeMillis();
        }

        setProperty(foregroundActivity, "arc_subs_id", UserPrefs.getUserID());
        setProperty(foregroundActivity, "email", UserPrefs.getUser());
        setProperty(foregroundActivity, "ForceNewProfile_ID", forceNewProfileID);
        sendBCdataToBraze(UserPrefs.getUserID());
    }

    /**
     * The action is the package name plus ".WHIZ_LOGGED_IN". setPackage limits delivery to this
     * app's own components.
     */
    private static void sendBCdataToBraze(String ArcSubsID) {
        Intent loginIntent = new Intent(MFApp.getContext().getPackageName() + ".WHIZ_LOGGED_IN");
        loginIntent.setPackage(MFApp.getContext().getPackageName());
        loginIntent.putExtra("arc_subs_id", ArcSubsID);
        MFApp.getContext().sendBroadcast(loginIntent);
    }
}
