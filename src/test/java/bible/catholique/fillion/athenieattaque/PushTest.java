/*
 * Hands Firebase-shaped data bundles straight to a PardesInfame service that Robolectric builds,
 * and reads the effects from the shadow NotificationManager, the application's started-activity
 * queue and the AlarmManager. A plain message is posted under id 846220 and replaced by the next
 * one. The titles URI, WEB, ALA and FOR instead open a link, reschedule the verse alarm or post
 * the daily verse under id 3010. The registration test runs a local HTTPS server with a keystore
 * it generates, and swaps the process-wide default TLS socket factory to trust it for the call
 * only.
 */
package bible.catholique.fillion.athenieattaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import bible.catholique.fillion.AppState;
import bible.catholique.fillion.AppTestBase;
import bible.catholique.fillion.serasbatit.ProchTrava;
import bible.catholique.fillion.structudemotio.ContrefImposer;
import server.PushServer;

/**
 * Push messages through PardesInfame: the command titles act, any other title is shown; and the
 * token's registration reaching the server (its stand-in, stubs/server/PushServer).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {
    /**
     * This must match the -storepass given to keytool below, because the same keystore is both
     * created with it and loaded with it.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    private Application app;
    private PardesInfame service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(PardesInfame.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A message with the given keys and values, as Firebase hands it to the service. */
    private void receive(String... data) {
        Bundle bundle = new Bundle();
        // Arguments are read in pairs, key then value; an odd number of arguments throws at data[i
        // + 1].
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
        // Runs the work the service posted to the main looper, so its effects are there when the
        // caller asserts.
        idle();
    }

    @Test
    public void aMessageIsShownAndItsTapOpensTheAppOrItsLink() {
        // The HTML in the description is shown as plain text: "<b>Read</b> today" becomes "Read
        // today", and tapping the notification opens the launcher.
        receive("Title", "News", "Description", "<b>Read</b> today");
        Notification shown = shadowOf(notifications).getNotification(846220);
        assertEquals("News", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Read today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ProchTrava.class.getName(), tap.getComponent().getClassName());

        // A message with a link opens it through an intent no one can change.
        receive("Title", "News", "Description", "Today", "Link", "https://localhost/page");
        // The second message uses the same id 846220, so it replaces the first notification, and
        // its tap carries the link instead of the launcher.
        PendingIntent link = shadowOf(notifications).getNotification(846220).contentIntent;
        assertEquals("https://localhost/page", shadowOf(link).getSavedIntent().getDataString());
        assertTrue(shadowOf(link).isImmutable());
    }

    @Test
    public void aMessageWithAnImageShowsItOnceLoaded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 2 PNG, served over plain HTTP on a free port (port 0 lets the system pick one).
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/big.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            receive("Title", "News", "Description", "Today", "BigImg", "http://localhost:" + images.getAddress().getPort() + "/big.png");
            // Polled because the notification appears only after the image has been fetched.
            idleUntil(() -> shadowOf(notifications).getNotification(846220) != null);
        } finally {
            // Stopped in finally with no delay, so the port is freed even when the wait times out.
            images.stop(0);
        }
        Notification shown = shadowOf(notifications).getNotification(846220);
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void commandsOpenLinksSetTheAlarmAndPostTheDailyVerse() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        receive("Title", "URI", "Description", "", "Link", "https://localhost/uri");
        // URI and WEB both start an activity on the link, from the application context.
        assertEquals("https://localhost/uri", shadowOf(app).getNextStartedActivity().getDataString());
        receive("Title", "WEB", "Description", "", "Link", "https://localhost/web");
        assertEquals("https://localhost/web", shadowOf(app).getNextStartedActivity().getDataString());

        // Set in the default preferences before ALA. With weekly frequency the repeat interval
        // must be 7 × 86,400,000 = 604,800,000 ms, and the alarm must target ContrefImposer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "9:30").putString("verFreq", "week").commit();
        receive("Title", "ALA", "Description", "");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        assertEquals(ContrefImposer.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The daily verse comes from the database, so the test waits for the ready flag before
        // sending FOR.
        idleUntil(() -> AppState.databaseReady);
        receive("Title", "FOR", "Description", "");
        // FOR posts the daily verse under 3010 and nothing under the message id.
        assertNotNull(shadowOf(notifications).getNotification(3010));
        // Commands post no message of their own.
        assertNull(shadowOf(notifications).getNotification(846220));
    }

    @Test
    public void aTokenReachesTheServer() throws Exception {
        // Firebase hands out no token here (no google-services values), so the token goes to
        // PushRegistrar as registerToken would pass it on.
        File keys = new File(new File(System.getProperty("user.dir")).getParentFile(), "push-server.p12");
        // The keystore is created once next to the working directory and reused. It uses keytool
        // from the running JDK, with the name localhost in both CN and SAN so hostname checks pass
        // for localhost.
        if (!keys.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "push",
                    "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
        }
        PushServer server = new PushServer(keys, PASSWORD);
        server.start();
        // The client trusts the server's certificate. The default TLS context (Conscrypt's under
        // Robolectric) is made once per JVM, so a trustStore property set now would come too late.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD);
        }
        // A trust store holding only the server's certificate, taken from the same PKCS12 file the
        // server uses.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("push", store.getCertificate("push"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // The default factory is process-wide, so the old one is saved and put back in finally;
        // otherwise later HTTPS calls in this JVM would trust only this certificate.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // A one-slot array, so the callback lambda can store the answer in it.
        final String[] answer = {null};
        try {
            PushRegistrar.INSTANCE.register("token-1", result -> answer[0] = result);
            idleUntil(() -> answer[0] != null);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            server.stop();
        }
        assertEquals("{\"success\":1}", answer[0]);
        // The first recorded registration body must be JSON with the token under gcm_regid and
        // this app's package.
        JSONObject sent = new JSONObject(server.getRegistrations().get(0));
        assertEquals("token-1", sent.getString("gcm_regid"));
        assertEquals(app.getPackageName(), sent.getString("package"));
    }
}
