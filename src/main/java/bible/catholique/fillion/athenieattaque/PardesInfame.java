/*
 * Firebase messaging service that turns incoming data messages into NotificationHelper calls and
 * registers the device token with the app's server. onMessageReceived reads five data keys, using
 * empty strings for absent ones, and passes them to NotificationHelper.handleMessage.
 * registerToken asks Firebase for the current token, saves it with the app version code in
 * preferences, and then sends it through PushRegistrar, whose callback logs the outcome.
 */
package bible.catholique.fillion.athenieattaque;

import android.content.Context;
import android.content.SharedPreferences;

import bible.catholique.fillion.contenaverra.Analytics;
import bible.catholique.fillion.contenaverra.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

public class PardesInfame extends FirebaseMessagingService {
    private static PardesInfame instance = null;
    private final AppUtils settingsStore = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    /**
     * The instance is built with new, not started by the system, so no Service lifecycle method
     * has run on it; registerToken uses only the context it is given.
     */
    public static PardesInfame getInstance(){
        if(instance == null) instance = new PardesInfame();
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String title = "";
        String description = "";
        String link = "";
        String extra = "";
        String bigImg = "";
        // Each key is copied only when present. A message without "Title" therefore reaches
        // handleMessage with "" and ends up in its default branch.
        if(message.getData().get("Title") != null) title = message.getData().get("Title");
        if(message.getData().get("Description")!= null) description = message.getData().get("Description");
        if(message.getData().get("Link")!= null) link = message.getData().get("Link");
        if(message.getData().get("Extra")!= null) extra = message.getData().get("Extra");
        if(message.getData().get("BigImg")!= null) bigImg = message.getData().get("BigImg");

        NotificationHelper.INSTANCE.handleMessage(this, title, description, link, extra, bigImg);
    }

    @Override
    public void onNewToken(String s) {
        // A refreshed token is neither stored nor sent here; only registerToken does that.
        super.onNewToken(s);
    }

    public void registerToken(final Context context) {
        final SharedPreferences prefs = settingsStore.getPreferences(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    // Throws NullPointerException if a failed task carries no exception.
                    Objects.requireNonNull(e);
                    analytics.logEvent(context, "Register FCM", "Fail", e.toString());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                // The token and version code are saved before the server call, so they stay stored
                // even if registration fails.
                int appVersion = settingsStore.getVersionCode(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", token);
                editor.putInt("appVersion", appVersion);
                editor.apply();

                // The callback logs "Ok" for any result, including the null that PushRegistrar
                // delivers when the request fails.
                PushRegistrar.INSTANCE.register(token, new RegistrationCallback() {
                    @Override
                    public void onResult(String result) {
                        analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                    }
                });
            }
        });
    }
}
