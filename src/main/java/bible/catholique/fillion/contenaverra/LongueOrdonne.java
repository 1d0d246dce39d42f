/*
 * Activity opened from a notification that applies the saved night-mode setting, logs the event
 * and then launches DangereDixneuf.
 */
package bible.catholique.fillion.contenaverra;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import bible.catholique.fillion.BaseActivity;

public class LongueOrdonne extends BaseActivity {
    int modType;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // preferences comes from BaseActivity; when nothing is stored, night mode is off.
        modType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);
        Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, DangereDixneuf.class);
        // With NO_HISTORY, DangereDixneuf leaves no back-stack entry once the user moves away from
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onBackPressed(){
        finish();
    }
}
