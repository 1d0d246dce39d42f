/*
 * Drives what can be done with a verse from the reader AspimAbdenag and from the favourites, notes
 * and highlights lists, under Robolectric. Helpers open a row's menu through its icon, which shows
 * an AlertDialog whose list items are MenuItems, and tap items by id. They type into the note
 * editor and hand the intent the save records back to the caller with newIntent. Results are
 * checked through snackbar texts found by walking the view tree, row background colours, clipboard
 * contents and the extras of recorded intents. In the list screens the first verse row is child 1,
 * and one favourite counts as two adapter items. The @After hook closes the note editor held by
 * the MarkManager singleton.
 */
package bible.catholique.fillion.serasbatit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adapter.ChapterAdapter;
import adapters.VerseCursorAdapter;
import bible.catholique.fillion.AppTestBase;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.contenaverra.AppUtils;
import dialogs.MarkManager;

/**
 * What a reader does with a verse: from home, a book and a chapter, then the row's menu (its mark
 * icon), a tap on the row (the colour sheet), and the favourites, notes and highlights lists.
 */
@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest extends AppTestBase {

    @After
    public void closeEditor() {
        // MarkManager.INSTANCE is a singleton, so an editor left open by one test would otherwise
        // still be there in the next.
        MarkManager.INSTANCE.close();
    }

    /** Home, the book at that grid position, then the chapter: the reader, loaded. */
    static ActivityController<AspimAbdenag> openReader(int book, int chapter) throws Exception {
        LacceptEnvoyer home = startHome();
        GridView books = home.findViewById(R.id.pseratiAssujet);
        // The book is a 0-based grid position, unlike the 1-based chapter below.
        books.performItemClick(books.getChildAt(book), book, books.getItemIdAtPosition(book));
        JmwehDavan grid = next(home, JmwehDavan.class);
        final GridView chapters = grid.findViewById(R.id.irappoMangi);
        // The chapter - 1 cell has to be laid out before it can be clicked, so this waits for at
        // least that many cells.
        idleUntil(() -> chapters.getChildCount() >= chapter);
        chapters.performItemClick(chapters.getChildAt(chapter - 1), chapter - 1, chapters.getItemIdAtPosition(chapter - 1));
        // The intent the chapter tap recorded is built and set up by hand; the controller is
        // returned so that tests can call newIntent on it.
        ActivityController<AspimAbdenag> reader = Robolectric.buildActivity(AspimAbdenag.class, shadowOf(grid).getNextStartedActivity()).setup();
        loaded(reader.get(), android.R.id.list);
        return reader;
    }

    /** Waits until the activity's list shows rows. */
    static ListView loaded(Activity activity, int listId) throws Exception {
        final ListView list = activity.findViewById(listId);
        // The adapter is checked for null first, because a list screen may have no adapter until
        // its data has loaded.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** The reader's row of the verse (1-based). */
    static View verse(AspimAbdenag reader, int number) {
        ListView list = reader.findViewById(android.R.id.list);
        // The number is 1-based and child views exist only for visible rows. Verse 3 with first
        // visible 0 is child 2.
        return list.getChildAt(number - 1 - list.getFirstVisiblePosition());
    }

    static ChapterAdapter.ViewHolder holder(AspimAbdenag reader, int number) {
        return (ChapterAdapter.ViewHolder) verse(reader, number).getTag();
    }

    /** Opens the menu through the icon (it calls openContextMenu) and taps the item. */
    static void pick(View icon, int itemId) {
        android.app.AlertDialog menu = openMenu(icon);
        // Items are found by id rather than by a fixed position, because an item can be left out
        // of the menu, as the WhatsApp test shows.
        int index = indexOf(menu, itemId);
        assertTrue("item not in the menu", index >= 0);
        // The dialog's list acts on the position, so null is passed as the view and 0 as the id.
        menu.getListView().performItemClick(null, index, 0);
        // The item's action may post work, so the looper is run before the test reads any result.
        idle();
    }

    static android.app.AlertDialog openMenu(View icon) {
        icon.performClick();
        idle();
        // The latest shown dialog is the context menu the icon just opened.
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static int indexOf(android.app.AlertDialog menu, int itemId) {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Each adapter entry is a MenuItem; the first with that id wins, and -1 means the menu
            // does not contain it.
            if (((android.view.MenuItem) items.getItem(i)).getItemId() == itemId) return i;
        }
        return -1;
    }

    /** Waits for the snackbar with that text. */
    static void assertMessage(Activity activity, int id) {
        String expected = activity.getString(id);
        // Polls up to 30 times, advancing the looper 100 ms each time, which allows up to 3
        // seconds for the snackbar to appear before the final assert.
        for (int i = 0; i < 30 && !shows(activity.getWindow().getDecorView(), expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("no message " + expected, shows(activity.getWindow().getDecorView(), expected));
    }

    private static boolean shows(View view, String text) {
        // Only the Material snackbar text view counts, so a row or title showing the same string
        // cannot satisfy the check.
        if (view.getId() == com.google.android.material.R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Writes the note in the open editor and saves it; returns the intent that brings the caller back. */
    static Intent saveNote(Activity caller, String text) {
        // The note editor is an AppCompat AlertDialog, unlike the platform dialog used for the row
        // menu.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEdit(editor.getWindow().getDecorView());
        field.setText(text);
        // The positive button saves; saving records a start intent on the caller instead of
        // changing the caller directly.
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The returned intent is what the test later passes to newIntent, as the platform would
        // deliver it to a screen already on top.
        return shadowOf(caller).getNextStartedActivity();
    }

    static EditText findEdit(View view) {
        // A depth-first search that returns the first EditText it finds, or null when the dialog
        // has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static int colour(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    static VerseCursorAdapter.VerseViewHolder first(ListView list) {
        // Child 0 is not a verse row, so the first listed verse is child 1.
        return (VerseCursorAdapter.VerseViewHolder) list.getChildAt(1).getTag();
    }

    static String reference(VerseCursorAdapter.VerseViewHolder row) {
        // No separator is added between the chapter and verse texts, so the views' own texts must
        // carry the colon for "Genesis 1:2".
        return row.bookName.getText() + " " + row.chapterNumber.getText() + row.verseNumber.getText();
    }

    /** The reader's option that opens a list, and that list, loaded. */
    static <T extends Activity> T openList(AspimAbdenag reader, int itemId, Class<T> type) throws Exception {
        // The handler is called directly with a bare menu item that has only the id.
        reader.onOptionsItemSelected(new RoboMenuItem(itemId));
        T list = next(reader, type);
        // Each list screen shows its rows in a list view with the same id, so one wait serves all
        // three.
        loaded(list, R.id.hextremiDonna);
        return list;
    }

    /** Writes a note on the verse through the reader's menu and takes the reader back. */
    static void addNote(ActivityController<AspimAbdenag> reader, int verse, String text) {
        pick(holder(reader.get(), verse).markIcon, R.id.note);
        // Delivers the saved-note intent to the existing reader, as the platform would for a
        // reader already on top.
        reader.newIntent(saveNote(reader.get(), text));
        // The save message confirms that the note reached the reader before the caller goes on.
        assertMessage(reader.get(), R.string.iauparQuico);
    }

    @Test
    public void favouriteTogglesWithMessageAndTheFavouritesListShowsIt() throws Exception {
        AspimAbdenag reader = openReader(0, 1).get();
        pick(holder(reader, 2).markIcon, R.id.fav);
        assertMessage(reader, R.string.jservaieSelah);
        ListView list = openList(reader, R.id.favorites, SuperbeAttenti.class).findViewById(R.id.hextremiDonna);
        // One favourite gives two adapter items, the verse row being the second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Genesis 1:2", reference(first(list)));

        pick(holder(reader, 2).markIcon, R.id.fav);
        // A second favourite on the same verse removes it and shows the other message.
        assertMessage(reader, R.string.ocitadeCinqu);
    }

    @Test
    public void colourSheetMarksAMarkedVerseUnmarksAndTheHighlightsListShowsTheColour() throws Exception {
        final AspimAbdenag reader = openReader(0, 1).get();
        ListView verses = reader.findViewById(android.R.id.list);
        // Tapping the row for verse 3, list position 2, opens the colour sheet.
        verses.performItemClick(verse(reader, 3), 2, verses.getItemIdAtPosition(2));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        assertMessage(reader, R.string.dsecretAngoi);
        // The colour is looked up by its resource name, so the check follows the theme's actual
        // value.
        final int yellow = AppUtils.INSTANCE.resolveColor(reader, "SoftYellow");
        // The new background appears only after the list reloads, so the test waits for it.
        idleUntil(() -> colour(verse(reader, 3)) == yellow);

        ListView list = openList(reader, R.id.highlighted, HighlightsActivity.class).findViewById(R.id.hextremiDonna);
        assertEquals("Genesis 1:3", reference(first(list)));
        assertEquals(yellow, colour(list.getChildAt(1)));

        // The row menu's mark entry on an already coloured verse removes the colour, so the row
        // goes back to the base background.
        pick(holder(reader, 3).markIcon, R.id.mark);
        assertMessage(reader, R.string.fmarchGqomb);
        final int base = reader.getResources().getColor(R.color.nderaciDhnrv);
        idleUntil(() -> colour(verse(reader, 3)) == base);
    }

    @Test
    public void theFavouritesListsSheetSharesTheVerseAsImageAndMarksIt() throws Exception {
        AspimAbdenag reader = openReader(0, 2).get();
        pick(holder(reader, 3).markIcon, R.id.fav);
        SuperbeAttenti favourites = openList(reader, R.id.favorites, SuperbeAttenti.class);
        final ListView rows = favourites.findViewById(R.id.hextremiDonna);
        pick(first(rows).menuButton, R.id.mark);
        // The sheet's image button starts the image screen with the verse and chapter numbers of
        // the favourite.
        ShadowDialog.getLatestDialog().findViewById(R.id.vconfianBwdvg).performClick();
        Intent image = shadowOf(favourites).getNextStartedActivity();
        assertEquals(3, image.getIntExtra("v_number", 0));
        assertEquals(2, image.getIntExtra("c_number", 0));

        pick(first(rows).menuButton, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertMessage(favourites, R.string.dsecretAngoi);
        final int blue = AppUtils.INSTANCE.resolveColor(reader, "SoftBlue");
        // Marking from the favourites list recolours that list's own row, not only the reader's.
        idleUntil(() -> colour(rows.getChildAt(1)) == blue);
    }

    @Test
    public void noteEditorSavesAndDeletesAndTheReaderShowsTheNote() throws Exception {
        ActivityController<AspimAbdenag> controller = openReader(0, 1);
        final AspimAbdenag reader = controller.get();
        pick(holder(reader, 2).markIcon, R.id.note);
        Intent back = saveNote(reader, "Read again");
        assertEquals(AspimAbdenag.class.getName(), back.getComponent().getClassName());
        // A first save returns the intent with From 1.
        assertEquals(1, back.getIntExtra("From", 0));
        controller.newIntent(back);
        assertMessage(reader, R.string.iauparQuico);
        // The note row becomes visible only after the reloaded list binds it.
        idleUntil(() -> holder(reader, 2).note.getVisibility() == View.VISIBLE);
        assertEquals("Read again", holder(reader, 2).note.getText().toString());

        // A tap on the note opens it again, filled in; emptied and saved, it is deleted.
        holder(reader, 2).note.performClick();
        idle();
        // The reopened editor is filled with the saved note.
        assertEquals("Read again", findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getText().toString());
        back = saveNote(reader, "");
        // An emptied save returns From 2 and shows the delete message instead of the save message.
        assertEquals(2, back.getIntExtra("From", 0));
        controller.newIntent(back);
        assertMessage(reader, R.string.zravageMappl);
        idleUntil(() -> holder(reader, 2).note.getVisibility() == View.GONE);
    }

    @Test
    public void notesListShowsTheVerseNoteAndDateAndEditsReturnToIt() throws Exception {
        ActivityController<AspimAbdenag> reader = openReader(0, 1);
        addNote(reader, 2, "Read again");
        reader.get().onOptionsItemSelected(new RoboMenuItem(R.id.notes));
        // The notes list is built from its recorded intent and kept as a controller, so that the
        // edit below can be delivered to it with newIntent.
        ActivityController<HommesMiserab> notes = Robolectric.buildActivity(HommesMiserab.class, shadowOf(reader.get()).getNextStartedActivity()).setup();
        final ListView list = loaded(notes.get(), R.id.hextremiDonna);
        View row = list.getChildAt(1);
        assertEquals("Genesis 1:2", reference(first(list)));
        assertEquals("Read again", ((TextView) row.findViewById(R.id.jretabliDispers)).getText().toString());
        String date = ((TextView) row.findViewById(R.id.aeclaterVierg)).getText().toString();
        // The date shows in brackets and must contain the current year. The year is read when the
        // test runs, so the check does not age.
        assertTrue(date, date.matches("\\(.*" + java.time.Year.now() + ".*\\)"));

        pick(first(list).menuButton, R.id.note);
        Intent back = saveNote(notes.get(), "Read twice");
        // An edit made from the notes list returns to the notes list, not to the reader.
        assertEquals(HommesMiserab.class.getName(), back.getComponent().getClassName());
        notes.newIntent(back);
        assertMessage(notes.get(), R.string.iauparQuico);
        // The edited text shows only after the list reloads the row, so the test waits for it.
        idleUntil(() -> "Read twice".equals(((TextView) list.getChildAt(1).findViewById(R.id.jretabliDispers)).getText().toString()));
    }

    @Test
    public void aNoteEditedFromTheFavouritesListShowsInItsRow() throws Exception {
        AspimAbdenag reader = openReader(0, 1).get();
        pick(holder(reader, 2).markIcon, R.id.fav);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        ActivityController<SuperbeAttenti> favourites = Robolectric.buildActivity(SuperbeAttenti.class, shadowOf(reader).getNextStartedActivity()).setup();
        pick(first(loaded(favourites.get(), R.id.hextremiDonna)).menuButton, R.id.note);
        Intent back = saveNote(favourites.get(), "Kept");
        // With CLEAR_TOP the platform hands a SINGLE_TOP intent to the screen on top, and otherwise makes the screen again.
        SuperbeAttenti shown = (back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                ? favourites.newIntent(back).get() : Robolectric.buildActivity(SuperbeAttenti.class, back).setup().get();
        final ListView rows = loaded(shown, R.id.hextremiDonna);
        // The row shows the saved note within its note text, so a contains check is used.
        idleUntil(() -> first(rows).noteText.getText().toString().contains("Kept"));
    }

    @Test
    public void aFavouritesRowReusedForAVerseWithoutANoteDropsTheNote() throws Exception {
        ActivityController<AspimAbdenag> controller = openReader(0, 1);
        AspimAbdenag reader = controller.get();
        pick(holder(reader, 1).markIcon, R.id.fav);
        pick(holder(reader, 2).markIcon, R.id.fav);
        addNote(controller, 1, "Morning");
        ListView rows = openList(reader, R.id.favorites, SuperbeAttenti.class).findViewById(R.id.hextremiDonna);
        // The first favourite shows its note before the row is reused.
        assertEquals("Morning", first(rows).noteText.getText().toString());
        // Scrolling, the list hands the first verse's row to the second verse.
        View reused = rows.getAdapter().getView(2, rows.getChildAt(1), rows);
        // The second verse has no note, so rebinding must clear the note text and not keep
        // "Morning".
        assertEquals("", ((VerseCursorAdapter.VerseViewHolder) reused.getTag()).noteText.getText().toString());
    }

    @Test
    public void copyVerseCommentAndNote() throws Exception {
        ActivityController<AspimAbdenag> controller = openReader(0, 1);
        final AspimAbdenag reader = controller.get();
        addNote(controller, 1, "Morning");
        // The note has to be on screen before the menu copies it, so the test waits for the row.
        idleUntil(() -> holder(reader, 1).note.getVisibility() == View.VISIBLE);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);

        pick(holder(reader, 1).markIcon, R.id.copy);
        assertMessage(reader, R.string.cmorceauCompre);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied verse carries both its text and its reference.
        assertTrue(copied, copied.contains("light comes in the morning") && copied.contains("Genesis 1:1"));
        pick(holder(reader, 1).markIcon, R.id.copycom);
        // The comment entry copies only the comment text.
        assertEquals("Comment. A sample remark on the first verse.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pick(holder(reader, 1).markIcon, 7777);
        // Picking the item with id 7777 leaves exactly the note on the clipboard.
        assertEquals("Morning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareAsTextFromTheMenuOrTheColourSheetOpensTheChooserWithTheSubject() throws Exception {
        AspimAbdenag reader = openReader(0, 1).get();
        pick(holder(reader, 2).markIcon, R.id.share);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        // Sharing as text starts a chooser that wraps a SEND intent, not a SEND intent on its own.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:2"));
        // The subject is a fixed string resource, the same whatever the verse.
        assertEquals(reader.getString(R.string.vreblathDarge), send.getStringExtra(Intent.EXTRA_SUBJECT));

        ListView verses = reader.findViewById(android.R.id.list);
        verses.performItemClick(verse(reader, 2), 1, verses.getItemIdAtPosition(1));
        idle();
        // The colour sheet's share button must produce the same text and subject as the menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.xjointuMoque).performClick();
        send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:2"));
        assertEquals(reader.getString(R.string.vreblathDarge), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void whatsAppIsOfferedOnlyWhenInstalled() throws Exception {
        AspimAbdenag reader = openReader(0, 1).get();
        android.app.AlertDialog menu = openMenu(holder(reader, 2).markIcon);
        // Without the package installed, the WhatsApp entry is left out of the menu.
        assertEquals(-1, indexOf(menu, R.id.whats));
        // The first menu is dismissed before a new one is opened from the same icon.
        menu.dismiss();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the package is known to the package manager, the entry appears and its SEND intent
        // targets that package.
        shadowOf(reader.getPackageManager()).installPackage(whatsApp);
        pick(holder(reader, 2).markIcon, R.id.whats);
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:2"));
    }

    @Test
    public void facebookOpensTheShareDialog() throws Exception {
        AspimAbdenag reader = openReader(0, 1).get();
        // INTERNET is granted to the app first, so the share path starts the Facebook activity.
        shadowOf(reader.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        pick(holder(reader, 2).markIcon, R.id.face);
        assertEquals("com.facebook.FacebookActivity", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // The row's share icon opens the same dialog.
        holder(reader, 2).shareIcon.performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAsImageOpensTheImageScreenWithTheVerse() throws Exception {
        AspimAbdenag reader = openReader(0, 1).get();
        pick(holder(reader, 2).markIcon, R.id.share_as_img);
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(JerameeFrapper.class.getName(), image.getComponent().getClassName());
        assertEquals("Sample verse 2 of chapter 1 in Genesis: bread is shared at the table.", image.getStringExtra("v_text"));
        assertEquals("Genesis", image.getStringExtra("b_name"));
        assertEquals(2, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals(1, image.getIntExtra("b_id", 0));
    }

    @Test
    public void aTapInEachListOpensTheReaderAtThatVerse() throws Exception {
        ActivityController<AspimAbdenag> controller = openReader(0, 2);
        AspimAbdenag reader = controller.get();
        pick(holder(reader, 3).markIcon, R.id.fav);
        ListView verses = reader.findViewById(android.R.id.list);
        verses.performItemClick(verse(reader, 3), 2, verses.getItemIdAtPosition(2));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        addNote(controller, 3, "Open door");
        // The same verse is a favourite, green-marked and noted, so it appears in all three lists.
        for (int item : new int[]{R.id.favorites, R.id.notes, R.id.highlighted}) {
            // The list item decides the screen class that its list opens.
            Class<? extends Activity> type = item == R.id.favorites ? SuperbeAttenti.class : item == R.id.notes ? HommesMiserab.class : HighlightsActivity.class;
            Activity list = openList(reader, item, type);
            ListView rows = list.findViewById(R.id.hextremiDonna);
            // The list finds the note of the verse by its chapter and verse.
            assertTrue(first(rows).noteText.getText().toString().contains("Open door"));
            // Child 1 is the verse row; tapping it opens the reader at that chapter.
            rows.getChildAt(1).performClick();
            AspimAbdenag opened = next(list, AspimAbdenag.class);
            // The screen's simple name is the assert message, so a failure tells which list went
            // wrong.
            assertEquals(type.getSimpleName(), "Genesis 2", ((TextView) opened.getSupportActionBar().getCustomView().findViewById(R.id.sdetouPensee)).getText().toString());
            // The verse to show travels as the Ver extra.
            assertEquals(3, opened.getIntent().getIntExtra("Ver", 0));
        }
    }

    @Test
    public void eachListsMenuHidesItsOwnEntryAndOpensTheOthers() throws Exception {
        LacceptEnvoyer home = startHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fav));
        Activity list = next(home, SuperbeAttenti.class);
        // Each pair lists the entry that must be hidden on the current screen and the entry to tap
        // to reach the next screen, whose class is at the same index in types.
        int[][] steps = {{R.id.menu_fav, R.id.menu_notes}, {R.id.menu_notes, R.id.menu_high}, {R.id.menu_high, R.id.menu_fav}};
        Class<?>[] types = {HommesMiserab.class, HighlightsActivity.class, SuperbeAttenti.class};
        for (int i = 0; i < steps.length; i++) {
            // A fresh menu each pass, so visibility reflects only this screen's
            // onCreateOptionsMenu.
            RoboMenu menu = new RoboMenu(list);
            list.onCreateOptionsMenu(menu);
            assertFalse(menu.findItem(steps[i][0]).isVisible());
            assertFalse(menu.findItem(R.id.menu_store).isVisible());
            // clickMenuItem reports whether the item was handled; the next screen is then taken
            // from the recorded intent.
            assertTrue(shadowOf(list).clickMenuItem(steps[i][1]));
            list = next(list, (Class<? extends Activity>) types[i]);
        }
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_home));
        // The cycle ends back on the notes list's neighbour, and home must open from there.
        next(list, LacceptEnvoyer.class);
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        LacceptEnvoyer home = startHome();
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high};
        // Each empty list shows its own message, at the same index as its menu entry and screen
        // class.
        int[] messages = {R.string.ugardeBonheur, R.string.kdaucuYotxp, R.string.nentraUsmt};
        Class<?>[] types = {SuperbeAttenti.class, HommesMiserab.class, HighlightsActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.onOptionsItemSelected(new RoboMenuItem(items[i]));
            final Activity list = next(home, (Class<? extends Activity>) types[i]);
            assertMessage(list, messages[i]);
        }
    }
}
