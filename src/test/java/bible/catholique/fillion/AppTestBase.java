package bible.catholique.fillion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.selvera.BibleDatabase;
import bible.catholique.fillion.serasbatit.ProchTrava;

/**
 * Each test is a fresh install: no database file, and the process-wide state of the last test
 * dropped (Robolectric keeps static fields between tests).
 */
public abstract class AppTestBase {
    // The app opens its database by this path, relative to the working directory.
    protected static final File DB = new File("data/data/bible.catholique.fillion/databases/bible.db");

    @BeforeClass
    public static void noDatabase() {
        DB.delete();
    }

    @After
    public void uninstall() throws Exception {
        idle();
        endProcess();
        DB.delete();
    }

    /** What the end of the app's process drops: the open database and the ready flag. */
    protected static void endProcess() throws Exception {
        BibleDatabase.getInstance(null).close();
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppState.databaseReady = false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue("timed out", done.call());
    }

    /** The activity the given one started last, built and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from the launcher, through the permission guide, to home's loaded grid. */
    protected static LacceptEnvoyer startHome() throws Exception {
        idleUntil(() -> AppState.databaseReady);
        ProchTrava launcher = Robolectric.buildActivity(ProchTrava.class).setup().get();
        idle();
        IntroActivity intro = next(launcher, IntroActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(1)).performClick();
        LacceptEnvoyer home = next(intro, LacceptEnvoyer.class);
        final GridView grid = home.findViewById(R.id.pseratiAssujet);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        return home;
    }
}
