package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.catholique.fillion.R;

/**
 * Cursor adapter of the chapter grid. Each new cell carries a ViewHolder in its tag.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(R.id.wmeprisaDehors);
        view.setTag(holder);
        return view;
    }

    /**
     * The chapter number view of a cell.
     */
    public static class ViewHolder {
        public TextView textView;
    }
}
