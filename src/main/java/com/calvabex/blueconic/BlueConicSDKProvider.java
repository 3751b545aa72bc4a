/*
 * Acts as a startup hook. When the system creates the provider, onCreate checks that the
 * bc_server_url string resource is non-empty and, if so, creates the shared WhizBlueConic manager.
 * Every data method returns null or zero and reads or writes nothing.
 */
package com.calvabex.blueconic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class BlueConicSDKProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Log.d(getClass().getSimpleName(), "onCreate()");
        Context context = this.getContext();
        if (context != null) {
            if (TextUtils.isEmpty(context.getString(R.string.bc_server_url))) {
                new Exception("BlueConic server url Not found").printStackTrace();
                // Returning false reports a failed start to the system, and the manager singleton
                // is not created on this path.
                return false;
            }

            // The return value is discarded because the call is made only to create the shared
            // instance before any screen uses it.
            WhizBlueConic.getInstance();

            Log.d(getClass().getSimpleName(), "BlueConic SDK initialized successfully...");
            return true;
        } else {
            // A null context means the provider is not attached yet, so it reports failure.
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
