package bible.catholique.fillion.contenaverra;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Usage measuring: events and screens go to the log under the tag "Analytics".
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    /**
     * One event as category, action and label, for example "Home menu", "Click", "Notes".
     */
    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, context.getPackageName() + ": " + category + " / " + action + " / " + label);
    }

    /**
     * One visit of the named screen.
     */
    public void logScreen(Activity activity, String screen) {
        Log.i(TAG, activity.getPackageName() + ": screen " + screen);
    }
}
