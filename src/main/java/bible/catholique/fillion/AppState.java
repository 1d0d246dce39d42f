package bible.catholique.fillion;

/**
 * Process-wide state shared by the database helper and the start screen.
 */
public class AppState {
    // Set once the database file is copied or checked; the start screen waits for it.
    public static volatile boolean databaseReady = false;
    // Key that stored texts are read with (preference eplantePubliq).
    public static String textKey = "DEFAULT";
    // How many times a blessing has been drawn again after an empty result.
    public static int blessRetries = 0;
}
