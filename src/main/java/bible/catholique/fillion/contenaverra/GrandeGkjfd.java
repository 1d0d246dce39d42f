/*
 * Preference subclass that only forwards the three standard constructors and adds no behavior.
 */
package bible.catholique.fillion.contenaverra;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class GrandeGkjfd  extends Preference {
    public GrandeGkjfd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GrandeGkjfd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrandeGkjfd(Context context) {
        super(context);
    }
}
