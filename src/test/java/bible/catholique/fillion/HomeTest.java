/*
 * Drives the home screen under Robolectric from a fresh install (via the base class's startHome)
 * and checks results through the intents it starts, the shared preferences and the dialogs it
 * shows. Tests that call startHome twice model a second app start in one test: a new home is built
 * while preferences written by the first (lastBook, lastTab, modType, numRun, ExtraData) stay, so
 * the second home reads what the first left. Menu items are fired by calling onOptionsItemSelected
 * with a bare RoboMenuItem, and each started intent is popped from the shadow's queue, one per
 * getNextStartedActivity call.
 */
package bible.catholique.fillion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.contenaverra.AppUtils;
import bible.catholique.fillion.contenaverra.DangereDixneuf;
import bible.catholique.fillion.serasbatit.HommesMiserab;
import bible.catholique.fillion.serasbatit.JerameeFrapper;
import bible.catholique.fillion.serasbatit.JmwehDavan;
import bible.catholique.fillion.serasbatit.RuisseProphet;
import bible.catholique.fillion.serasbatit.SuperbeAttenti;

/**
 * Home: the book grid and its tabs, the book tap, the options menu, the exit dialog, the counted
 * start and the toolbar shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /** The exit buttons end the session; a new process starts with it running. */
    @After
    public void resetSession() {
        // AppUtils.INSTANCE is a process-wide object, and Robolectric keeps static state between
        // tests, so the running flag is put back to true after every test. Without this, a test
        // that pressed an exit button would leave the session ended for the next test.
        AppUtils.INSTANCE.setRunning(null, true);
    }

    /**
     * Looked up on each call rather than kept, because a second start or a recreated home has its
     * own view tree.
     */
    private static GridView grid(LacceptEnvoyer home) {
        return home.findViewById(R.id.pseratiAssujet);
    }

    private static void waitForBooks(LacceptEnvoyer home, int count) throws Exception {
        // Both conditions must hold together. The wait needs the tab's exact book count, and the
        // grid must also be enabled again, since callers tap or swipe the grid right after this
        // returns.
        idleUntil(() -> grid(home).getAdapter().getCount() == count && grid(home).isEnabled());
    }

    private static SharedPreferences prefs(Context context) {
        // The same store the app reads, so values the tests put here (str, vid, ExtraData) are the
        // ones home sees.
        return AppUtils.INSTANCE.getPreferences(context);
    }

    /** What the menu item started, after clicking it. */
    private static Intent menu(LacceptEnvoyer home, int id) {
        // Menu visibility plays no part here because no menu is built;
        // storeAndVideoShowOnlyWhenTheFeatureIsOn builds one separately for that.
        home.onOptionsItemSelected(new RoboMenuItem(id));
        // Pops the next queued intent; if the item started nothing this is null, and target() then
        // throws.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void swipe(View view, float fromX, float toX) {
        // All three events share the down time t, so the listener reads them as one gesture; only
        // the event times move on, 30 ms apart.
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // The move is at the midpoint: for 600 to 100 it is at 350, and the whole swipe covers 500
        // px to the left at a fixed y of 300.
        listener.onTouch(view, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void tabsSwitchTheBooksAndTheTabAndBookAreRestored() throws Exception {
        LacceptEnvoyer home = startHome();
        waitForBooks(home, 73);
        home.findViewById(R.id.rdhzkwDivines).performClick();
        waitForBooks(home, 46);
        home.findViewById(R.id.gheseboCapab).performClick();
        waitForBooks(home, 73);
        home.findViewById(R.id.tvengeanDachab).performClick();
        waitForBooks(home, 27);
        // The fourth New Testament book, book 50.
        idle();
        // The item id comes from the adapter at the same position, as a real tap would pass it.
        grid(home).performItemClick(grid(home).getChildAt(3), 3, grid(home).getAdapter().getItemId(3));

        // A second home, built from the launcher again, must open on the last tab (27 books) and
        // reselect position 3.
        LacceptEnvoyer again = startHome();
        waitForBooks(again, 27);
        assertEquals(50, prefs(again).getInt("lastBook", 0));
        // Polled rather than asserted at once, because the selection only holds once the restored
        // grid has loaded.
        idleUntil(() -> grid(again).getSelectedItemPosition() == 3);
    }

    @Test
    public void swipesOnTheGridCycleTheTabs() throws Exception {
        LacceptEnvoyer home = startHome();
        View grid = grid(home);
        swipe(grid, 600, 100);
        waitForBooks(home, 46);
        swipe(grid, 600, 100);
        waitForBooks(home, 27);
        swipe(grid, 600, 100);
        waitForBooks(home, 73);
        swipe(grid, 100, 600);
        waitForBooks(home, 27);
        assertEquals("tvengeanDachab", prefs(home).getString("lastTab", ""));
    }

    @Test
    public void aBookTapOpensItsChapters() throws Exception {
        LacceptEnvoyer home = startHome();
        GridView grid = grid(home);
        idle();
        // Position 1 of the first tab is book number 2. The chapters intent carries both that
        // number and the display name.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals(JmwehDavan.class.getName(), target(chapters));
        assertEquals(2, chapters.getIntExtra("Book", 0));
        assertEquals("Exodus", chapters.getStringExtra("BookName"));
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        LacceptEnvoyer home = startHome();
        assertEquals(SuperbeAttenti.class.getName(), target(menu(home, R.id.menu_fav)));
        assertEquals(HommesMiserab.class.getName(), target(menu(home, R.id.menu_notes)));
        assertEquals(HighlightsActivity.class.getName(), target(menu(home, R.id.menu_high)));
        Intent daily = menu(home, R.id.menu_daily);
        assertEquals(JerameeFrapper.class.getName(), target(daily));
        assertEquals("daily", daily.getStringExtra("from"));
        assertNotNull(daily.getStringExtra("v_text"));
        // Daily and random open the same screen. Only daily sends extras (its source and the verse
        // text), and random sends none, so getExtras is null.
        Intent random = menu(home, R.id.menu_random);
        assertEquals(JerameeFrapper.class.getName(), target(random));
        assertNull(random.getExtras());
        assertEquals(DangereDixneuf.class.getName(), target(menu(home, R.id.menu_settings)));
        assertEquals(RuisseProphet.class.getName(), target(menu(home, R.id.menu_ads)));
        // The rating link is a market URI built from the package name.
        assertEquals("market://details?id=bible.catholique.fillion", menu(home, R.id.menu_rateus).getDataString());
        assertEquals(home.getString(R.string.icalomMange), menu(home, R.id.menu_more).getDataString());
        // The started intent wraps the mail intent under EXTRA_INTENT; the wrapped one holds the
        // type and the recipient address.
        Intent mail = menu(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(home.getString(R.string.tncmeuDesorma), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = menu(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the store id of this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=bible.catholique.fillion"));
    }

    @Test
    public void storeAndVideoShowOnlyWhenTheFeatureIsOn() throws Exception {
        LacceptEnvoyer home = startHome();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());

        prefs(home).edit().putString("str", "https://localhost/store").putString("vid", "https://localhost/video").commit();
        // A new menu is built after the preference change, so the check sees a new inflation and
        // not the items from the first one.
        menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());
        assertEquals("https://localhost/store", menu(home, R.id.menu_store).getDataString());
        assertEquals("https://localhost/video", menu(home, R.id.menu_video).getDataString());
    }

    @Test
    public void nightModeRecreatesInTheOtherModeAndKeepsIt() throws Exception {
        LacceptEnvoyer home = startHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        idle();
        assertTrue(home.isDestroyed());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, prefs(home).getInt("modType", 0));

        LacceptEnvoyer again = startHome();
        // Masking with UI_MODE_NIGHT_MASK keeps only the night bits of the configuration. The
        // second start must come up in night mode, and its menu item must carry the label for
        // switching back.
        int uiMode = again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        assertEquals(Configuration.UI_MODE_NIGHT_YES, uiMode);
        RoboMenu menu = new RoboMenu(again);
        again.onCreateOptionsMenu(menu);
        assertEquals(again.getString(R.string.kconsoConna), menu.findItem(R.id.menu_night).getTitle().toString());
    }

    @Test
    public void backShowsTheExitDialog() throws Exception {
        LacceptEnvoyer home = startHome();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ujetudEtendr).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());

        LacceptEnvoyer again = startHome();
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(again.getString(R.string.icalomMange), shadowOf(again).getNextStartedActivity().getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void countedStartsCountRunsAndScheduleTheDailyAlarmOnce() throws Exception {
        LacceptEnvoyer home = startHome();
        assertEquals(1, prefs(home).getInt("numRun", 0));
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
        // The first start shows no dialog; the toolbar offer comes only on the second.
        assertNull(ShadowDialog.getLatestDialog());

        LacceptEnvoyer again = startHome();
        assertEquals(2, prefs(again).getInt("numRun", 0));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The second run offers the toolbar.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolbarShortcutsOpenTheirScreenOnResumeOnce() throws Exception {
        String[][] shortcuts = {{"Daily", JerameeFrapper.class.getName()}, {"Random", JerameeFrapper.class.getName()},
                {"Favorites", SuperbeAttenti.class.getName()}, {"Notes", HommesMiserab.class.getName()},
                {"Settings", DangereDixneuf.class.getName()}};
        for (String[] shortcut : shortcuts) {
            // Written through the application context before startHome, because home reads it
            // while it starts.
            prefs(RuntimeEnvironment.getApplication()).edit().putString("ExtraData", shortcut[0]).commit();
            LacceptEnvoyer home = startHome();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(shortcut[1], target(opened));
            // Of the two shortcuts that open the verse screen, only Daily marks its intent with
            // from set to daily.
            assertEquals(shortcut[0].equals("Daily"), "daily".equals(opened.getStringExtra("from")));
            assertEquals("", prefs(home).getString("ExtraData", null));
            // Back from the opened screen: nothing opens again.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }
}
