/*
 * Read-only content provider that maps eight URIs under the "bible.catholique.fillion" authority
 * to BibleDatabase queries that return cursors. query opens the database if it is closed, re-reads
 * the book split index from a string resource on every call, and uses sortOrder and selection as
 * integer arguments rather than as SQL. insert, update and delete change nothing and report no
 * rows; an unmatched URI or a missing database gives null.
 */
package bible.catholique.fillion.contenaverra;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.selvera.BibleDatabase;
import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.R;

public class CommencIsrael extends ContentProvider {
    private static CommencIsrael instance = null;
    private final UriMatcher uriMatcher;
    public final Uri booksUri = Uri.parse("content://bible.catholique.fillion/books");
    public final Uri chapsUri = Uri.parse("content://bible.catholique.fillion/chaps");
    public final Uri versUri = Uri.parse("content://bible.catholique.fillion/vers");
    public final Uri favsUri = Uri.parse("content://bible.catholique.fillion/favs");
    public final Uri notsUri = Uri.parse("content://bible.catholique.fillion/nots");
    public final Uri highUri = Uri.parse("content://bible.catholique.fillion/high");
    public final Uri booksOldUri = Uri.parse("content://bible.catholique.fillion/books_old");
    public final Uri booksNewUri = Uri.parse("content://bible.catholique.fillion/books_new");
    /**
     * Static, so every instance sees the value most recently read by query.
     */
    public static int splitIndex = 0;
    BibleDatabase database;

    /**
     * The instance made here is built with new, so the system never calls its onCreate; its
     * database stays null, and query returns null, unless that field is assigned.
     */
    public static synchronized CommencIsrael getInstance(){
        if(instance == null) instance = new CommencIsrael();
        return instance;
    }

    /**
     * Match codes: books 1, chaps 2, vers 3, favs 4, nots 5, books_old 6, books_new 7, high 8.
     */
    public CommencIsrael(){
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("bible.catholique.fillion", "books", 1);
        uriMatcher.addURI("bible.catholique.fillion", "chaps", 2);
        uriMatcher.addURI("bible.catholique.fillion", "vers", 3);
        uriMatcher.addURI("bible.catholique.fillion", "favs", 4);
        uriMatcher.addURI("bible.catholique.fillion", "nots", 5);
        uriMatcher.addURI("bible.catholique.fillion", "high", 8);
        uriMatcher.addURI("bible.catholique.fillion", "books_old", 6);
        uriMatcher.addURI("bible.catholique.fillion", "books_new", 7);
    }


    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        // Parsed on every query; a non-numeric resource value throws NumberFormatException.
        splitIndex = Integer.parseInt(EmbrasRompue.getAppContext().getString(R.string.bannalesManiai));
        if(database != null && !database.isDatabaseOpen()) database.openDatabase();
        if (database != null) {
            switch(uriType) {
                case 1: return database.getBooksRange(0, 100);
                // sortOrder, and for verses also selection, are parsed as integers; a null or
                // non-numeric value throws NumberFormatException.
                case 2: return database.getChaptersOfBook(Integer.parseInt(sortOrder));
                case 3: return database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                case 4: return database.getBisVerses();
                case 5: return database.getNotesWithVerses();
                // books_old passes (0, splitIndex) and books_new (splitIndex+1, 100); for example,
                // splitIndex 46 gives (0, 46) and (47, 100).
                case 6: return database.getBooksRange(0, splitIndex);
                case 7: return database.getBooksRange(splitIndex+1, 100);
                case 8: return database.getMarkedVerses();
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
