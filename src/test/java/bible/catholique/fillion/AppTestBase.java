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
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.Callable;

import app.selvera.BibleDatabase;
import bible.catholique.fillion.serasbatit.AspimAbdenag;
import bible.catholique.fillion.serasbatit.JerameeFrapper;
import bible.catholique.fillion.serasbatit.JmwehDavan;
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

    @Before
    public void noAdIdService() throws Exception {
        // The Facebook SDK asks for this service on every home start; Robolectric never answers,
        // which would hold a shared AsyncTask thread (the database copy's) for good.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        dropActivities();
    }

    @After
    public void uninstall() throws Exception {
        idle();
        dropActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        endProcess();
        DB.delete();
    }

    /** AppCompat keeps every activity never destroyed, and remakes them all on a night-mode change. */
    protected static void dropActivities() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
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
        for (int i = 0; i < 1500 && !done.call(); i++) {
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

    /** From home, the first book's first chapter (Genesis 1) in the reader, its verses loaded. */
    protected static AspimAbdenag openReader(LacceptEnvoyer home) throws Exception {
        GridView books = home.findViewById(R.id.pseratiAssujet);
        books.performItemClick(books.getChildAt(0), 0, books.getItemIdAtPosition(0));
        JmwehDavan grid = next(home, JmwehDavan.class);
        final GridView chapters = grid.findViewById(R.id.irappoMangi);
        idleUntil(() -> chapters.getChildCount() > 0);
        chapters.performItemClick(chapters.getChildAt(0), 0, chapters.getItemIdAtPosition(0));
        AspimAbdenag reader = next(grid, AspimAbdenag.class);
        final ListView list = reader.findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() > 0);
        return reader;
    }

    /** The book's chapter count, and the count a tap on the verse hands the reader. */
    protected static int[] chapterCounts(JerameeFrapper screen) {
        screen.findViewById(R.id.rsermenFortes).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        BibleDatabase db = BibleDatabase.getInstance(screen);
        db.openDatabase();
        int count = db.getChapterCount(open.getIntExtra("Book", 0));
        db.releaseDatabase();
        return new int[]{count, open.getIntExtra("ChapQuant", 0)};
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
