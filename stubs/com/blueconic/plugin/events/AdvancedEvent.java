// Stand-in for BlueConic's SDK (see com.blueconic.BlueConicClient): a named event with values.
package com.blueconic.plugin.events;

import java.util.List;

public class AdvancedEvent {
    final String eventName;
    final List<String> context;

    public AdvancedEvent(String eventName, List<String> context) {
        this.eventName = eventName;
        this.context = context;
    }
}
