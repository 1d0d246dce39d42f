/*
 * Serves a prepopulated SQLite Bible file with books (libros), verses (versiculos), notes (notas),
 * comments, subheadings and a bless table, through read and write queries. One instance from
 * getInstance holds a single SQLiteDatabase handle that all methods share; openDatabase and
 * releaseDatabase open and close it through a counter. initializeDatabase must run first: it
 * either marks the data ready at once or starts a background task that copies the file from assets
 * or loads bless rows, then sets AppState.databaseReady. Many lookups store their answers in
 * SharedPreferences under per-id keys, so later calls skip the query. Methods that use the field
 * database without opening it require the caller to have opened it beforehand.
 */
package app.selvera;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import bible.catholique.fillion.AppState;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.AppUtils;
import bible.catholique.fillion.contenaverra.Analytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Subclasses SQLiteOpenHelper only to pass a name and version to the parent; the file itself is
 * opened by path in openDatabase and checkDatabaseFile.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * Mirrors the "isUpgraded" preference. The constructor, runBlessUpgrade and getBlessing set
     * it, and initializeDatabase reads it to decide whether the background task is needed.
     */
    private boolean upgraded = false;
    /**
     * The one handle every query uses. It stays null until the first openDatabase succeeds. After
     * releaseDatabase closes it, the reference is kept, which is why callers test isOpen() as well
     * as null.
     */
    private SQLiteDatabase database;
    /**
     * Counts openDatabase calls not yet matched by releaseDatabase. The handle is opened when the
     * count goes from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Created lazily by getInstance and then reused, so every caller shares one handle and one
     * open counter.
     */
    private static BibleDatabase instance;
    private Context context;
    private SharedPreferences prefs;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Not required, database is pre-populated
    }

    /**
     * Left empty, so the version 1 given to the parent constructor triggers no migration; schema
     * additions come from runBlessUpgrade and getSubheading instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs first-time setup off the main thread. doInBackground prepares the file, and
     * onPostExecute, on the main thread, flags readiness and fills the cached book total.
     */
    private class CopyDatabaseTask extends AsyncTask<Void, Void, Void> {
        CopyDatabaseTask(BibleDatabase helper) {
            WeakReference<BibleDatabase> weakReference = new WeakReference<>(helper);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // After a fresh copy, "isUpgraded" is set to true, so runBlessUpgrade is skipped for
            // the copied file. Only a file that already opened from disk goes through
            // runBlessUpgrade, which itself does nothing once that flag is true.
            if (!checkDatabaseFile()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                runBlessUpgrade();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Sets the same preference and AppState flag as the fast path in initializeDatabase,
            // so both routes end in the same ready state.
            prefs.edit().putBoolean("sreussitWospx", true).apply();
            AppState.databaseReady = true;
            // A stored 0 means the total was never cached. openDatabase comes first because
            // getBookCount returns 0 while database is null. The releaseDatabase afterwards takes
            // the counter back down, so this block leaves it where it found it.
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                int bookCount = getBookCount();
                prefs.edit().putInt("bookTotal", bookCount).apply();
                releaseDatabase();
            }
        }
    }

    /**
     * Reads preferences once at construction. AppState.textKey, defaulting to "DEFAULT", is the
     * key later passed to every appUtils.convertText call on book names, verse texts, comments and
     * subheadings.
     */
    public BibleDatabase(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;
        prefs = appUtils.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        AppState.textKey = prefs.getString("eplantePubliq", "DEFAULT");

        File databaseFile = context.getDatabasePath("bible.db");
        if (databaseFile != null) {
            String ignored = databaseFile.toString();
        }
    }

    /**
     * Synchronized so that two threads cannot each build a helper. Only the context from the first
     * call is kept; later contexts are ignored.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Streams the bundled asset to the fixed databases path in 1024-byte chunks, after creating
     * the parent directories. A 2500-byte asset, for example, is written as 1024, 1024 and 452
     * bytes. Any IOException is logged and turned into an unchecked Error.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream mInput = context.getAssets().open("bible.db");
            new File("data/data/bible.catholique.fillion/databases").mkdirs();
            OutputStream mOutput = new FileOutputStream("data/data/bible.catholique.fillion/databases/bible.db");
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
            mOutput.close();
            mInput.close();
        } catch (IOException e) {
            analytics.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Returns true only when the file exists, is not a directory and opens read-write. Opening it
     * also sets its locale, locking and user version to 1. An SQLiteException is logged and makes
     * the result false, because checkDB stays null. The test handle is closed before returning.
     */
    private boolean checkDatabaseFile() {
        SQLiteDatabase checkDB = null;
        try {
            File dbfile = new File("data/data/bible.catholique.fillion/databases/bible.db");
            // database does not exist
            if (!dbfile.exists() || dbfile.isDirectory())
                return false;
            checkDB = SQLiteDatabase.openDatabase("data/data/bible.catholique.fillion/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
            checkDB.setLocale(Locale.getDefault());
            checkDB.setLockingEnabled(true);
            checkDB.setVersion(1);
        } catch (SQLiteException e) {
            analytics.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Decodes the whole stream as UTF-8 into one string, 2048 chars at a time. The finally block
     * closes the input stream even when reading throws.
     */
    private static String readStream(InputStream in) throws IOException {
        Writer out = new StringWriter();
        final char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int read;
            while ((read = reader.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toString();
    }

    /**
     * Creates the bless table and fills it from assets/bless.sql, at most once per install because
     * it is guarded by the "isUpgraded" preference. It opens the shared handle and later releases
     * it, so when a caller already holds the handle open the counter only rises and falls and the
     * handle stays open. The table's column order (id, book, chapter, verse, sent) is what
     * getBlessing reads by index 0 to 4.
     */
    private void runBlessUpgrade() {
        // Check if the upgrade was already done
        boolean isUpgraded = prefs.getBoolean("isUpgraded", false);
        upgraded = isUpgraded;

        // Perform the upgrade if not already done
        if (!isUpgraded) {
            try {
                // Open the database
                openDatabase();
                // Begin transaction
                database.beginTransactionNonExclusive();
                // Create table bless
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
                // Open the SQL file containing bless data
                String bless = readStream(context.getResources().getAssets().open("bless.sql"));
                // Scanner splits the asset on line breaks, so each line of bless.sql must hold
                // exactly one complete SQL statement for execSQL.
                Scanner sc = new Scanner(bless);
                // Read and execute SQL statements from the file, one per line
                while (sc.hasNextLine()) {
                    String statement = sc.nextLine();
                    database.execSQL(statement);
                }
                sc.close();
            } catch (IOException e) {
                analytics.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                // End transaction
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
                // Set in finally, so the flag turns true after the first attempt even when reading
                // the asset raised an IOException, and later runs do not retry.
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * BETWEEN is inclusive at both ends: 1 and 5 returns the books with _id 1 to 5. If the handle
     * was closed, this opens it and leaves the matching releaseDatabase to the caller. The result
     * is null when opening failed, and otherwise sits on its first row.
     */
    public Cursor getBooksRange(int startBook, int endBook) {
        String[] columns = {"_id", "nombre"};
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        Cursor cursor = null;
        if (database != null && database.isOpen()) {
            cursor = database.query("libros", columns, "_id BETWEEN " + startBook + " AND " + endBook, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    /**
     * Returns 0 when database is null, so the caller must open the handle first, as onPostExecute
     * does.
     */
    public int getBookCount() {
        Cursor cursor;
        int count = 0;
        if (database != null) {
            cursor = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Reads the shared handle directly and returns verses whose bis flag is 1, the value toggleBis
     * writes. The cursor is left open for the caller.
     */
    public Cursor getBisVerses() {
        Cursor c = null;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        c = database.query("versiculos", columns, "bis = 1", null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Maps a libros _id to its book_number and caches the answer under "qdistillDessei_" plus the
     * id, for example "qdistillDessei_3". Because 0 marks a missing cache entry, a book whose
     * number is 0, or an id with no row, is queried again on every call.
     */
    public int getBookNumber(int bookId) {
        int bookNumber = prefs.getInt("qdistillDessei_" + bookId, 0);
        if (bookNumber == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT book_number FROM libros WHERE _id = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookNumber = cursor.getInt(0);
                    prefs.edit().putInt( "qdistillDessei_" + bookId, bookNumber).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookNumber;
    }

    /**
     * The reverse of getBookNumber: book_number to libros _id, cached under "stueraEmploye_" plus
     * the number. It returns 0 when no book has that number.
     */
    public int getBookId(int book_number) {
        int id = prefs.getInt("stueraEmploye_" + book_number, 0);
        if (id == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT _id FROM libros WHERE book_number = " + book_number, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                    prefs.edit().putInt("stueraEmploye_" + book_number, id).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Looks the name up by book_number. The value stored under "qpossesJattend_" is the converted
     * text, so a cache hit is returned without calling convertText again.
     */
    public String getBookNameByNumber(int book_number) {
        String bookName = prefs.getString("qpossesJattend_" + book_number, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT nombre FROM libros WHERE book_number = " + book_number, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookName = appUtils.convertText(cursor.getString(0), AppState.textKey);
                    prefs.edit().putString("qpossesJattend_" + book_number, bookName).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookName;
    }

    /**
     * Same as getBookNameByNumber but keyed by libros _id, with its own preference prefix, so an
     * id and a book_number with the same value never share a cache entry.
     */
    public String getBookName(int id) {
        String bookName = prefs.getString("hjusteAssiege_" + id, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT nombre FROM libros WHERE _id = " + id, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookName = appUtils.convertText(cursor.getString(0), AppState.textKey);
                    prefs.edit().putString("hjusteAssiege_" + id, bookName).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookName;
    }

    /**
     * Notes are stored by book_number, not by libros _id. The result joins text, date and _id with
     * '|' in that order: for a note with _id 7 and text "hello", it begins "hello|" and ends "|7".
     * It is null when the verse has no note.
     */
    public String getNote(int book, int chapter, int verse) {
        String note = null;
        Cursor c = database.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = "
                + book + " AND chapter = " + chapter
                + " AND verse = " + verse, null);
        if (c != null && c.moveToFirst()) {
            note = c.getString(1) + "|" + c.getString(2) + "|" + c.getString(0);
        }
        if (c != null) {
            c.close();
        }
        return note;
    }

    /**
     * Checks for comentarios on every call, so files without that table return null instead of
     * failing. Only the starting chapter and verse of a comment are matched, so a comment covering
     * several verses is found only at its first verse.
     */
    public String getComment(int book, int chapter, int verse) {
        String comment = null;
        Cursor c;
        if (tableExists(database, "comentarios")) {
            c = database.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book + " AND chapter_number_from = " + chapter
                    + " AND verse_number_from = " + verse, null);
            if (c != null && c.moveToFirst()) {
                comment = appUtils.convertText(c.getString(0), AppState.textKey);
            }
            if (c != null) {
                c.close();
            }
        }
        return comment;
    }

    /**
     * Returns 0 when the verse has no note. saveNote relies on that 0 to choose between insert and
     * update.
     */
    public int getNoteId(int book, int chapter, int verse) {
        int id = 0;
        Cursor c = database.rawQuery("SELECT _id FROM notas WHERE book_number = " + book + " AND chapter = "
                + chapter + " AND verse = " + verse, null);
        if (c != null && c.moveToFirst()) {
            id = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return id;
    }

    /**
     * The incoming book is a book_number. getBookId turns it into the libros _id that
     * versiculos.libro holds. When no book has that number, the id is 0 and the cursor is usually
     * empty. The caller closes the returned cursor.
     */
    public Cursor getVerse(int book, int chapter, int verse) {
        book = getBookId(book);
        Cursor c = null;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        c = database.query("versiculos", columns, "libro = " + book + " AND capitulo = " + chapter + " AND numero = " + verse, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Here book is already a libros _id. Each row is copied into a MatrixCursor with texto passed
     * through convertText, and the source cursor is closed, so the result holds the data after the
     * database cursor is gone.
     */
    public Cursor getChapterVerses(int book, int chapter) {
        Cursor c = null;
        prefs = appUtils.getPreferences(context);
        MatrixCursor result = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        c = database.query("versiculos", columns, "libro = " + book + " AND capitulo = " + chapter, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String text = appUtils.convertText(c.getString(c.getColumnIndexOrThrow("texto")), AppState.textKey);
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int number = c.getInt(c.getColumnIndexOrThrow("numero"));
                int chap = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int lib = c.getInt(c.getColumnIndexOrThrow("libro"));
                int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
                int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
                result.addRow(new Object[]{id, number, chap, lib, text, bis, mark});
                c.moveToNext();
            }
            c.close();
        }
        return result;
    }

    /**
     * Counts distinct chapter numbers in the book's verses and caches the count under
     * "qquittCroyait_" plus the libros _id. As elsewhere, 0 means not cached.
     */
    public int getChapterCount(int bookId) {
        int count = prefs.getInt("qquittCroyait_" + bookId, 0);
        if (count == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                    prefs.edit().putInt("qquittCroyait_" + bookId, count).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Returns [verse number, libro id, chapter, book name, verse text], or an empty list. The
     * bless row with the lowest sent count is chosen, and its count is then raised by one, so
     * every row with sent 0 is used before any row with sent 1. The list is filled only while the
     * handle is already open.
     */
    public ArrayList<String> getBlessing() {
        ArrayList<String> blessingRow = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (database != null && database.isOpen()) {
            if (upgraded && tableExists(database, "bless")) {
                try {
                    Cursor c = null;
                    // Ties on sent are broken by RANDOM(). With sent values {0, 0, 2}, one of the
                    // two 0 rows is picked, each with equal chance.
                    Cursor bless = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    if (bless != null && bless.moveToFirst()) {
                        // Reads book, chapter and verse at indexes 1 to 3. getVerse treats the
                        // book value as a book_number, the same way notes store it.
                        c = getVerse(bless.getInt(1), bless.getInt(2), bless.getInt(3));
                        if (c != null && c.moveToFirst()) {
                            int column = c.getColumnIndexOrThrow("numero");
                            blessingRow.add(c.getString(column));
                            column = c.getColumnIndexOrThrow("libro");
                            blessingRow.add(c.getString(column));
                            int chapterColumn = c.getColumnIndexOrThrow("capitulo");
                            blessingRow.add(c.getString(chapterColumn));
                            // column still indexes "libro", which holds a libros id, so getBookName
                            // (keyed by id) is used rather than getBookNameByNumber.
                            blessingRow.add(getBookName(Integer.parseInt(c.getString(column))));
                            String blessingText = c.getString(c.getColumnIndexOrThrow("texto"));
                            blessingText = appUtils.convertText(blessingText, AppState.textKey);
                            blessingRow.add(blessingText);

                            ContentValues cv = new ContentValues();
                            // Index 4 is sent. Writing it back plus one moves this blessing behind
                            // the others for later picks.
                            cv.put("sent", bless.getInt(4) + 1);

                            String[] whereArgs = {String.valueOf(bless.getInt(0))};
                            try {
                                database.beginTransaction();
                                database.update("bless", cv, "id=?", whereArgs);
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    if (bless != null) {
                        bless.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // AppState.blessRetries is never reset here. Because the check is ++blessRetries <
                // 10, an empty result triggers at most 9 recursive retries over the counter's
                // whole lifetime, not 9 per call.
                if (blessingRow.isEmpty() && ++AppState.blessRetries < 10) {
                    blessingRow = getBlessing();
                }
            } else if (!tableExists(database, "bless")) {
                runBlessUpgrade();
            }
        }
        return blessingRow;
    }


    /**
     * Any non-zero mark counts, whatever colour toggleMark stored.
     */
    public Cursor getMarkedVerses() {
        Cursor marked = null;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        marked = database.query("versiculos", columns, "mark != 0", null, null, null, null);
        if (marked != null) {
            marked.moveToFirst();
        }
        return marked;
    }

    /**
     * Walks the notes in _id order and joins each one to its verse through getVerse, which
     * converts the stored book_number to a libros id. Each output row holds the verse columns plus
     * the note text and the note's date, formatted by appUtils.formatDate and wrapped in
     * parentheses. Verse text here is taken as stored, without convertText.
     */
    public Cursor getNotesWithVerses() {
        Cursor notes = null;
        Cursor c = null;
        MatrixCursor result = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
        String[] columns = {"_id", "book_number", "chapter", "verse", "text", "date"};
        notes = database.query("notas", columns, null, null, null, null, "_id");
        if (notes != null) {
            notes.moveToFirst();
            while (!notes.isAfterLast()) {
                int book = notes.getInt(notes.getColumnIndexOrThrow("book_number"));
                int chap = notes.getInt(notes.getColumnIndexOrThrow("chapter"));
                int num = notes.getInt(notes.getColumnIndexOrThrow("verse"));
                c = getVerse(book, chap, num);
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int verse_number = c.getInt(c.getColumnIndexOrThrow("numero"));
                int chapter = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int libro = c.getInt(c.getColumnIndexOrThrow("libro"));
                String text = c.getString(c.getColumnIndexOrThrow("texto"));
                int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
                int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
                String date = "(" + appUtils.formatDate(notes.getString(notes.getColumnIndexOrThrow("date"))) + ")";
                String note = notes.getString(notes.getColumnIndexOrThrow("text"));
                result.addRow(new Object[]{id, verse_number, chapter, libro, text, bis, mark, note, date});
                c.close();
                notes.moveToNext();
            }
            notes.close();
        }
        return result;
    }

    /**
     * Searches only one chapter, with book as a libros _id, using text already converted by
     * getChapterVerses. Each case-insensitive match is wrapped in HTML span and font tags.
     * Pattern.quote makes the keyword literal, so "a.b" matches only "a.b", and $0 puts the match
     * back with its original case. Only verses whose text changed are kept. When nothing matched,
     * the empty cursor is closed before it is returned.
     */
    public Cursor searchVerses(int book, int chapter, String keyword) {
        MatrixCursor c = null;
        Cursor verses = null;
        int cnt = 0;
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 becomes "336699" for the '#'
        // colour attribute.
        String textColor = Integer.toHexString(ContextCompat.getColor(context, R.color.xnecouteLivres) & 0xFFFFFF);
        String highlightColor = Integer.toHexString(ContextCompat.getColor(context, R.color.thadfxNappro) & 0xFFFFFF);
        c = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        verses = getChapterVerses(book, chapter);
        if (verses != null) {
            verses.moveToFirst();
            while (!verses.isAfterLast()) {
                String text = verses.getString(verses.getColumnIndexOrThrow("texto"));
                // Highlight every case-insensitive match of the keyword
                text = text.replaceAll("(?i)" + Pattern.quote(keyword),
                        "<span style='background-color: #" + highlightColor + "'><font color='#" + textColor + "'>$0</font></span>");
                int id = verses.getInt(verses.getColumnIndexOrThrow("_id"));
                int verse_number = verses.getInt(verses.getColumnIndexOrThrow("numero"));
                int chapnum = verses.getInt(verses.getColumnIndexOrThrow("capitulo"));
                int libro = verses.getInt(verses.getColumnIndexOrThrow("libro"));
                int bis = verses.getInt(verses.getColumnIndexOrThrow("bis"));
                int mark = verses.getInt(verses.getColumnIndexOrThrow("mark"));
                if (!text.equals(verses.getString(verses.getColumnIndexOrThrow("texto")))) {
                    c.addRow(new Object[]{id, verse_number, chapnum, libro, text, bis, mark});
                    cnt++;
                }
                verses.moveToNext();
            }
            if (cnt == 0) {
                c.close();
            }
        }
        return c;
    }

    /**
     * Unlike the other verse queries, this one leaves out the mark column and returns texto
     * without convertText.
     */
    public Cursor getVerseById(int verse_id) {
        Cursor result = null;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis"};
        result = database.query("versiculos", columns, "_id = " + verse_id, null, null, null, null);
        if (result != null) {
            result.moveToFirst();
        }
        return result;
    }

    public Cursor getChaptersOfBook(int bookId) {
        Cursor cursor = null;
        String[] columns = new String[]{"_id", "capitulo"};
        // Grouping by capitulo gives one row per chapter. Each row's _id comes from one of that
        // chapter's verses.
        cursor = database.query("versiculos", columns, "libro = " + bookId, null, "capitulo", null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Works as an upsert keyed by (book, chapter, verse), with book as a book_number. If a note
     * with _id 12 already exists there, its text and date are overwritten and no second row is
     * added. The date uses the pattern yyyy-MM-dd HH:mm:ss.
     */
    public void saveNote(int book, int chapter, int verse, String message) {
        int noteId;
        ContentValues cv;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        noteId = getNoteId(book, chapter, verse);
        cv = new ContentValues();
        cv.put("book_number", book);
        cv.put("chapter", chapter);
        cv.put("verse", verse);
        cv.put("text", message);
        cv.put("date", dateFormat.format(date));
        if (noteId == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, cv);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", cv, "_id = " + noteId, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Deletes by note _id, the third '|' field of getNote or the value of getNoteId. Deleting an
     * id that does not exist changes nothing.
     */
    public void deleteNote(int id) {
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public String getSubheading(int bookNumber, int chapter, int verse) {
        String result = null;
        // Creating the table first means files without cabezales return null instead of throwing
        // on the SELECT.
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
        Cursor c = database.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + bookNumber + " AND chapter = "
                + chapter + " AND verse = " + verse, null);
        if (c != null && c.moveToFirst()) {
            result = c.getString(0);
            result = appUtils.convertText(result, AppState.textKey);
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    public boolean isVerseMarked(String id) {
        Cursor c = null;
        String[] columns = {"mark"};
        String[] args = {id};
        boolean result = false;
        c = database.query("versiculos", columns, "_id = ?", args, null, null, null);
        if (c != null && c.moveToFirst()) {
            // Any colour id (1 to 10) is a mark; only 0 is none.
            result = !c.getString(0).equals("0");
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Only the stored value "1" counts as bis, so any other value reads as false.
     */
    public boolean isVerseBis(String id) {
        Cursor c = null;
        String[] columns = {"bis"};
        String[] args = {id};
        boolean result = false;
        c = database.query("versiculos", columns, "_id = ?", args, null, null, null);
        if (c != null && c.moveToFirst()) {
            result = c.getString(0).equals("1");
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * The colour is written only when the verse is unmarked; a marked verse is reset to "0"
     * whatever colour is passed. Unmarked with colour 4 gives mark 4 and returns true; a second
     * call with 7 clears it to 0 and returns false. The return value is the new marked state.
     */
    public boolean toggleMark(String id, int color) {
        boolean marked = false;
        ContentValues cv = new ContentValues();
        if (!isVerseMarked(id)) {
            marked = true;
            cv.put("mark", color);
        } else {
            cv.put("mark", "0");
        }
        try {
            database.beginTransaction();
            database.update("versiculos", cv, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return marked;
    }

    /**
     * Flips bis between "1" and "0" and returns true when the verse is now flagged.
     */
    public boolean toggleBis(String id) {
        boolean bis = false;
        ContentValues cv = new ContentValues();
        if (!isVerseBis(id)) {
            bis = true;
            cv.put("bis", "1");
        } else {
            cv.put("bis", "0");
        }
        try {
            database.beginTransaction();
            database.update("versiculos", cv, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return bis;
    }

    /**
     * Synchronized together with releaseDatabase, so the counter and the handle change together.
     * Only the first outstanding call opens the file and switches it to WAL journaling, which lets
     * reads proceed during writes. Three opens followed by two releases leave the handle open. If
     * opening fails, the error is logged, the counter still counts the call, and database keeps
     * its earlier value.
     */
    public synchronized void openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                database = SQLiteDatabase.openDatabase("data/data/bible.catholique.fillion/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                analytics.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    /**
     * Closes the handle only when the last matching release brings the counter to 0, leaving the
     * reference in place.
     */
    public synchronized void releaseDatabase() {
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
        }
    }

    // Check if database is open and return accordingly
    public boolean isDatabaseOpen() {
        // False before any open. After releaseDatabase or close, the kept reference reports false
        // through isOpen().
        if (database != null) {
            return database.isOpen();
        }
        return false;
    }

    /**
     * Closes the shared handle whatever openCount says, then lets the parent close anything it
     * opened itself.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Looks the name up in sqlite_master by tbl_name. Indexes and triggers carry their table's
     * name there, so any object tied to the table also counts. The name is placed inside a quoted
     * SQL literal, and callers here pass fixed names such as "bless" and "comentarios".
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public void initializeDatabase() {
        // Takes the fast path only when the file opens and the bless load is recorded as done.
        // Otherwise the task runs and AppState.databaseReady becomes true later, in onPostExecute.
        if (checkDatabaseFile() && upgraded) {
            prefs.edit().putBoolean("sreussitWospx", true).apply();
            AppState.databaseReady = true;
        } else {
            new CopyDatabaseTask(this).execute();
        }
    }
}
