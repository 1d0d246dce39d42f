package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.AppUtils;

/**
 * The text-size dialog. The choice is stored as prefs "fontSize", the digit the screens append
 * to "1." to get their text scale (0 gives 1.0, 9 gives 1.9).
 */
public enum AppManager {
    INSTANCE;

    private AlertDialog dialog;

    /**
     * Shows the sizes. From the reader the chosen size reopens the same chapter; daily 7 is the
     * settings screen (ctx is its activity), which is rebuilt instead.
     */
    public void openFontDialog(final Context ctx, final int verse, final int bookId, final int chapter, final int chapterCount, final String bookName, final int daily) {
        release();
        final SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(ctx);
        int current = prefs.getInt("fontSize", Integer.parseInt(ctx.getString(R.string.sparcouVerrez)));
        String[] sizes = new String[10];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = (100 + i * 10) + "%";
        }
        dialog = new AlertDialog.Builder(ctx)
                .setSingleChoiceItems(sizes, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putInt("fontSize", which).apply();
                        release();
                        if (daily == 7) {
                            ((Activity) ctx).recreate();
                        } else {
                            // The open reader gives way to the same chapter rebuilt with the new size.
                            AppUtils.INSTANCE.openChapter(ctx, bookName, chapter, bookId, verse, chapterCount, daily);
                            ((Activity) ctx).finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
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
