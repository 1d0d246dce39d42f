/*
 * Follows two paths that start at home. The first start's daily repeating alarm is fired through
 * the shadow AlarmManager; it posts notification 3010, whose tap opens the reader at the verse
 * AppUtils reports. The toolbar service AssujeFleuves shows a foreground notification; each of its
 * buttons starts MavezvTempl, which starts home, which opens that button's screen. Each step is
 * driven by hand: every service and activity is built from the intent the previous step queued.
 */
package bible.catholique.fillion.contenaverra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

import bible.catholique.fillion.AppTestBase;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.serasbatit.AspimAbdenag;
import bible.catholique.fillion.serasbatit.HommesMiserab;
import bible.catholique.fillion.serasbatit.JerameeFrapper;
import bible.catholique.fillion.serasbatit.SuperbeAttenti;
import bible.catholique.fillion.structudemotio.ContrefImposer;

/**
 * The daily-verse alarm that home's first start sets, its notification and the reader it opens;
 * the toolbar notification, whose buttons open their screens through home.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarAlarmTest extends AppTestBase {

    @Test
    public void theFirstStartSetsTheDailyAlarmWhoseNotificationOpensTheReaderAtTheVerse() throws Exception {
        LacceptEnvoyer home = startHome();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // peek leaves the alarm scheduled, so fireAlarm can still fire it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(ContrefImposer.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        idle();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification daily = shadowOf(notifications).getNotification(3010);
        Intent tap = shadowOf(daily.contentIntent).getSavedIntent();
        // The daily verse list holds the book at index 2, the verse at index 4 and the chapter at
        // index 5. Each must equal the tap's int extra written as a string.
        ArrayList<String> verse = AppUtils.INSTANCE.getDailyVerse(home);
        assertEquals(AspimAbdenag.class.getName(), tap.getComponent().getClassName());
        assertEquals(verse.get(2), String.valueOf(tap.getIntExtra("Book", 0)));
        assertEquals(verse.get(5), String.valueOf(tap.getIntExtra("Chap", 0)));
        assertEquals(verse.get(4), String.valueOf(tap.getIntExtra("Ver", 0)));
        assertEquals(1, tap.getIntExtra("Daily", 0));

        // Opening the reader from that tap removes notification 3010.
        Robolectric.buildActivity(AspimAbdenag.class, tap).setup();
        assertNull(shadowOf(notifications).getNotification(3010));
    }

    @Test
    public void eachToolbarButtonOpensItsScreenThroughHome() throws Exception {
        LacceptEnvoyer home = startHome();
        Application app = home.getApplication();
        // startToolbar only queues the service start; the service is built from that intent, and
        // its content view is applied to a real view so the buttons can be clicked.
        AppUtils.INSTANCE.startToolbar(home);
        Intent start = shadowOf(app).getNextStartedService();
        AssujeFleuves toolbar = Robolectric.buildService(AssujeFleuves.class, start).create().startCommand(0, 1).get();
        Notification bar = shadowOf(toolbar).getLastForegroundNotification();
        View buttons = bar.contentView.apply(app, new FrameLayout(app));

        // These are two parallel arrays. The first button opens no screen (null), buttons 3 and 4
        // both open the verse screen, and only button 3 marks it with from set to daily.
        int[] ids = {R.id.xgarniLendema, R.id.xinvceArtisan, R.id.mleverePriren, R.id.ycraindPlacere, R.id.odegreYkafg, R.id.henleveLencens};
        Class<?>[] screens = {null, SuperbeAttenti.class, HommesMiserab.class, JerameeFrapper.class, JerameeFrapper.class, DangereDixneuf.class};
        for (int i = 0; i < ids.length; i++) {
            // Cleared before each click, so the next started service is this button's intent and
            // not the toolbar's own start or an earlier press.
            shadowOf(app).clearStartedServices();
            buttons.findViewById(ids[i]).performClick();
            Intent press = shadowOf(app).getNextStartedService();
            assertEquals(MavezvTempl.class.getName(), press.getComponent().getClassName());
            Robolectric.buildService(MavezvTempl.class, press).create().startCommand(0, 1);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(LacceptEnvoyer.class.getName(), opened.getComponent().getClassName());
            // Building home from the service's intent is what makes it start the button's screen.
            Robolectric.buildActivity(LacceptEnvoyer.class, opened).setup();
            Intent screen = shadowOf(app).getNextStartedActivity();
            if (screens[i] == null) assertNull(screen);
            else assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            if (i == 3) assertEquals("daily", screen.getStringExtra("from"));
        }
    }
}
