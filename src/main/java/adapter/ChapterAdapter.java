/*
 * Builds the reader's verse rows from a cursor. SimpleCursorAdapter inflates each row and binds
 * the mapped columns. newView also looks up the row's child views once and keeps them in a
 * ViewHolder tag, so later code can reach a row's number, text, comment, note, subheading and
 * icons without searching the layout again.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.catholique.fillion.R;

/**
 * Cursor adapter of the reader's verse rows. Each new row carries a ViewHolder in its tag.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.verseNumber = view.findViewById(R.id.usappelOuverte);
        holder.verseText = view.findViewById(R.id.idelivrPouva);
        holder.comment = view.findViewById(R.id.verse_comment);
        holder.note = view.findViewById(R.id.verse_note);
        holder.subheading = view.findViewById(R.id.verse_subheading);
        holder.markIcon = view.findViewById(R.id.verse_mark);
        holder.shareIcon = view.findViewById(R.id.verse_share);
        // The tag is set only when a row is inflated. A recycled row goes to bindView, not here,
        // and keeps the holder it was first given.
        view.setTag(holder);
        return view;
    }

    /**
     * The views of one verse row.
     */
    public static class ViewHolder {
        public TextView verseNumber, verseText, comment, note, subheading;
        public ImageView markIcon, shareIcon;
    }
}
