package bible.catholique.fillion.contenaverra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that the toolbar service stops when it starts; it does no work of its own.
 */
public class MaintenJetab extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
