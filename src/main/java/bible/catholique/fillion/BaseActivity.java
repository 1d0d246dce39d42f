package bible.catholique.fillion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.selvera.BibleDatabase;
import bible.catholique.fillion.contenaverra.Analytics;
import bible.catholique.fillion.contenaverra.AppUtils;

/**
 * Base of the app's screens: the application context, helpers, preferences (file
 * BiblePreferences) and database, each under the names the screens use.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context appContext, context;
    protected final AppUtils appUtils = AppUtils.INSTANCE, utils = appUtils;
    protected final Analytics analytics = Analytics.INSTANCE, tracker = analytics;
    protected SharedPreferences prefs, preferences;
    protected BibleDatabase db, database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = context = this;
        prefs = preferences = appUtils.getPreferences(appContext);
        db = database = BibleDatabase.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
    }
}
