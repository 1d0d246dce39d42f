/*
 * Foreground service that keeps a toolbar notification with six shortcut buttons on screen.
 * onCreate and onStartCommand both call startForegroundNotification, which runs its body only
 * while started is false, and started is set only after startForeground succeeds, so later
 * commands retry after a failure. Each button sends an intent with its own action to the
 * MavezvTempl service, and tapping the notification body opens LacceptEnvoyer. AppUtils's running
 * flag is set on start and cleared on destroy or task removal, and starting also stops the
 * MaintenJetab service.
 */
package bible.catholique.fillion.contenaverra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;

public class AssujeFleuves extends Service {
    private final AppUtils settingsStore = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private boolean started = false;
    /**
     * Assigned in startForegroundNotification before createChannel reads it.
     */
    public String channelId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // The system restarts a sticky service with a null intent; in that case the service asks
        // not to be restarted again.
        if(intent == null) return Service.START_NOT_STICKY;
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settingsStore.setToolbarServiceRunning(getApplicationContext(), false);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Unlike onDestroy, removing the app's task also turns the toolbar setting off.
        settingsStore.setToolbarServiceRunning(getApplicationContext(), false);
        settingsStore.setToolbarEnabled(getApplicationContext(), false);
    }

    public void createChannel(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence channelName = getPackageName() + ".service";
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel serviceChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(serviceChannel);
            }
        }
    }

    private void startForegroundNotification(Context c){
        if(!started) {
            // Must be set before createChannel, which uses channelId as the channel's id.
            channelId = getPackageName() + ".toolbarService";
            createChannel();
            Intent intent = new Intent(c, LacceptEnvoyer.class);
            RemoteViews views;
            // The layout is chosen by API level: 31 and up, 21 to 30, or below 21.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) views = new RemoteViews(c.getPackageName(), R.layout.frappe_ennemis);
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) views = new RemoteViews(c.getPackageName(), R.layout.lespera_viendro);
            else views = new RemoteViews(c.getPackageName(), R.layout.royaume_hdqcp);
            // All six intents target the same service and differ only by action, which, together
            // with the distinct request codes 0 to 5, keeps their pending intents separate.
            Intent bib = new Intent(this, MavezvTempl.class);
            Intent fav = new Intent(this, MavezvTempl.class);
            Intent not = new Intent(this, MavezvTempl.class);
            Intent dai = new Intent(this, MavezvTempl.class);
            Intent ran = new Intent(this, MavezvTempl.class);
            Intent set = new Intent(this, MavezvTempl.class);
            bib.setAction("Bible");
            fav.setAction("Favorites");
            not.setAction("Notes");
            dai.setAction("Daily");
            ran.setAction("Random");
            set.setAction("Settings");
            // On API 31+ a pending intent must state its mutability, so FLAG_MUTABLE is added
            // there.
            views.setOnClickPendingIntent(R.id.xgarniLendema, PendingIntent.getService(this, 0, bib, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.xinvceArtisan, PendingIntent.getService(this, 1, fav, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.mleverePriren, PendingIntent.getService(this, 2, not, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.ycraindPlacere, PendingIntent.getService(this, 3, dai, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.odegreYkafg, PendingIntent.getService(this, 4, ran, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.henleveLencens, PendingIntent.getService(this, 5, set, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            int flagMutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            // Flags are 0 below API 31, where no mutability flag is required.
            PendingIntent pIntent = PendingIntent.getActivity(c, 0, intent, flagMutable);

            // The title and big text use the same string; setContent puts the custom views in
            // place of the standard collapsed layout.
            Notification notification = new NotificationCompat.Builder(c, channelId)
                    .setContentTitle(getResources().getString(R.string.stoutpVoulez))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pIntent)
                    .setSound(null)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContent(views)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.stoutpVoulez)))
                    .setContentIntent(pIntent).build();

            // Uses the same custom views for the expanded layout.
            notification.bigContentView = views;

            try{
                // Id 1 names the foreground notification. If this throws, the error is logged and
                // started stays false.
                startForeground(1, notification);
                started = true;
            }catch (Exception e){
                analytics.logEvent(c, "Tool service", "User country", "Error: " + e);
            }

            // Runs even when startForeground failed, so the running flag becomes true in either
            // case.
            settingsStore.setToolbarServiceRunning(getApplicationContext(), true);
            stopService(new Intent(this, MaintenJetab.class));
        }
    }
}
