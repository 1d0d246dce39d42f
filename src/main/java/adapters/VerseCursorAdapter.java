package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.catholique.fillion.R;

/**
 * Cursor adapter of the verse lists (favourites, highlights, notes). Each new row carries a
 * VerseViewHolder in its tag.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    // The list served: 0 favourites, 1 highlights, 2 notes.
    protected final int type;

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int type) {
        super(context, layout, c, from, to, flags);
        this.type = type;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.verseText = view.findViewById(R.id.idelivrPouva);
        holder.verseNumber = view.findViewById(R.id.eartaxeQuaupa);
        holder.chapterNumber = view.findViewById(R.id.yajouterAmertum);
        holder.bookName = view.findViewById(R.id.verse_book);
        holder.commentText = view.findViewById(R.id.verse_comment);
        holder.noteText = view.findViewById(R.id.verse_note);
        holder.menuButton = view.findViewById(R.id.verse_menu);
        holder.shareButton = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }

    /**
     * The views of one verse row: verseNumber shows the "numero" column and chapterNumber the
     * "capitulo" column.
     */
    public static class VerseViewHolder {
        public TextView verseText, verseNumber, chapterNumber, bookName, commentText, noteText;
        public ImageView menuButton, shareButton;
    }
}
