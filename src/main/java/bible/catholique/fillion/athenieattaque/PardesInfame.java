package bible.catholique.fillion.athenieattaque;

import android.content.Context;
import android.content.SharedPreferences;

import bible.catholique.fillion.contenaverra.Analytics;
import bible.catholique.fillion.contenaverra.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import d5.d_2;
import d5.i_2;

import java.util.Objects;

/**
 * Receives push messages and forwards them to NotificationHelper. It also stores the current push
 * token and sends it to the server.
 */
public class PardesInfame extends FirebaseMessagingService {
    private static PardesInfame instance = null;
    private final AppUtils settingsStore = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    public static PardesInfame getInstance(){
        if(instance == null) instance = new PardesInfame();
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Every field starts as an empty string, so a missing key never reaches the helper as
        // null.
        String title = "";
        String description = "";
        String link = "";
        String extra = "";
        String bigImg = "";
        if(message.t().get("Title") != null) title = message.t().get("Title");
        if(message.t().get("Description")!= null) description = message.t().get("Description");
        if(message.t().get("Link")!= null) link = message.t().get("Link");
        if(message.t().get("Extra")!= null) extra = message.t().get("Extra");
        if(message.t().get("BigImg")!= null) bigImg = message.t().get("BigImg");

        NotificationHelper.INSTANCE.handleMessage(this, title, description, link, extra, bigImg);
    }

    @Override
    public void s(String s) {
        super.s(s);
    }

    /**
     * The token and app version are saved in preferences before the server call, so the stored
     * token is kept even if registration fails.
     */
    public void registerToken(final Context context) {
        final SharedPreferences prefs = settingsStore.getPreferences(context);
        FirebaseMessaging.l().o().b(new d_2<String>() {
            @Override
            public void a(i_2<String> task) {
                // On failure the error goes to analytics and nothing is stored or sent.
                if (!task.o()) {
                    Exception e = task.j();
                    Objects.requireNonNull(e);
                    analytics.trackEvent(context, "Register FCM", "Fail", e.toString());
                    return;
                }
                // Get new FCM registration token
                String token = task.k();
                int appVersion = settingsStore.getAppVersion(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", token);
                editor.putInt("appVersion", appVersion);
                editor.apply();

                PushRegistrar.INSTANCE.register(token, new RegistrationCallback() {
                    @Override
                    public void onResult(String result) {
                        // The server reply is ignored. Any finished request is logged as success,
                        // even when result is null.
                        analytics.trackEvent(context, "Register FCM", "Ok", "Fine");
                    }
                });
            }
        });
    }
}
