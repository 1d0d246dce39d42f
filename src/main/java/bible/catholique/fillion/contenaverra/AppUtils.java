package bible.catholique.fillion.contenaverra;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.widget.ListViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.selvera.BibleDatabase;
import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.R;
import bible.catholique.fillion.athenieattaque.PardesInfame;
import bible.catholique.fillion.serasbatit.AspimAbdenag;
import bible.catholique.fillion.serasbatit.ProchTrava;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Helpers the screens, services and the database share: preferences, verse marks and colours,
 * messages, sharing, the daily verse and its alarm, the toolbar, store links and device facts.
 */
public enum AppUtils {
    INSTANCE;

    /**
     * Mark ids stored in versiculos.mark are 1 to 10, in the order of the colour sheet's buttons;
     * 0 means unmarked.
     */
    private static final String[] MARK_COLORS = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    // The same colours the sheet's buttons show.
    private static final int[] MARK_VALUES = {R.color.soft_gray, R.color.soft_blue, R.color.soft_pink, R.color.soft_skyblue,
            R.color.soft_marineblue, R.color.soft_yellow, R.color.soft_orange, R.color.soft_violet, R.color.soft_green, R.color.soft_brown};
    /**
     * The verse-image backgrounds: a background id indexes one of them.
     */
    private static final int[] BACKGROUNDS = {R.drawable.verse_bg_1, R.drawable.verse_bg_2, R.drawable.verse_bg_3,
            R.drawable.verse_bg_4, R.drawable.verse_bg_5, R.drawable.verse_bg_6};
    private static final String FILE_PROVIDER = "bible.catholique.fillion.fileprovider";
    private static final String RECEIVER_PACKAGE = "bible.catholique.fillion.";

    /**
     * The makers' autostart settings screens; the first that resolves on the device is the one
     * to open.
     */
    public final Intent[] autoStartIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"))
    };

    // False once the user has left the app through an exit button, until the next start.
    private boolean running = true;

    // ------------------------------ preferences and session ------------------------------

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * Starts the app's session (home calls it on create) and registers for push messages when no
     * token is stored or the app was updated since. Firebase starts only with the project's
     * google-services values; without them there is no token to ask for.
     */
    public void init(Context context) {
        running = true;
        SharedPreferences prefs = getPreferences(context);
        if ((prefs.getString("registration_id", "").isEmpty() || prefs.getInt("appVersion", 0) != getVersionCode(context))
                && !FirebaseApp.getApps(context).isEmpty()) {
            PardesInfame.getInstance().registerToken(context);
        }
    }

    /**
     * Called with false when the user leaves through an exit button or home is destroyed.
     */
    public void setRunning(Context context, boolean running) {
        this.running = running;
    }

    /**
     * A screen that comes back after the session ended closes itself.
     */
    public boolean shouldFinish(Activity activity) {
        return !running && !activity.isFinishing();
    }

    /**
     * Stores once the referrer the store gave the install (prefs installRef), which the push
     * registration sends.
     */
    public void load(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs.contains("installRef")) return;
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        prefs.edit().putString("installRef", client.getInstallReferrer().getInstallReferrer()).apply();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Starts the two ad networks.
     */
    public void initSdk(Context context) {
        MobileAds.initialize(context);
        AudienceNetworkAds.initialize(context);
    }

    /**
     * Starts the Facebook SDK (once) and its app-event logging (installs and sessions).
     */
    public void initLogging(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp((Application) context.getApplicationContext());
    }

    // ------------------------------ texts ------------------------------

    /**
     * Texts are stored as they read under "DEFAULT", the only key the app sets, so the stored
     * text is the text.
     */
    public String convertText(String text, String key) {
        return text;
    }

    /**
     * A note's stored date ("yyyy-MM-dd HH:mm:ss") in the device's medium date style.
     */
    public String formatDate(String date) {
        try {
            Date stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(stored);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * A voice name with each word capitalised: "female 1 local" gives "Female 1 Local".
     */
    public String formatVoiceName(String name) {
        StringBuilder result = new StringBuilder();
        for (String word : name.trim().split(" ")) {
            if (word.isEmpty()) continue;
            if (result.length() > 0) result.append(' ');
            result.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1));
        }
        return result.toString();
    }

    /**
     * The text to share for a verse. "FB" is the quote alone (the link goes with the post), "WA"
     * puts the reference in bold first, any other target quotes the verse; both add the store link.
     */
    public String buildShareText(Context context, String target, String bookName, String chapter, String verse, String text) {
        String plain = Html.fromHtml(text).toString().trim();
        String reference = bookName + " " + chapter + ":" + verse;
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        switch (target) {
            case "FB":
                return "\"" + plain + "\" (" + reference + ")";
            case "WA":
                return "*" + reference + "*\n" + plain + "\n" + link;
            default:
                return "\"" + plain + "\"\n" + reference + "\n" + link;
        }
    }

    /**
     * Verse text size in sp: the base size for up to 150 characters, smaller for longer texts,
     * down to 60% of it.
     */
    public float computeTextSize(int size, String text) {
        if (text.length() <= 150) return size;
        return Math.max(size * 150f / text.length(), size * 0.6f);
    }

    // ------------------------------ marks and colours ------------------------------

    /**
     * The mark id stored for a colour name, 0 for a name not in the sheet.
     */
    public int markIdForColor(String colorName) {
        for (int i = 0; i < MARK_COLORS.length; i++) {
            if (MARK_COLORS[i].equals(colorName)) return i + 1;
        }
        return 0;
    }

    /**
     * The colour name of a stored mark id (1 to 10).
     */
    public String colorNameForMark(int markId) {
        return MARK_COLORS[markId - 1];
    }

    public int resolveColor(Context context, String colorName) {
        return ContextCompat.getColor(context, MARK_VALUES[markIdForColor(colorName) - 1]);
    }

    /**
     * Fades the view's background from one colour to another, after delay ms. A null view (its
     * row scrolled away) is left alone.
     */
    public void animateHighlight(Context context, final View view, int fromColor, int toColor, int duration, int delay) {
        if (view == null) return;
        ValueAnimator animator = ValueAnimator.ofArgb(fromColor, toColor);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    // ------------------------------ views and windows ------------------------------

    /**
     * The row view shown for a list position, or null when that row is not on screen.
     */
    public View getViewAt(int position, AbsListView list) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public void scrollListBy(ListView list, int y) {
        ListViewCompat.scrollListBy(list, y);
    }

    /**
     * Selects the list position once the list has been laid out with the rows it now holds.
     */
    public void selectAfterLayout(final ListView list, final int position) {
        list.post(new Runnable() {
            @Override
            public void run() {
                list.setSelection(position);
            }
        });
    }

    /**
     * Takes no taps for the given time, so a double tap does not act twice.
     */
    public void pauseView(final View view, int millis) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }

    /**
     * Shows the message in a snackbar at the bottom of root. duration is "LONG" or "SHORT"; type
     * tells what the message is about (0 copy, 1 favourite, 2 notes, 3 mark, 4 speech).
     */
    public void showMessage(Context context, View root, String message, String duration, int type) {
        Snackbar.make(root, message, duration.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Colours the status bar in the app's main text colour.
     */
    public void setupWindow(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.xnecouteLivres));
        }
    }

    /**
     * Sets the text scale (1.0 to 1.9, from prefs fontSize) on the context's resources.
     */
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ------------------------------ verse images ------------------------------

    public int getRandomBackgroundId(Context context) {
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundId) {
        return ContextCompat.getDrawable(context, BACKGROUNDS[backgroundId % BACKGROUNDS.length]);
    }

    /**
     * The view as drawn, in a bitmap of its size.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A content Uri other apps can read for the image. With addToGallery it is put in the
     * device's pictures under title and description; otherwise, or when that fails, it is
     * written as fileName.png in folder of the cache (inCache) or the app's external files, and
     * shared through the app's FileProvider. Null when it cannot be written.
     */
    public Uri saveBitmapToUri(Context context, Bitmap bitmap, boolean addToGallery, String title, String description, String fileName, String folder, boolean inCache) {
        if (addToGallery) {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
            if (url != null) return Uri.parse(url);
        }
        File dir = new File(inCache ? context.getCacheDir() : context.getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return FileProvider.getUriForFile(context, FILE_PROVIDER, file);
    }

    // ------------------------------ reading ------------------------------

    /**
     * Opens the reader at that chapter and verse; daily 1 shows the verse as the day's verse.
     */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(context, AspimAbdenag.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        // The context may be the application's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The chapter last read in the book, as the reader and the chapter grid store it.
     */
    public String getLastChapter(Context context, String bookName) {
        return getPreferences(context).getString("last" + bookName, null);
    }

    /**
     * The day's verse: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter, 6 the
     * day it was drawn (yyyyMMdd), 7 background id. Drawn once a day from the blessings and kept
     * in prefs dailyVerse; empty when none can be drawn.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String today = today();
        ArrayList<String> daily = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(prefs.getString("dailyVerse", "[]"));
            if (stored.length() == 8 && stored.getString(6).equals(today)) {
                for (int i = 0; i < stored.length(); i++) daily.add(stored.getString(i));
                return daily;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BibleDatabase database = BibleDatabase.getInstance(context);
        // Opened when closed and kept open, as the provider does: a release here could close the
        // connection under a book list loading at the same time.
        if (!database.isDatabaseOpen()) database.openDatabase();
        ArrayList<String> blessing = database.getBlessing();
        if (blessing.size() == 5) {
            // getBlessing gives verse, book id, chapter, book name, text.
            daily.add(String.valueOf(database.getChapterCount(Integer.parseInt(blessing.get(1)))));
            daily.add(blessing.get(4));
            daily.add(blessing.get(1));
            daily.add(blessing.get(3));
            daily.add(blessing.get(0));
            daily.add(blessing.get(2));
            daily.add(today);
            daily.add(String.valueOf(getRandomBackgroundId(context)));
            prefs.edit().putString("dailyVerse", new JSONArray(daily).toString()).apply();
        }
        return daily;
    }

    private String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // ------------------------------ daily-verse alarm ------------------------------

    public String getDefaultVerseTime() {
        return "8:00";
    }

    /**
     * Sets a repeating alarm ("day" or "week") at time ("h:m") for the receiver named relative to
     * bible.catholique.fillion, or cancels it ("never"). type is the AlarmManager type (1 RTC).
     * The time is stored under prefKey and the frequency under verFreq in the default prefs.
     */
    public void scheduleAlarm(int type, String time, Context context, String frequency, String receiver, int requestCode, String prefKey) {
        Intent intent = new Intent().setClassName(context, RECEIVER_PACKAGE + receiver);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (frequency.equals("never")) {
            alarmManager.cancel(alarmIntent);
        } else {
            String[] hourMinute = time.split(":");
            Calendar first = Calendar.getInstance();
            first.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
            first.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
            first.set(Calendar.SECOND, 0);
            first.set(Calendar.MILLISECOND, 0);
            if (first.getTimeInMillis() <= System.currentTimeMillis()) first.add(Calendar.DAY_OF_YEAR, 1);
            long interval = frequency.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
            alarmManager.setRepeating(type, first.getTimeInMillis(), interval, alarmIntent);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, time).putString("verFreq", frequency).apply();
    }

    /**
     * Posts the daily-verse notification now (push command FOR).
     */
    public void handleForceNotification(Context context) {
        context.sendBroadcast(new Intent().setClassName(context, RECEIVER_PACKAGE + "structudemotio.ContrefImposer"));
    }

    // ------------------------------ toolbar notification ------------------------------

    public void startToolbar(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, AssujeFleuves.class));
    }

    public void setToolbarServiceRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    /**
     * The settings switch pref_toolbar.
     */
    public void setToolbarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    /**
     * The toolbar is to run: switched on, and the app may post notifications.
     */
    public boolean isToolbarAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false) && !isToolbarDisabled(context);
    }

    /**
     * The app's notifications are turned off, so the toolbar cannot show.
     */
    public boolean isToolbarDisabled(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // ------------------------------ prompts ------------------------------

    /**
     * No prompt (rate, toolbar, shortcut) was shown today.
     */
    public boolean canShowDialog(Context context) {
        return !getPreferences(context).getString("promptDay", "").equals(today());
    }

    /**
     * Asks for a rating; yes opens the store page and stops the rate prompts (rateMeNow,
     * rateMeCall).
     */
    public Dialog showRateDialog(final Context context, Activity activity) {
        getPreferences(context).edit().putString("promptDay", today()).apply();
        Dialog dialog = new AlertDialog.Builder(activity, R.style.popupRationaleStyle)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        getPreferences(context).edit().putInt("rateMeNow", 1).putInt("rateMeCall", 1).apply();
                        rateApp(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }

    /**
     * The rate prompt from the reader: at most once a day, until the user has rated.
     */
    public void showRating(Context context, Activity activity) {
        if (getPreferences(context).getInt("rateMeNow", 0) == 0 && canShowDialog(context)) {
            showRateDialog(context, activity);
        }
    }

    /**
     * Offers a feature; kind "tool" is the toolbar notification, which yes switches on and starts
     * (and stops the prompt, rateMeTool).
     */
    public Dialog showPromptDialog(final Activity activity, final String kind) {
        getPreferences(activity).edit().putString("promptDay", today()).apply();
        Dialog dialog = new AlertDialog.Builder(activity, R.style.popupRationaleStyle)
                .setTitle(R.string.app_name)
                .setMessage(R.string.toolbar_prompt_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Analytics.INSTANCE.logEvent(activity, "Prompt", kind, "Yes");
                        getPreferences(activity).edit().putInt("rateMeTool", 1).apply();
                        setToolbarEnabled(activity, true);
                        startToolbar(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }

    /**
     * Home-screen shortcuts the launcher can take from the app: the one to its start, where the
     * launcher pins shortcuts.
     */
    public int getShortcutCount(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context) ? 1 : 0;
    }

    /**
     * Asks the launcher to pin a shortcut to the app's start, and records it (ShorcutInstalled).
     */
    public void createShortcut(Context context) {
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "start")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(new Intent(context, ProchTrava.class).setAction(Intent.ACTION_MAIN))
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        getPreferences(context).edit().putInt("ShorcutInstalled", 1).putString("promptDay", today()).apply();
    }

    // ------------------------------ store, links and features ------------------------------

    public void rateApp(Context context) {
        try {
            openUrl(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Push links open only where the app may start a screen from the background (overlay
     * permission from API 23).
     */
    public boolean canHandleLink(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * A feature ("str" the store, "vid" the videos) is on when its link is stored in prefs under
     * its key.
     */
    public boolean isFeatureEnabled(Context context, String feature) {
        return !getPreferences(context).getString(feature, "").isEmpty();
    }

    public void openFeature(Context context, String feature) {
        openUrl(context, getPreferences(context).getString(feature, ""));
    }

    // ------------------------------ ads ------------------------------

    /**
     * Where the ad chain starts (prefs adMode): 0 none, 1 Audience Network native, 2 AdMob
     * native, 3 web banner, 4 AdMob banner.
     */
    public int getAdMode(Context context) {
        return getPreferences(context).getInt("adMode", 1);
    }

    /**
     * 1 when AdMob native ads are used (prefs nativeMode), otherwise its banner.
     */
    public int getNativeMode(Context context) {
        return getPreferences(context).getInt("nativeMode", 1);
    }

    /**
     * A banner as wide as the activity's screen.
     */
    public AdSize getBannerSize(Context context, Activity activity) {
        return new AdSize(pxToDp(context, activity.getResources().getDisplayMetrics().widthPixels), 50);
    }

    /**
     * Fills a native ad layout (title, body and action views) from the ad; the body shows only
     * with withBody.
     */
    public void populateNativeAd(NativeAd ad, NativeAdView adView, boolean withBody) {
        TextView headline = adView.findViewById(R.id.vdemeraJoyeux);
        TextView body = adView.findViewById(R.id.ndernieRecomp);
        Button action = adView.findViewById(R.id.lreussiQuelle);
        headline.setText(ad.getHeadline());
        adView.setHeadlineView(headline);
        if (withBody) {
            body.setText(ad.getBody());
            adView.setBodyView(body);
        } else {
            body.setVisibility(View.GONE);
        }
        action.setText(ad.getCallToAction());
        adView.setCallToActionView(action);
        adView.setNativeAd(ad);
    }

    // ------------------------------ device and app ------------------------------

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The media volume, which speech plays on, is off.
     */
    public boolean shouldWarnTts(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramAvailable(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookAvailable(Context context) {
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android") || isPackageInstalled(context, "com.facebook.lite");
    }

    /**
     * 1 when the app is installed, else 0: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome.
     */
    public int getSocialStatus(int network, Context context) {
        boolean installed;
        switch (network) {
            case 1:
                installed = isFacebookAvailable(context);
                break;
            case 2:
                installed = isPackageInstalled(context, "com.twitter.android");
                break;
            case 3:
                installed = isInstagramAvailable(context);
                break;
            case 4:
                installed = isWhatsAppInstalled(context);
                break;
            default:
                installed = isPackageInstalled(context, "com.android.chrome");
                break;
        }
        return installed ? 1 : 0;
    }

    public String getAppName() {
        return EmbrasRompue.getAppContext().getString(R.string.app_name);
    }

    /**
     * The Android release of the device.
     */
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getSimCountryIso();
    }

    public int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The store that installed the app, null when it was installed otherwise.
     */
    public String getInstallSource(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk")
                || "Android".equals(telephony.getNetworkOperatorName());
    }

    // ------------------------------ permissions ------------------------------

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String... permissions) {
        return new PermissionRequest.Builder(fragment, requestCode, permissions)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /**
     * True when the app may draw over other apps; otherwise opens that setting for the fragment
     * (its onActivityResult checks the answer) and returns false.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return true;
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 0);
        return false;
    }
}
