package app.selvera;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method that makes the links in the reader's comments clickable. One instance serves
 * every text view.
 */
public class LinkMethods extends LinkMovementMethod {

    private static LinkMethods instance;

    public static MovementMethod getMovementMethod() {
        if (instance == null) {
            instance = new LinkMethods();
        }
        return instance;
    }
}
