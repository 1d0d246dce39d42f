package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.selvera.BibleDatabase;
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.serasbatit.AspimAbdenag;
import bible.catholique.fillion.serasbatit.HommesMiserab;
import bible.catholique.fillion.serasbatit.SuperbeAttenti;

/**
 * The note editor: one dialog with the note of a verse. Saving a text stores it, saving an
 * empty text deletes the note. Afterwards the calling screen is brought back with extra "From"
 * 1 (saved) or 2 (deleted).
 */
public enum MarkManager {
    INSTANCE;

    private AlertDialog dialog;

    /**
     * Opens the editor for the verse with row id verseRowId. from is the calling screen: 0 reader,
     * 1 favourites, 2 notes, 3 highlights.
     */
    public void openNotes(final Context ctx, int verseRowId, final int from) {
        close();
        final BibleDatabase db = BibleDatabase.getInstance(ctx);
        db.openDatabase();
        Cursor verse = db.getVerseById(verseRowId);
        final int verseNumber = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int bookId = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        verse.close();
        final int bookNumber = db.getBookNumber(bookId);
        final String bookName = db.getBookName(bookId);
        // The note comes as "text|date|id"; null when the verse has none.
        String note = db.getNote(bookNumber, chapter, verseNumber);
        db.releaseDatabase();

        String noteText = "";
        int noteId = 0;
        if (note != null) {
            int idCut = note.lastIndexOf('|');
            noteText = note.substring(0, note.lastIndexOf('|', idCut - 1));
            noteId = Integer.parseInt(note.substring(idCut + 1));
        }
        final int savedId = noteId;

        final EditText editText = new EditText(ctx);
        editText.setText(noteText);
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(bookName + " " + chapter + ":" + verseNumber)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = editText.getText().toString().trim();
                        int result;
                        db.openDatabase();
                        if (!text.isEmpty()) {
                            db.saveNote(bookNumber, chapter, verseNumber, text);
                            result = 1;
                        } else if (savedId != 0) {
                            db.deleteNote(savedId);
                            result = 2;
                        } else {
                            // Nothing was written and there is no note to delete.
                            result = 0;
                        }
                        db.releaseDatabase();
                        if (result != 0) {
                            back(ctx, from, result, bookId, chapter, verseNumber, bookName);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Brings the calling screen back on top. The reader and the notes list stay, and their
     * onNewIntent reloads and shows the message for "From"; the favourites and highlights lists
     * have no onNewIntent, so they are made again and load their list. The reader also gets its
     * chapter, in case it is rebuilt from this intent.
     */
    private void back(Context ctx, int from, int result, int bookId, int chapter, int verseNumber, String bookName) {
        Class<? extends Activity> target;
        switch (from) {
            case 1:
                target = SuperbeAttenti.class;
                break;
            case 2:
                target = HommesMiserab.class;
                break;
            case 3:
                target = HighlightsActivity.class;
                break;
            default:
                target = AspimAbdenag.class;
                break;
        }
        Intent intent = new Intent(ctx, target);
        intent.putExtra("From", result);
        if (from == 0) {
            intent.putExtra("Book", bookId);
            intent.putExtra("Chap", chapter);
            intent.putExtra("Ver", verseNumber);
            intent.putExtra("ChapQuant", BibleDatabase.getInstance(ctx).getChapterCount(bookId));
            intent.putExtra("BookName", bookName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | (from == 1 || from == 3 ? 0 : Intent.FLAG_ACTIVITY_SINGLE_TOP));
        ctx.startActivity(intent);
    }

    /**
     * Closes the editor if it is open and lets go of it.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
