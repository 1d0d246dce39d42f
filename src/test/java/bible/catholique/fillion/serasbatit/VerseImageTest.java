package bible.catholique.fillion.serasbatit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.ChapterAdapter;
import bible.catholique.fillion.AppTestBase;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.DabordFerait;

/**
 * The verse image screen (JerameeFrapper), from home's daily and random items and from a verse's
 * share-as-image item in the reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerseImageTest extends AppTestBase {

    private static JerameeFrapper fromHome(LacceptEnvoyer home, int item) {
        home.onOptionsItemSelected(new RoboMenuItem(item));
        JerameeFrapper screen = next(home, JerameeFrapper.class);
        idle();
        return screen;
    }

    private static String text(JerameeFrapper screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Home, Genesis 1 in the reader, then the share-as-image item of the verse's menu. */
    private static JerameeFrapper fromReader(int verse) throws Exception {
        AspimAbdenag reader = openReader(startHome());
        ListView list = reader.findViewById(android.R.id.list);
        ((ChapterAdapter.ViewHolder) list.getChildAt(verse - 1).getTag()).markIcon.performClick();
        idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == R.id.share_as_img) menu.getListView().performItemClick(null, i, 0);
        }
        JerameeFrapper screen = next(reader, JerameeFrapper.class);
        idle();
        return screen;
    }

    /** Makes the package an installed app that takes shared images. */
    private static void installReceiver(JerameeFrapper screen, String packageName) {
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    @Test
    public void aVerseSharedAsImageShowsThatVerseOnItsBackground() throws Exception {
        JerameeFrapper screen = fromReader(2);
        assertEquals("Genesis 1:2", text(screen, R.id.ucontenSuivez));
        assertEquals("\"" + screen.getIntent().getStringExtra("v_text") + "\"", text(screen, R.id.rsermenFortes));
        assertTrue(text(screen, R.id.rsermenFortes).contains("verse 2 of chapter 1 in Genesis"));
        Drawable background = screen.findViewById(R.id.cmontrenEncore).getBackground();
        int expected = R.drawable.verse_bg_1 + screen.getIntent().getIntExtra("imgBg", -1);
        assertEquals(expected, shadowOf(background).getCreatedFromResId());
    }

    @Test
    public void dailyVerseIsTheSameAllDay() throws Exception {
        LacceptEnvoyer home = startHome();
        JerameeFrapper first = fromHome(home, R.id.menu_daily);
        String title = text(first, R.id.ucontenSuivez);
        assertTrue(title.matches(".+ \\d+:\\d+"));
        JerameeFrapper again = fromHome(home, R.id.menu_daily);
        assertEquals(title, text(again, R.id.ucontenSuivez));
        assertEquals(text(first, R.id.rsermenFortes), text(again, R.id.rsermenFortes));
    }

    @Test
    public void randomVerseAndATapOnTheImageDrawsANewOneThatOpensWithItsChapterCount() throws Exception {
        JerameeFrapper screen = fromHome(startHome(), R.id.menu_random);
        String title = text(screen, R.id.ucontenSuivez);
        assertTrue(title.matches(".+ \\d+:\\d+"));
        int first = chapterCounts(screen)[0];
        View root = screen.findViewById(R.id.cmontrenEncore);
        Drawable background = root.getBackground();
        screen.findViewById(R.id.odhuileEuren).performClick();
        assertNotEquals(title, text(screen, R.id.ucontenSuivez));
        assertNotSame(background, root.getBackground());
        // Draws on until the verse's book has another chapter count than the first verse's.
        for (int i = 0; i < 11 && chapterCounts(screen)[0] == first; i++) {
            screen.findViewById(R.id.odhuileEuren).performClick();
        }
        int[] counts = chapterCounts(screen);
        assertNotEquals(first, counts[0]);
        assertEquals(counts[0], counts[1]);
    }

    @Test
    public void verseTextAndTitleOpenTheReaderAtThatVerse() throws Exception {
        JerameeFrapper screen = fromHome(startHome(), R.id.menu_daily);
        for (int view : new int[]{R.id.rsermenFortes, R.id.ucontenSuivez}) {
            screen.findViewById(view).performClick();
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(AspimAbdenag.class.getName(), open.getComponent().getClassName());
            assertEquals(text(screen, R.id.ucontenSuivez), open.getStringExtra("BookName") + " "
                    + open.getIntExtra("Chap", 0) + ":" + open.getIntExtra("Ver", 0));
        }
    }

    @Test
    public void shareButtonsSendThePictureWithTheText() throws Exception {
        JerameeFrapper screen = fromHome(startHome(), R.id.menu_daily);
        installReceiver(screen, "com.facebook.katana");
        installReceiver(screen, "com.instagram.android");
        View picture = screen.findViewById(R.id.cmontrenEncore);
        List<String> targets = new ArrayList<>();
        // all, Facebook, WhatsApp (not installed: every app may take it), Instagram
        for (int button : new int[]{R.id.xjointuMoque, R.id.jadjureVieil, R.id.adalliaArtu, R.id.ctailleVecuren}) {
            screen.findViewById(button).performClick();
            Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text(screen, R.id.ucontenSuivez)));
            Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Bitmap shot = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(image));
            assertEquals(picture.getWidth(), shot.getWidth());
            assertEquals(picture.getHeight(), shot.getHeight());
            targets.add(send.getPackage());
        }
        assertEquals(Arrays.asList(null, "com.facebook.katana", null, "com.instagram.android"), targets);
    }

    /** A line's box reaches past both ends of its text, and the white text shows on it. */
    @Test
    public void verseTextIsDrawnOnBoxes() throws Exception {
        JerameeFrapper screen = fromHome(startHome(), R.id.menu_daily);
        DabordFerait verse = screen.findViewById(R.id.rsermenFortes);
        Bitmap drawn = Bitmap.createBitmap(verse.getWidth(), verse.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(Color.WHITE);
        verse.draw(canvas);
        Layout layout = verse.getLayout();
        int line = 0;
        for (int i = 1; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) < layout.getLineWidth(line)) line = i;
        }
        int y = verse.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBaseline(line)) / 2;
        int left = verse.getTotalPaddingLeft() + (int) layout.getLineLeft(line);
        int right = verse.getTotalPaddingLeft() + (int) layout.getLineRight(line);
        assertTrue(Color.red(drawn.getPixel(left - 5, y)) < 100);
        assertTrue(Color.red(drawn.getPixel(right + 5, y)) < 100);
        int brightest = 0;
        for (int x = left; x < right; x++) brightest = Math.max(brightest, Color.red(drawn.getPixel(x, y)));
        assertTrue(brightest > 200);
    }
}
