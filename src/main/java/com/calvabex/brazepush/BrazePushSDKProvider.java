/*
 * Acts as a startup hook for Braze push. onCreate checks the com_braze_api_key string resource and
 * then requests the Firebase messaging token asynchronously. When the token arrives, it is
 * registered with Braze, and push topics are enabled through FCMTopicManager if the stored push
 * setting matches the pushEnabled integer resource. Every data method returns null or zero.
 */
package com.calvabex.brazepush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.braze.Braze;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.utils.UserPrefs;

public class BrazePushSDKProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = this.getContext();

        if (context != null) {
            if(TextUtils.isEmpty(context.getString(R.string.com_braze_api_key))) {
                new Exception("Braze SDK Key Not found").printStackTrace();
                // A missing API key stops setup before any token request is made.
                return false;
            }

            // The try covers only starting the token request; the success listener runs later,
            // outside this block.
            try {
                // Get token
                FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(token -> {
                            // Send token to Braze
                            Braze.getInstance(context).setRegisteredPushToken(token);
                            Log.i("BrazeSDK", "Braze.setRegisteredPushToken() successfully executed.");

                            // Compares the stored preference with the integer resource, so topics
                            // are re-enabled at each start only when the user's setting equals
                            // that value.
                            if(UserPrefs.getWhizPushEnabled() == context.getResources().getInteger(R.integer.pushEnabled)) {
                                FCMTopicManager.enablePush(true);
                            }

                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns true as soon as the request is started, without waiting for the token.
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
