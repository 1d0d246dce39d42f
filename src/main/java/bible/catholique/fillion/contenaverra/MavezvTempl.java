package bible.catholique.fillion.contenaverra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bible.catholique.fillion.LacceptEnvoyer;

/**
 * Runs the toolbar buttons. The action (Bible, Favorites, Notes, Daily, Random, Settings) is
 * stored as ExtraData and home is opened; home opens the matching screen on resume.
 */
public class MavezvTempl extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Bible only opens home.
            AppUtils.INSTANCE.getPreferences(this).edit().putString("ExtraData", action.equals("Bible") ? "" : action).commit();
            Intent home = new Intent(this, LacceptEnvoyer.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
