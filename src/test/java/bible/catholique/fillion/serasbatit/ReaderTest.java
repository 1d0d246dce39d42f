/*
 * Exercises the chapter grid JmwehDavan and the reader AspimAbdenag under Robolectric, starting
 * from the home screen LacceptEnvoyer. Taps record intents instead of launching activities, and
 * the tests follow those intents by hand. Static helpers chain the steps: openBook taps a book
 * cell and builds the grid it starts, tapChapter returns the intent a chapter cell records, and
 * reader builds that intent and waits through shown until rows exist. Assertions read rows through
 * the adapter's ViewHolder tags, the stored preferences and the extras Book, Chap, ChapQuant and
 * BookName. The @After hook clears singleton and static state so it cannot leak between tests.
 */
package bible.catholique.fillion.serasbatit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adapter.ChapterAdapter;
import app.selvera.BibleDatabase;
import app.selvera.LinkMethods;
import bible.catholique.fillion.AppTestBase;
import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.contenaverra.AppUtils;
import bible.catholique.fillion.contenaverra.DangereDixneuf;
import dialogs.AppManager;
import dialogs.ChapterOpener;

/**
 * From home, a book opens its chapter grid (JmwehDavan) and a chapter the reader (AspimAbdenag):
 * the grid, the verses with their extras, moving between chapters and books, the chapter chooser,
 * the show/hide choices, search, text size and night mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends AppTestBase {

    @After
    public void closeDialogs() {
        // ChapterOpener and AppManager are INSTANCE singletons that outlive a test's activities,
        // so their dialogs are released here rather than left to the next test.
        ChapterOpener.INSTANCE.release();
        AppManager.INSTANCE.release();
        // A static field keeps its value across tests in the same process, so it is set back to 0
        // by hand.
        EmbrasRompue.lastOrientation = 0;
    }

    /** Home, then a tap on the book at that grid position: its chapter grid, loaded. */
    static ActivityController<JmwehDavan> openBook(int position) throws Exception {
        // Every call builds a fresh home screen, so each opened grid starts from the same state.
        LacceptEnvoyer home = startHome();
        GridView books = home.findViewById(R.id.pseratiAssujet);
        // The position is 0-based and the child at that index is passed as the clicked view, so
        // the cell must be laid out. For example, openBook(1) opens Exodus, whose intent carries
        // Book 2.
        books.performItemClick(books.getChildAt(position), position, books.getItemIdAtPosition(position));
        // Robolectric only records the started intent; it is built into a new controller and taken
        // through setup, which creates, starts and resumes the grid.
        ActivityController<JmwehDavan> grid = Robolectric.buildActivity(JmwehDavan.class, shadowOf(home).getNextStartedActivity()).setup();
        final GridView chapters = grid.get().findViewById(R.id.irappoMangi);
        // Chapters arrive asynchronously; waiting until the grid has child views lets callers tap
        // cells as soon as this returns.
        idleUntil(() -> chapters.getChildCount() > 0);
        return grid;
    }

    /** A tap on the chapter's cell: what it starts. */
    static Intent tapChapter(JmwehDavan grid, int chapter) {
        GridView chapters = grid.findViewById(R.id.irappoMangi);
        // The chapter is 1-based and the cell is chapter - 1, so chapter 2 is the grid's second
        // cell.
        chapters.performItemClick(chapters.getChildAt(chapter - 1), chapter - 1, chapters.getItemIdAtPosition(chapter - 1));
        // getNextStartedActivity removes the intent from the recorded queue, so a second call
        // without a new tap returns null.
        return shadowOf(grid).getNextStartedActivity();
    }

    /** The reader the intent opens, its verses shown. */
    static AspimAbdenag reader(Intent intent) throws Exception {
        AspimAbdenag reader = Robolectric.buildActivity(AspimAbdenag.class, intent).setup().get();
        // Returns only once rows are on screen, so callers can read ViewHolders directly.
        shown(reader);
        return reader;
    }

    static AspimAbdenag openChapter(int book, int chapter) throws Exception {
        // The book is a 0-based grid position and the chapter is 1-based, so openChapter(0, 1) is
        // Genesis 1 in the test data.
        return reader(tapChapter(openBook(book).get(), chapter));
    }

    /** Waits until the reader's list shows its rows again (after a reload). */
    static ListView shown(AspimAbdenag reader) throws Exception {
        final ListView verses = reader.findViewById(android.R.id.list);
        // Both counts are required: the adapter can hold rows before the list has created child
        // views, and row() reads child views.
        idleUntil(() -> verses.getAdapter().getCount() > 0 && verses.getChildCount() > 0);
        return verses;
    }

    /** The views of the verse row at that list position. */
    static ChapterAdapter.ViewHolder row(AspimAbdenag reader, int position) {
        ListView verses = reader.findViewById(android.R.id.list);
        // Child views exist only for visible rows, so the list position is offset by the first
        // visible one. With position 4 and first visible 2, this reads child 2.
        return (ChapterAdapter.ViewHolder) verses.getChildAt(position - verses.getFirstVisiblePosition()).getTag();
    }

    /** The screen's action bar menu. */
    static Menu menu(Activity activity) {
        // The action bar menu lives on the Toolbar inside the decor view, so the real inflated
        // menu is found there instead of building a RoboMenu.
        return find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    static <T> T find(View view, Class<T> type) {
        // The search is depth-first and returns the first match in pre-order, or null when no view
        // of that type exists under the given view.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts on screen (messages included). */
    static List<String> texts(View view, List<String> into) {
        // Every TextView subclass counts, buttons and edit fields included, and texts are
        // collected in pre-order into the list that was passed in.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    static int background(View view) {
        // Casts to ColorDrawable, so a row whose background is another kind of drawable makes the
        // test throw instead of fail an assert.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.sdetouPensee)).getText().toString();
    }

    static SharedPreferences prefs(Context context) {
        return AppUtils.INSTANCE.getPreferences(context);
    }

    /** A horizontal fling across the view. */
    static void swipe(View view, float fromX, float toX) {
        // All three events use y = 50 and are 40 ms apart; only x changes, so the reader sees a
        // purely horizontal gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        // The move goes through the midpoint, so from 300 to 20 it is at 160. The tests use that
        // leftward direction for the next chapter and 20 to 300 for the previous one.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /** The reader opened next from this one: at that book and chapter. */
    static AspimAbdenag moved(AspimAbdenag from, int book, int chapter, String bookName) throws Exception {
        // Consumes the intent the move started; book and chapter are checked before the next
        // reader is built, so a wrong step fails here rather than on the title.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chapter, intent.getIntExtra("Chap", 0));
        AspimAbdenag reader = reader(intent);
        // The reader's title is the book name, a space and the chapter, for example "Genesis 3".
        assertEquals(bookName + " " + chapter, title(reader));
        return reader;
    }

    @Test
    public void chapterGridListsTheChaptersAndATapOpensTheReader() throws Exception {
        JmwehDavan grid = openBook(1).get();
        GridView chapters = grid.findViewById(R.id.irappoMangi);
        assertEquals("Exodus", title(grid));
        // Exodus has two chapters in the test data, which is also why the intent below carries
        // ChapQuant 2.
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("2", ((TextView) chapters.getChildAt(1).findViewById(R.id.wmeprisaDehors)).getText().toString());

        Intent intent = tapChapter(grid, 2);
        assertEquals(AspimAbdenag.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("Book", 0));
        assertEquals(2, intent.getIntExtra("Chap", 0));
        assertEquals(2, intent.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", intent.getStringExtra("BookName"));
        assertEquals("Exodus 2", title(reader(intent)));
    }

    @Test
    public void chapterGridMarksTheLastReadChapter() throws Exception {
        ActivityController<JmwehDavan> grid = openBook(0);
        AspimAbdenag reader = reader(tapChapter(grid.get(), 1));
        // Stopping the grid stands in for the reader being on top of it; the reader's next button
        // then moves on to chapter 2.
        grid.pause().stop();
        reader.findViewById(R.id.next).performClick();
        // Back from the reader: the grid starts itself again and marks chapter 2.
        grid.restart();
        JmwehDavan again = Robolectric.buildActivity(JmwehDavan.class, shadowOf(grid.get()).getNextStartedActivity()).setup().get();
        final GridView chapters = again.findViewById(R.id.irappoMangi);
        // Genesis has three chapters in the test data, so waiting for exactly 3 cells means the
        // whole grid is laid out before it is checked.
        idleUntil(() -> chapters.getChildCount() == 3);
        // Position 1 is chapter 2, the last chapter the reader moved to; the marked cell's number
        // turns white and the others do not.
        assertEquals(1, chapters.getCheckedItemPosition());
        int white = again.getResources().getColor(android.R.color.white);
        assertEquals(white, ((TextView) chapters.getChildAt(1).findViewById(R.id.wmeprisaDehors)).getCurrentTextColor());
        assertNotEquals(white, ((TextView) chapters.getChildAt(0).findViewById(R.id.wmeprisaDehors)).getCurrentTextColor());
    }

    @Test
    public void chapterGridTitleTapRecordsTheVisit() throws Exception {
        ActivityController<JmwehDavan> grid = openBook(2);
        // The key must be absent before the tap, so the check after the tap proves this tap wrote
        // it.
        assertFalse(prefs(grid.get()).contains("lastVisit"));
        grid.get().findViewById(R.id.sdetouPensee).performClick();
        grid.pause().stop();
        // The asserts come after pause and stop, so the visit is recorded by the time the grid
        // stops. Grid position 2 is stored as lastBook 3.
        assertTrue(prefs(grid.get()).getLong("lastVisit", 0) > 0);
        assertEquals(3, prefs(grid.get()).getInt("lastBook", 0));
    }

    @Test
    public void chapterGridStartedWithoutABookOpensEmpty() throws Exception {
        // The intent has no extras at all; the test passes as long as setup does not throw.
        Robolectric.buildActivity(JmwehDavan.class).setup();
    }

    @Test
    public void chapterGridMenuOpensTheOtherScreens() throws Exception {
        JmwehDavan grid = openBook(0).get();
        Menu menu = menu(grid);
        assertTrue(menu.findItem(R.id.menu_home).isVisible());
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        // Two parallel arrays: each menu item at index i must start the screen at the same index
        // in screens.
        int[] items = {R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_random, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {LacceptEnvoyer.class, SuperbeAttenti.class, HommesMiserab.class, HighlightsActivity.class, JerameeFrapper.class, DangereDixneuf.class, RuisseProphet.class};
        for (int i = 0; i < items.length; i++) {
            // Each pass consumes one recorded intent, so every item is checked against its own
            // start and not a leftover one.
            grid.onOptionsItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void readerShowsTheVersesWithNumbersSubheadingsCommentsAndNotes() throws Exception {
        JmwehDavan grid = openBook(0).get();
        BibleDatabase db = BibleDatabase.getInstance(grid);
        // The note is saved before the reader opens, so the adapter reads it on its first load; it
        // is expected on the second row.
        db.openDatabase();
        db.saveNote(10, 1, 2, "My own note");
        db.releaseDatabase();
        AspimAbdenag reader = reader(tapChapter(grid, 1));

        // The first row carries the heading and the comment, and the second carries only the saved
        // note; GONE checks prove the extras are per verse.
        ChapterAdapter.ViewHolder first = row(reader, 0), second = row(reader, 1);
        assertEquals("1", first.verseNumber.getText().toString());
        assertTrue(first.verseText.getText().toString().startsWith("Sample verse 1 of chapter 1 in Genesis"));
        assertEquals(View.VISIBLE, first.subheading.getVisibility());
        assertEquals("The first sample heading", first.subheading.getText().toString());
        assertEquals(View.VISIBLE, first.comment.getVisibility());
        assertEquals("Comment. A sample remark on the first verse.", first.comment.getText().toString());
        // The comment view must use the app's LinkMethods movement method, not a default one.
        assertTrue(first.comment.getMovementMethod() instanceof LinkMethods);
        assertEquals(View.GONE, first.note.getVisibility());
        assertEquals(View.GONE, second.subheading.getVisibility());
        assertEquals(View.GONE, second.comment.getVisibility());
        assertEquals(View.VISIBLE, second.note.getVisibility());
        assertEquals("My own note", second.note.getText().toString());
    }

    @Test
    public void readerScrollsToAndMarksTheAskedVerse() throws Exception {
        LacceptEnvoyer home = startHome();
        AppUtils.INSTANCE.openChapter(home, "Genesis", 1, 1, 5, 3, 0);
        AspimAbdenag reader = next(home, AspimAbdenag.class);
        ListView verses = shown(reader);
        // The asked verse is list position 4, so the list must have scrolled so that its first
        // visible position is past row 0.
        assertTrue(verses.getFirstVisiblePosition() > 0);
        assertEquals(4, verses.getSelectedItemPosition());
        // The asked verse's row gets the tnehemiLibatio background, while the first row keeps the
        // ordinary nderaciDhnrv one.
        assertEquals(reader.getResources().getColor(R.color.tnehemiLibatio), background(verses.getChildAt(4 - verses.getFirstVisiblePosition())));
        assertEquals(reader.getResources().getColor(R.color.nderaciDhnrv), background(verses.getChildAt(0)));
    }

    @Test
    public void previousAndNextGoAcrossBookEnds() throws Exception {
        AspimAbdenag reader = openChapter(0, 1);
        reader.findViewById(R.id.prev).performClick();
        // Previous at the first chapter of the first book starts nothing.
        assertNull(shadowOf(reader).getNextStartedActivity());
        reader.findViewById(R.id.next).performClick();
        reader = moved(reader, 1, 2, "Genesis");
        swipe(reader.findViewById(android.R.id.list), 300, 20);
        reader = moved(reader, 1, 3, "Genesis");
        reader.findViewById(R.id.next).performClick();
        // Next from Genesis 3, the last chapter, crosses into Exodus 1 instead of stopping.
        reader = moved(reader, 2, 1, "Exodus");
        // The last chapter per book is stored as a String under "last" plus the book name.
        assertEquals("1", prefs(reader).getString("lastExodus", null));
        swipe(reader.findViewById(android.R.id.list), 20, 300);
        // A rightward swipe from Exodus 1 goes back to the last chapter of Genesis and records it
        // as lastGenesis "3".
        reader = moved(reader, 1, 3, "Genesis");
        assertEquals("3", prefs(reader).getString("lastGenesis", null));

        // A hand-built intent for the last chapter of the last book, so that both next and a
        // leftward swipe have nowhere to go.
        Intent last = new Intent(reader, AspimAbdenag.class).putExtra("Book", 73).putExtra("Chap", 3).putExtra("ChapQuant", 3).putExtra("BookName", "Revelation");
        reader = reader(last);
        reader.findViewById(R.id.next).performClick();
        swipe(reader.findViewById(android.R.id.list), 300, 20);
        // The two attempts started nothing, so the recorded queue is empty.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void aSwipeOverAMarkedVerseTurnsThePageAndKeepsTheMark() throws Exception {
        JmwehDavan grid = openBook(0).get();
        BibleDatabase db = BibleDatabase.getInstance(grid);
        db.openDatabase();
        // Genesis 2:1 has no comment, whose links would keep the list from taking a tap on the row.
        db.toggleMark(db.getVerse(10, 2, 1).getString(0), 2);
        db.releaseDatabase();
        // Touch mode is turned on before the reader is built, so the list treats the gesture as
        // touch input.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AspimAbdenag reader = reader(tapChapter(grid, 2));
        swipe(reader.findViewById(android.R.id.list), 300, 20);
        moved(reader, 1, 3, "Genesis");
        // One second of main-looper time lets any delayed work from the gesture run before the
        // database is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        db.openDatabase();
        // Column 6 of the verse still holds 2, so the swipe turned the page without changing the
        // mark.
        assertEquals(2, db.getVerse(10, 2, 1).getInt(6));
        db.releaseDatabase();
    }

    @Test
    public void titleAndMenuOpenTheChapterChooser() throws Exception {
        AspimAbdenag reader = openChapter(0, 1);
        reader.findViewById(R.id.sdetouPensee).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = chooser.getListView();
        // The chooser lists one entry per chapter, and Genesis has three.
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(items.getChildAt(2), 2, 2);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("Book", 0));
        // Item index 2 is chapter 3; the choice also stores lastGenesis before the new reader
        // starts.
        assertEquals(3, intent.getIntExtra("Chap", 0));
        assertEquals("3", prefs(reader).getString("lastGenesis", null));

        reader.onOptionsItemSelected(menu(reader).findItem(R.id.chapters));
        // The menu entry shows a new dialog instead of reusing the earlier chooser.
        assertNotSame(chooser, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void commentsAndNumbersShowOrHideAndTheChoiceIsKept() throws Exception {
        AspimAbdenag reader = openChapter(0, 1);
        reader.findViewById(R.id.comments).performClick();
        // Each show/hide choice reloads the list, so rows are waited for again before reading
        // them.
        shown(reader);
        assertEquals(View.GONE, row(reader, 0).comment.getVisibility());
        // Once comments are hidden, the menu entry's title offers to show them again.
        assertEquals("Show comments", menu(reader).findItem(R.id.comen).getTitle().toString());
        reader.onOptionsItemSelected(menu(reader).findItem(R.id.numbers));
        shown(reader);
        // Hidden numbers are INVISIBLE, not GONE, so the number keeps its space in the row.
        assertEquals(View.INVISIBLE, row(reader, 0).verseNumber.getVisibility());

        // A reader rebuilt from the same intent reads both choices back from preferences.
        AspimAbdenag again = reader(reader.getIntent());
        assertEquals(View.GONE, row(again, 0).comment.getVisibility());
        assertEquals(View.INVISIBLE, row(again, 0).verseNumber.getVisibility());
        again.onOptionsItemSelected(menu(again).findItem(R.id.comen));
        shown(again);
        assertEquals(View.VISIBLE, row(again, 0).comment.getVisibility());
        // Turning comments back on stores showComments true.
        assertTrue(prefs(again).getBoolean("showComments", false));
    }

    @Test
    public void notesShowOrHideAndWithoutNotesTheToggleSaysSo() throws Exception {
        AspimAbdenag reader = openChapter(0, 1);
        reader.findViewById(R.id.notes).performClick();
        shown(reader);
        // With no notes in the chapter, the toggle shows a "No notes yet" message instead of
        // changing anything.
        assertTrue(texts(reader.getWindow().getDecorView(), new ArrayList<>()).contains("No notes yet"));
        // The key is absent, so the empty case does not write the preference.
        assertFalse(prefs(reader).contains("showNotes"));

        BibleDatabase db = BibleDatabase.getInstance(reader);
        db.openDatabase();
        db.saveNote(10, 1, 1, "My own note");
        db.releaseDatabase();
        // Once a note exists, the menu entry switches showNotes, here to false, and the note row
        // disappears.
        reader.onOptionsItemSelected(menu(reader).findItem(R.id.note));
        shown(reader);
        assertFalse(prefs(reader).getBoolean("showNotes", true));
        assertEquals(View.GONE, row(reader, 0).note.getVisibility());
        // The toolbar button flips the choice back and the note reappears.
        reader.findViewById(R.id.notes).performClick();
        shown(reader);
        assertEquals(View.VISIBLE, row(reader, 0).note.getVisibility());
    }

    @Test
    public void searchFiltersTheChapterAndClearingRestoresIt() throws Exception {
        AspimAbdenag reader = openChapter(0, 1);
        final ListView verses = reader.findViewById(android.R.id.list);
        MenuItem item = menu(reader).findItem(R.id.vglaivDachsap);
        // The current cursor is kept so that the wait below can tell when the chapter has been
        // reloaded.
        final Cursor chapter = ((ChapterAdapter) verses.getAdapter()).getCursor();
        item.expandActionView();
        // Opening the search empties its text, which reloads the chapter.
        idleUntil(() -> ((ChapterAdapter) verses.getAdapter()).getCursor() != chapter);
        SearchView search = (SearchView) item.getActionView();
        // The query is in capitals, so the match is case-insensitive; only verse 5 contains the
        // word.
        search.setQuery("LAMP", false);
        idleUntil(() -> verses.getAdapter().getCount() == 1 && verses.getChildCount() == 1);
        assertEquals("5", row(reader, 0).verseNumber.getText().toString());
        Spanned text = (Spanned) row(reader, 0).verseText.getText();
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // Exactly one background span, and it covers the word as written in the verse, "lamp", not
        // the query.
        assertEquals("lamp", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());

        search.setQuery("", false);
        // Genesis 1 has five verses in the test data, so an empty query restores the whole
        // chapter.
        idleUntil(() -> verses.getAdapter().getCount() == 5);

        // After a show/hide choice the search still filters.
        reader.findViewById(R.id.numbers).performClick();
        shown(reader);
        search.setQuery("LAMP", false);
        // A filter must still narrow the list to one row after the reload the show/hide choice
        // caused.
        idleUntil(() -> verses.getAdapter().getCount() == 1 && verses.getChildCount() == 1);
    }

    @Test
    public void textSizeIsStoredAndReopensTheChapter() throws Exception {
        AspimAbdenag reader = openChapter(0, 2);
        reader.findViewById(R.id.text).performClick();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The size dialog's item index is stored as is, so index 5 is saved as fontSize 5.
        sizes.performItemClick(sizes.getChildAt(5), 5, 5);
        assertEquals(5, prefs(reader).getInt("fontSize", 0));
        // Choosing a size restarts the reader with the same chapter, through a recorded intent.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        AspimAbdenag again = reader(intent);
        assertEquals("Genesis 2", title(again));
        // The stored index 5 gives a font scale of 1.5 in the new reader's configuration.
        assertEquals(1.5f, again.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void nightModeSwitchesAndIsKept() throws Exception {
        AspimAbdenag reader = openChapter(0, 1);
        reader.onOptionsItemSelected(menu(reader).findItem(R.id.menu_night));
        // The menu switches the global AppCompat night mode, and modType 2 is stored for night.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, prefs(reader).getInt("modType", 0));

        AspimAbdenag again = reader(reader.getIntent());
        // A reader built after the switch has a night uiMode, and its menu entry offers day mode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("Day mode", menu(again).findItem(R.id.menu_night).getTitle().toString());
        again.onOptionsItemSelected(menu(again).findItem(R.id.menu_night));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Switching back stores modType 1 and sets the mode to MODE_NIGHT_NO.
        assertEquals(1, prefs(again).getInt("modType", 0));
    }
}
