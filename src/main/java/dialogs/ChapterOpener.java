package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import bible.catholique.fillion.contenaverra.AppUtils;

/**
 * The chapter chooser: a dialog with the chapters 1..chapterCount of a book. A tap opens the
 * reader at that chapter.
 */
public enum ChapterOpener {
    INSTANCE;

    private AlertDialog dialog;

    public void open(final Context ctx, final int bookId, final int chapterCount, final String bookName) {
        release();
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(bookName)
                .setItems(chapters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        int chapter = which + 1;
                        // Stored as the last chapter read of the book, as the chapter list does.
                        AppUtils.INSTANCE.getPreferences(ctx).edit().putString("last" + bookName, String.valueOf(chapter)).apply();
                        AppUtils.INSTANCE.openChapter(ctx, bookName, chapter, bookId, 0, chapterCount, 0);
                        release();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Closes the dialog if it is open and lets go of it.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
