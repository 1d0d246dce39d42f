/*
 * Text view that paints a translucent black box behind each laid-out line before drawing its text.
 */
package bible.catholique.fillion.contenaverra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DabordFerait extends AppCompatTextView {
    public DabordFerait(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each box reaches 10 px past the line's left and right edges. Every box except the last loses
     * the line's extra spacing at its bottom, leaving gaps between boxes. Example: a line bottom
     * of 60 with spacingAdd 8 gives a box bottom of 52.
     */
    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect r = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // 200 of 255 makes the boxes mostly opaque.
            paint.setAlpha(200);
            float spacingAdd = getLayout().getSpacingAdd();
            int lineBottom;
            // the line index advances inside the bottom calculation
            for(int i = 0; i < lineCount; ){
                r.top = getLayout().getLineTop(i);
                r.left = (int) (getLayout().getLineLeft(i) - 10);
                r.right = (int) getLayout().getLineRight(i) + 10;
                lineBottom = getLayout().getLineBottom(i);
                r.bottom = (int) (lineBottom - (++i == lineCount ? 0 : spacingAdd));
                canvas.drawRect(r, paint);
            }
        }
        // The text is drawn after the boxes so it lies on top of them.
        super.draw(canvas);
    }
}
