/*
 * A BlueConic plugin that shows an alert dialog. init stores the client and interaction context,
 * and onLoad uses both to read the "title" and "content" parameters and show the dialog on the
 * host activity, so init must come first. A dialog appears only when the content is non-empty and
 * the activity's root view is shown at load time.
 */
package com.calvabex.blueconic;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.blueconic.BlueConicClient;

import java.util.List;

public class BlueconicAlertPlugin implements BlueConicClient.Plugin {
    private BlueConicClient myBlueConicClient;
    private BlueConicClient.InteractionContext myContext;
    @Override
    public void init(BlueConicClient client, BlueConicClient.InteractionContext context) {
        myBlueConicClient = client;
        myContext = context;
    }

    @Override
    public void onLoad() {
        String title = getParameterValue("title");
        String content = getParameterValue("content");
        // A null or empty content skips the dialog entirely, but a missing title is still passed
        // to setTitle as null.
        if (content != null && !"".equals(content)) {
            Activity activity = myBlueConicClient.getActivity();
            // show alert popup:
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(content).setTitle(title);
            View decorView = activity.getWindow().getDecorView().getRootView();
            // If the window is not shown yet, nothing is displayed, and this method does not
            // retry.
            if (decorView.isShown()) {
                // Building and showing are deferred to the UI thread, because onLoad may be called
                // from another thread.
                activity.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                builder.create().show();
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Parameters are multi-valued, and this returns the first value only. For example, {"title":
     * ["Hi", "Hello"]} gives "Hi", while an absent name or an empty list gives null.
     */
    private String getParameterValue(String name) {
        List<String> values = myContext.getParameters().get(name);
        if (values != null && !values.isEmpty()) {
            return values.get(0);
        }
        return null;
    }
}
