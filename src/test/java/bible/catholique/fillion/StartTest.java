package bible.catholique.fillion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.selvera.BibleDatabase;


/**
 * The app's start: the launcher waits for the database (copied on the first start), the
 * permission guide goes on to home, and home lists the books. Prints what home shows and saves
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {
    static List<String> bookNames(LacceptEnvoyer activity) {
        GridView grid = activity.findViewById(R.id.pseratiAssujet);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) grid.getAdapter().getItem(i);
            names.add(c.getString(c.getColumnIndexOrThrow("nombre")));
        }
        return names;
    }

    @Test
    public void firstStartCopiesTheDatabaseAndHomeListsTheBooks() throws Exception {
        LacceptEnvoyer home = startHome();
        assertTrue(DB.exists());
        // The next start takes the fast path: the file is there and flagged, nothing is copied.
        endProcess();
        BibleDatabase.getInstance(home.getApplicationContext()).initializeDatabase();
        assertTrue(AppState.databaseReady);
        List<String> names = bookNames(home);
        assertEquals(73, names.size());
        assertEquals("Genesis", names.get(0));

        View bar = home.getSupportActionBar().getCustomView();
        String title = ((TextView) bar.findViewById(R.id.sdetouPensee)).getText().toString();
        assertFalse(title.isEmpty());
        System.out.println("Home: " + title);
        System.out.println("Books: " + String.join(", ", names));

        View screen = home.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("user.dir")).getParentFile() + "/home.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
