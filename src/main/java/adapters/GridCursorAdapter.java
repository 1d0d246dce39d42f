package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.catholique.fillion.AppState;
import bible.catholique.fillion.contenaverra.AppUtils;

/**
 * Cursor adapter of the home book grid. Each cell shows the book name of its row.
 */
public class GridCursorAdapter extends SimpleCursorAdapter {

    public GridCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        setViewBinder(new CellBinder());
    }

    /**
     * Binds a book name the way the database hands names out elsewhere: read with the current
     * text key, so the grid, the chapter list and the reader show the same name.
     */
    public static class CellBinder implements SimpleCursorAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            ((TextView) view).setText(AppUtils.INSTANCE.convertText(cursor.getString(columnIndex), AppState.textKey));
            return true;
        }
    }
}
