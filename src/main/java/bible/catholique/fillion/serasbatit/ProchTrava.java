/*
 * Checks a shared readiness flag on the main thread every 100 ms, then starts the next screen and
 * finishes the launcher. onCreate and onDestroy share one handler and one runnable. onCreate
 * queues the first check, and each check that finds the flag unset queues the next one. onDestroy
 * removes any pending check, so a launcher that has already closed does not start a screen.
 */
package bible.catholique.fillion.serasbatit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import bible.catholique.fillion.AppState;
import bible.catholique.fillion.IntroActivity;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.contenaverra.AppUtils;

/**
 * The launcher. Waits until the database is ready, then opens the permission guide, or home once
 * the user chose never to see the permissions again.
 */
public class ProchTrava extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable waitForDatabase = new Runnable() {
        @Override
        public void run() {
            if (!AppState.databaseReady) {
                handler.postDelayed(this, 100);
                return;
            }
            // The flag defaults to false, so a first run opens the guide, and home is told Ref =
            // Splash.
            boolean never = AppUtils.INSTANCE.getPreferences(ProchTrava.this).getBoolean("neverPermissions", false);
            Intent intent = never ? new Intent(ProchTrava.this, LacceptEnvoyer.class).putExtra("Ref", "Splash")
                    : new Intent(ProchTrava.this, IntroActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.post(waitForDatabase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(waitForDatabase);
    }
}
