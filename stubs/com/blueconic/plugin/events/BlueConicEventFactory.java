// Stand-in for BlueConic's SDK (see com.blueconic.BlueConicClient).
package com.blueconic.plugin.events;

public class BlueConicEventFactory {
    private static final BlueConicEventManager manager = new BlueConicEventManager();

    public static BlueConicEventManager getInstance() {
        return manager;
    }
}
