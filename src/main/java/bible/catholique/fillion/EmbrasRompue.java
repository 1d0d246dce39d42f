package bible.catholique.fillion;

import android.app.Application;
import android.content.Context;

import app.selvera.BibleDatabase;

/**
 * The application. It starts the database on create and keeps the state the screens share.
 */
public class EmbrasRompue extends Application {
    private static EmbrasRompue instance;
    public static String savedOption, storedSetting, bibleVersion, textStyle;
    public static boolean facebookAdsEnabled = true, facebookEnabled = true, admobEnabled = true;
    public static boolean activityVisible = false;
    public static int backPressCount, lastOrientation, openCount, currentPage, currentChapter, pageCounter, screenCounter;
    // Title of the permission slide to apply again, 0 when nothing is pending.
    private int pendingPermission = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BibleDatabase.getInstance(this).initializeDatabase();
    }

    public static EmbrasRompue getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public int getPendingPermission() {
        return pendingPermission;
    }

    public void setPendingPermission(int title) {
        pendingPermission = title;
    }
}
