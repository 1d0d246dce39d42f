package reading;

import android.content.Context;
import android.content.SharedPreferences;

import bible.catholique.fillion.contenaverra.AppUtils;

/**
 * Records which book was last visited and when. The record is kept pending until flush()
 * writes it to the preferences.
 */
public class ReadingTracker {

    public static final ReadingTracker instance = new ReadingTracker();

    private SharedPreferences.Editor pending;

    private ReadingTracker() {
    }

    public void recordVisit(Context ctx, int bookId) {
        pending = AppUtils.INSTANCE.getPreferences(ctx).edit();
        pending.putInt("lastBook", bookId);
        pending.putLong("lastVisit", System.currentTimeMillis());
    }

    public void flush() {
        if (pending != null) {
            pending.apply();
            pending = null;
        }
    }
}
