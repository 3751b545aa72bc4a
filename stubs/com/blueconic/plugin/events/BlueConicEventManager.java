// Stand-in for BlueConic's SDK (see com.blueconic.BlueConicClient): logs the events that the SDK
// would hand to BlueConic's server.
package com.blueconic.plugin.events;

import android.util.Log;

public class BlueConicEventManager {
    public void publish(AdvancedEvent event) {
        Log.i("BlueConic", "publish " + event.eventName + " " + event.context);
    }
}
