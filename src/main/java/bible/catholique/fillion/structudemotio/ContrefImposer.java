/*
 * On each alarm broadcast, reads the daily verse list and posts notification 3010 on a channel
 * named after the package. Tapping the notification opens the reader. The list is read by
 * position: 0 ChapQuant, 1 the text, 2 book id, 3 book name, 4 verse, 5 chapter, as the extras
 * built from it show.
 */
package bible.catholique.fillion.structudemotio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.AppUtils;
import bible.catholique.fillion.serasbatit.AspimAbdenag;

/**
 * The daily-verse alarm: posts notification 3010 with the day's verse, which opens the reader at
 * that verse with Daily = 1.
 */
public class ContrefImposer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent alarm) {
        ArrayList<String> daily = AppUtils.INSTANCE.getDailyVerse(context);
        // Fewer than six entries would make the reads by position throw, so nothing is posted.
        if (daily.size() < 6) return;
        // For example, entries 3 = John, 5 = 3 and 4 = 16 give the title "John 3:16".
        String title = daily.get(3) + " " + daily.get(5) + ":" + daily.get(4);
        Intent intent = new Intent(context, AspimAbdenag.class);
        intent.putExtra("ChapQuant", Integer.parseInt(daily.get(0)));
        intent.putExtra("Book", Integer.parseInt(daily.get(2)));
        intent.putExtra("BookName", daily.get(3));
        intent.putExtra("Ver", Integer.parseInt(daily.get(4)));
        intent.putExtra("Chap", Integer.parseInt(daily.get(5)));
        intent.putExtra("Daily", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 3010 with FLAG_UPDATE_CURRENT keeps one pending intent whose extras each
        // alarm replaces. FLAG_IMMUTABLE is added only from API 23.
        PendingIntent pIntent = PendingIntent.getActivity(context, 3010, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getPackageName() + ".daily";
        // Channels exist only from API 26. Creating a channel that already exists leaves it
        // unchanged, so doing it on every alarm is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.stoutpVoulez), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(daily.get(1))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(daily.get(1)))
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        // Reusing id 3010 replaces any earlier daily notification still shown.
        manager.notify(3010, builder.build());
    }
}
