/*
 * Routes an incoming push message by its title and, for ordinary messages, builds and posts a
 * system notification. handleMessage first loads the default shared preferences and the
 * NotificationManager into fields that showNotification later reads, so it must run before the
 * other two methods. The titles "URI", "WEB", "ALA" and "FOR" act as commands: open a link,
 * reschedule the verse alarm, or force a notification through AppUtils. Any other title goes
 * through loadImageThenShow, which fetches the optional big image with Volley and then calls
 * showNotification with the bitmap, or with null when there is no URL or the fetch fails. All
 * notifications share one fixed id, so each new one replaces the last.
 */
package bible.catholique.fillion.athenieattaque;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.Analytics;
import bible.catholique.fillion.contenaverra.AppUtils;
import bible.catholique.fillion.serasbatit.ProchTrava;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public enum  NotificationHelper{
    INSTANCE;
    private final AppUtils settingsStore = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Static and reassigned on each handleMessage call whose title and description are non-null;
     * showNotification uses whatever value was set last.
     */
    private static NotificationManager notificationManager;
    /**
     * Set at the start of every handleMessage call; showNotification reads it, so it depends on
     * handleMessage having run first.
     */
    private SharedPreferences prefs;

    /**
     * Tapping the notification opens link when it is non-empty, or ProchTrava otherwise, with
     * title added as an extra. The HTML description fills both the collapsed text and the
     * BigTextStyle; a builder holds one style, so a non-null bitmap replaces that with
     * BigPictureStyle.
     */
    private void showNotification(Context context, String link, String title, String description, String extra, Bitmap bitmap) {
        int icon = R.drawable.ic_launcher;
        // From API 21 a different drawable is used, for both the small and the large icon.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) icon = R.drawable.alors_signale;
        Intent intent;
        if(link != null && !link.equals("")){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }else{
            intent = new Intent().setClass(context, ProchTrava.class);
        }
        intent.putExtra("extranptificationmsg", title);
        // The intent may be an implicit view intent, so the pending intent is immutable: nothing
        // that receives it can change where it goes. FLAG_IMMUTABLE exists from API 23.
        int flagImmutable = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Request code 0 with FLAG_UPDATE_CURRENT: if a matching pending intent already exists,
        // its extras are replaced by this title rather than a second one being created.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | flagImmutable);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
        Spanned spannedText = Html.fromHtml(description);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pIntent)
                .setSmallIcon(icon)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true).setSound(defaultSoundUri).setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(spannedText))
                .setContentText(spannedText);

        if(bitmap != null) builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On API 26+ a notification without a channel is not shown. Creating a channel that
            // already exists with the same values does nothing, so this can run for every message.
            String CHANNEL_ID = context.getResources().getString(R.string.sesclaveFlammes);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            if(notificationManager != null) notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(CHANNEL_ID);
        }
        // Without a stored "verTime", getString returns the "9:99" default and the notification is
        // posted. A non-empty extra posts it either way. Example: verTime "8:00" with extra ""
        // shows nothing; verTime "8:00" with extra "x" shows it.
        String verTime = prefs.getString("verTime", "9:99");
        if((extra != null && !extra.equals("")) || verTime.equals("9:99")){
            // The fixed id 846220 makes each new notification replace the previous one.
            notificationManager.notify(846220, builder.build());
        }
    }

    /**
     * An empty imageUrl skips the network. Otherwise showNotification runs in a Volley callback,
     * with the decoded bitmap on success and null on any error, so the message is shown in both
     * cases. imageUrl must be non-null because equals is called on it.
     */
    private void loadImageThenShow(final Context context, final String link, final String title, final String description, final String extra, String imageUrl) {
        if(!imageUrl.equals("")){
            // maxWidth and maxHeight of 0 keep the decoded size. RGB_565 uses 2 bytes per pixel
            // and has no alpha.
            Request<Bitmap> req = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    showNotification(context, link, title, description, extra, response);
                }
            }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNotification(context, link, title, description, extra, null);
                    }
                });
            // The tag lets pending requests be cancelled as a group by this singleton.
            req.setTag(this);
            // A new request queue is created for each image fetch.
            Volley.newRequestQueue(context).add(req);
        }else{
            showNotification(context, link, title, description, extra, null);
        }
    }

    public void handleMessage(Context context, String title, String description, String link, String extra, String bigImg) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing happens when title or description is null. PardesInfame passes "" for absent
        // keys, so this check passes for its messages.
        if(title != null && description != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            switch (title) {
                case "URI":
                    // The link is opened only when AppUtils.canHandleLink allows it; otherwise the
                    // message is dropped without logging.
                    if(settingsStore.canHandleLink(context)){
                        analytics.logEvent(context, "Notification", "Received", title + " : " + link);
                        settingsStore.openUrl(context, link);
                    }
                    break;
                case "ALA":{
                    // Reschedules the verse alarm from the stored time and frequency, falling back
                    // to AppUtils's default time and to "day".
                    String time = prefs.getString("verTime", settingsStore.getDefaultVerseTime());
                    String freq = prefs.getString("verFreq", "day");
                    settingsStore.scheduleAlarm(1, time, context, freq, "structudemotio.ContrefImposer", 1, "verTime");
                    break;
                }
                case "WEB":
                    if(settingsStore.canHandleLink(context)) {
                        analytics.logEvent(context, "Notification", "Received", title + " : " + link);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case "FOR":{
                    // Uses the application context, not the one that was passed in.
                    settingsStore.handleForceNotification(EmbrasRompue.getAppContext());
                    break;
                }
                // Any other title, including "", is an ordinary message and becomes a notification
                // with that title.
                default:
                    analytics.logEvent(context, "Notification", "Received", title);
                    loadImageThenShow(context, link, title, description, extra, bigImg);
                    break;
            }
        }
    }
}
