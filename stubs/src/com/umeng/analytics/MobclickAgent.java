// Stand-in for the Umeng analytics service (com.umeng.analytics), which no registry here serves.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng analytics service, which is not served: it sends nothing and keeps the
 * events it is given in memory, each as "id" or "id:label".
 */
public class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + ":" + label);
    }

    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
