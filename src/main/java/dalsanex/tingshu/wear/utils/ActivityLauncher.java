package dalsanex.tingshu.wear.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an activity with the given extras; from a context that is no activity, in a new task.
 */
public class ActivityLauncher {

    public static void startActivity(Context context, Bundle extras, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // Null extras leave the intent without extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> activity) {
        startActivity(context, null, activity);
    }
}
