/*
 * Robolectric tests for the settings screen DangereDixneuf and its SettingsFragment, reached
 * through home's settings menu item, and for the reader AspimAbdenag's text-to-speech and the
 * phone-state broadcast. openSettings fills home, settingsScreen and settings, which later asserts
 * use, so it must run before them. dropStatics clears the static ttsRef after each test so no
 * engine carries over from one test to the next. Values are read from two stores, the AppUtils
 * preferences and the default shared preferences. SpeakingEngine replaces the TextToSpeech shadow
 * in one test to give the engine behaviour that reading and stopping depend on.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.*;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import adapter.ChapterAdapter;
import bible.catholique.fillion.AppState;
import bible.catholique.fillion.AppTestBase;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.*;
import bible.catholique.fillion.serasbatit.*;
import bible.catholique.fillion.structudemotio.ContrefImposer;

/** Settings opened from home's menu or the system's notification settings, the verse after a call, and the reader's reading aloud. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    private DangereDixneuf settings;

    @After
    public void dropStatics() throws Exception {
        // ttsRef is static, so it outlives the activity that set it; reflection sets it back to
        // null after every test.
        Field engine = AspimAbdenag.class.getDeclaredField("ttsRef");
        engine.setAccessible(true);
        engine.set(null, null);
    }

    private LacceptEnvoyer home;
    private ActivityController<DangereDixneuf> settingsScreen;

    private SettingsFragment openSettings() throws Exception {
        home = startHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        // The menu click only records an intent; the screen is built from that intent so it gets
        // the extras home sends.
        settingsScreen = Robolectric.buildActivity(DangereDixneuf.class, shadowOf(home).getNextStartedActivity()).setup();
        settings = settingsScreen.get();
        return fragment(settings);
    }

    private static SharedPreferences prefs() {
        return AppUtils.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
    }

    private static SettingsFragment fragment(DangereDixneuf screen) {
        // The fragment is expected to fill the content frame; any other fragment there makes this
        // cast fail.
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Picks the entry with the value in the list preference's own dialog. */
    private static void choose(SettingsFragment f, ListPreference list, String value) {
        // The click opens androidx's preference dialog fragment, which is looked up by its fixed
        // tag.
        list.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) f.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView items = ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView();
        // The value must be one of the list's entry values; otherwise findIndexOfValue gives -1
        // and no row is clicked.
        int index = list.findIndexOfValue(value);
        items.performItemClick(items.getChildAt(index), index, index);
        // idle() runs the work posted by the click, so the choice is applied before the caller
        // asserts.
        idle();
    }

    @Test
    public void locationSwitchAsksForThePermissionAndExplainsTheAnswer() throws Exception {
        SwitchPreference location = openSettings().findPreference("pref_perm_location");
        location.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // The request is answered by hand with DENIED, because Robolectric does not answer
        // permission requests itself.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(location.isChecked());
        assertEquals(settings.getString(R.string.permission_denied_message), ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, a click turns the switch on without asking; the next
        // click turns it off and shows the disabled message.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        location.performClick();
        assertTrue(location.isChecked());
        location.performClick();
        assertEquals(settings.getString(R.string.permission_disabled_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayOpensItsSystemScreenAndAutostartTheMakersScreen() throws Exception {
        ComponentName autostart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(autostart);
        SettingsFragment f = openSettings();
        SwitchPreference overlay = f.findPreference("pref_perm_overlay");
        overlay.performClick();
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The data URI names the app's own package, so the system screen opens on this app.
        assertEquals("package:bible.catholique.fillion", asked.getDataString());
        // Back from the system screen without the permission: the switch goes off again.
        shadowOf(settings).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertFalse(overlay.isChecked());

        SwitchPreference auto = f.findPreference("pref_perm_autostart");
        // The autostart switch is visible only because its component was registered above.
        assertTrue(auto.isVisible());
        auto.performClick();
        assertEquals(autostart, shadowOf(settings).getNextStartedActivity().getComponent());
        assertEquals(1, prefs().getInt("chinesePermission", 0));
    }

    @Test
    public void toolbarSwitchStartsAndStopsTheToolbarNotification() throws Exception {
        SwitchPreference toolbar = openSettings().findPreference("pref_toolbar");
        // Services started while the screen was set up are cleared, so the next started service
        // comes from the switch.
        shadowOf(settings.getApplication()).clearStartedServices();
        toolbar.performClick();
        Intent started = shadowOf(settings.getApplication()).getNextStartedService();
        assertEquals(AssujeFleuves.class.getName(), started.getComponent().getClassName());
        // The service is started by hand, since Robolectric only records start requests; its
        // foreground notification shows that it posts one.
        AssujeFleuves service = Robolectric.buildService(AssujeFleuves.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        toolbar.performClick();
        Intent stopped;
        // Other services may stop in the same pass, so stopped intents are skipped until one names
        // AssujeFleuves.
        do {
            stopped = shadowOf(settings.getApplication()).getNextStoppedService();
        } while (!stopped.getComponent().getClassName().equals(AssujeFleuves.class.getName()));
        // Turning the toolbar off stores 2 as toolbar_mode.
        assertEquals(2, prefs().getInt("toolbar_mode", 0));
    }

    @Test
    public void callerSwitchShowsAndHidesItsPermissions() throws Exception {
        SettingsFragment f = openSettings();
        SwitchPreference caller = f.findPreference("pref_caller");
        SwitchPreference state = f.findPreference("pref_perm_state");
        SwitchPreference overlay = f.findPreference("pref_perm_overlay");
        // The caller switch starts on, so the first click hides both permission switches and the
        // second shows them again.
        caller.performClick();
        assertFalse(state.isVisible());
        assertFalse(overlay.isVisible());
        caller.performClick();
        assertTrue(state.isVisible());
        assertTrue(overlay.isVisible());
    }

    @Test
    public void nightModeSwitchesAndIsKept() throws Exception {
        LacceptEnvoyer home = startHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        ActivityController<DangereDixneuf> screen = Robolectric.buildActivity(DangereDixneuf.class, shadowOf(home).getNextStartedActivity()).setup();
        DangereDixneuf day = screen.get();
        fragment(day).findPreference("pref_night_mode").performClick();
        // Turning night mode on sets the default night mode to YES and stores modType 2.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, prefs().getInt("modType", 0));
        // The screen is made again in night mode and shows the switch on; off goes back to day.
        idle();
        // Changing the default night mode makes the activity again, so after idle() the controller
        // holds a new instance.
        assertNotSame(day, screen.get());
        SwitchPreference night = fragment(screen.get()).findPreference("pref_night_mode");
        assertTrue(night.isChecked());
        night.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void dailyVerseListSchedulesOrCancelsTheAlarm() throws Exception {
        SettingsFragment f = openSettings();
        ListPreference daily = f.findPreference("pref_daily_verses");
        ShadowAlarmManager alarms = shadowOf(settings.getSystemService(AlarmManager.class));
        // Value "1" schedules a 7-day repeating alarm for ContrefImposer; "0" replaces it, leaving
        // a single alarm with a 1-day interval; "2" cancels all alarms.
        choose(f, daily, "1");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        assertEquals(ContrefImposer.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        choose(f, daily, "0");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
        choose(f, daily, "2");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void timePickerReschedulesTheDailyVerse() throws Exception {
        openSettings().findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateTime(6, 45);
        // The time is stored as "6:45", with no zero padding on the hour; the alarm's trigger time
        // is compared as minutes of the day: 6*60+45 = 405.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(settings.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(6 * 60 + 45, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertEquals("6:45", PreferenceManager.getDefaultSharedPreferences(settings).getString("verTime", ""));
    }

    /** The time picker as API 23 shows it: the spinner dialog instead of the platform picker. */
    private static android.app.Dialog spinnerPicker(SettingsFragment f) {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 23 only around the click, so the fragment takes its older-release
        // branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            f.findPreference("btnDateFilter").performClick();
        } finally {
            // The real level is put back in finally, even if the click throws, so the rest of the
            // test runs at the real level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void olderReleasesSpinnerPickerTellsNoonFromMidnight() throws Exception {
        // commit() writes 12:30 at once, before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("verTime", "12:30").commit();
        SettingsFragment f = openSettings();
        android.app.Dialog picker = spinnerPicker(f);
        Spinner hour = picker.findViewById(R.id.spinner_hour);
        Spinner half = picker.findViewById(R.id.spinner_am_pm);
        // Noon, stored as 12:30, must show as hour 12 with PM and be saved unchanged.
        assertEquals("12", hour.getSelectedItem());
        assertEquals("PM", half.getSelectedItem());
        picker.findViewById(R.id.button_ok).performClick();
        assertEquals("12:30", PreferenceManager.getDefaultSharedPreferences(settings).getString("verTime", ""));

        picker = spinnerPicker(f);
        ((Spinner) picker.findViewById(R.id.spinner_am_pm)).setSelection(0);
        picker.findViewById(R.id.button_ok).performClick();
        assertEquals("0:30", PreferenceManager.getDefaultSharedPreferences(settings).getString("verTime", ""));
    }

    @Test
    public void textSizeOpensTheTextSizeDialog() throws Exception {
        openSettings().findPreference("pref_text_size").performClick();
        androidx.appcompat.app.AlertDialog sizes = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sizes.isShowing());
        ListView items = sizes.getListView();
        // The row at position 5 is stored as fontSize 5: the row index is the stored value.
        items.performItemClick(items.getChildAt(5), 5, 5);
        assertEquals(5, prefs().getInt("fontSize", 0));
    }

    @Test
    public void subscribeOpensTheRemoveAdsScreen() throws Exception {
        openSettings().findPreference("pref_subscribe").performClick();
        next(settings, RuisseProphet.class);
    }

    @Test
    public void menuHidesSettingsAndOpensTheLists() throws Exception {
        openSettings();
        Menu menu = new MenuBuilder(settings);
        // A bare MenuBuilder is passed through onCreatePanelMenu, so the menu is filled as the
        // screen fills it.
        settings.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.findItem(R.id.menu_settings).isVisible());
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        // clickMenuItem delivers a menu item by id, so the favourites and remove-ads entries are
        // checked on this screen.
        shadowOf(settings).clickMenuItem(R.id.menu_fav);
        next(settings, SuperbeAttenti.class);
        shadowOf(settings).clickMenuItem(R.id.menu_ads);
        next(settings, RuisseProphet.class);
    }

    @Test
    public void speechListsTheEnginesLanguagesAndThatLanguagesVoices() throws Exception {
        // Robolectric's engine knows only the languages and voices added here.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-frd-local", Locale.FRANCE, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        SettingsFragment f = openSettings();
        // The init result is delivered by hand, because the shadow does not call the listener.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference languages = f.findPreference("pref_audio_lang");
        ListPreference voices = f.findPreference("pref_audio_voices");
        List<CharSequence> values = Arrays.asList(languages.getEntryValues());
        // en_GB is expected even though only Locale.ENGLISH was added, while de_DE, which was
        // never added, must be missing.
        assertTrue(values.contains("fr_FR") && values.contains("en_GB") && !values.contains("de_DE"));
        // Only the English voice may be listed; the entry shows voice en-us-x-sfg-local as "en_US
        // (Sfg Local)".
        assertArrayEquals(new CharSequence[]{"en_US (Sfg Local)"}, voices.getEntries());

        // Back from another screen, the lists ask a new engine.
        settingsScreen.pause().resume();
        // After resume, the latest engine must be a new one that has not been shut down, and it
        // gets its own init result.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(engine.isShutdown());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        choose(f, languages, "fr_FR");
        // Choosing French rebuilds the voices list with the French voice only.
        assertArrayEquals(new CharSequence[]{"fr_FR (Frd Local)"}, voices.getEntries());
    }

    private static AspimAbdenag openReader() throws Exception {
        LacceptEnvoyer home = startHome();
        GridView books = home.findViewById(R.id.pseratiAssujet);
        // The first book, then its first chapter; each wait holds until the grid or list has
        // children, since they fill after loading.
        books.performItemClick(books.getChildAt(0), 0, books.getItemIdAtPosition(0));
        JmwehDavan book = next(home, JmwehDavan.class);
        GridView chapters = book.findViewById(R.id.irappoMangi);
        idleUntil(() -> chapters.getChildCount() > 0);
        chapters.performItemClick(chapters.getChildAt(0), 0, chapters.getItemIdAtPosition(0));
        AspimAbdenag reader = next(book, AspimAbdenag.class);
        ListView verses = reader.findViewById(android.R.id.list);
        // More than one verse must be shown, because other tests use the second row.
        idleUntil(() -> verses.getChildCount() > 1);
        return reader;
    }

    /** The engine the reader made, started as the platform would. */
    private static ShadowTextToSpeech engineStarted(int status) {
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow never reports init, so the given status stands in for the platform's answer;
        // idle() runs what the reader posts in reply.
        engine.getOnInitListener().onInit(status);
        idle();
        return engine;
    }

    @Test
    public void listenReadsTheChapterAloud() throws Exception {
        AspimAbdenag reader = openReader();
        reader.findViewById(R.id.sound).performClick();
        List<String> spoken = engineStarted(TextToSpeech.SUCCESS).getSpokenTextList();
        ListView verses = reader.findViewById(android.R.id.list);
        assertEquals("Genesis 1", spoken.get(0));
        assertEquals("The first sample heading", spoken.get(1));
        assertEquals(((ChapterAdapter.ViewHolder) verses.getChildAt(0).getTag()).verseText.getText().toString(), spoken.get(2));
        // The chapter title and the heading come first, then each verse of the adapter once, so
        // the count is 2 plus the number of verses.
        assertEquals(2 + verses.getAdapter().getCount(), spoken.size());
    }

    @Test
    public void verseMenuReadsThatVerse() throws Exception {
        AspimAbdenag reader = openReader();
        ListView verses = reader.findViewById(android.R.id.list);
        ChapterAdapter.ViewHolder second = (ChapterAdapter.ViewHolder) verses.getChildAt(1).getTag();
        second.markIcon.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        // The rows are menu items, so the one with the listen id is found by scanning rather than
        // by a fixed position.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.listen) shadowOf(menu).clickOnItem(i);
        }
        List<String> spoken = engineStarted(TextToSpeech.SUCCESS).getSpokenTextList();
        // Reading one verse speaks exactly two texts: book, chapter and verse number, then the
        // verse text.
        assertEquals(Arrays.asList("Genesis 1 2", second.verseText.getText().toString()), spoken);
    }

    @Test
    public void readerSpeaksTheLanguageChosenInSettingsWithoutTheFormerLanguagesVoice() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALIAN);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        ShadowTextToSpeech.addVoice(new Voice("it-it-x-itd-local", Locale.ITALY, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        SettingsFragment f = openSettings();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference languages = f.findPreference("pref_audio_lang");
        ListPreference voices = f.findPreference("pref_audio_voices");
        choose(f, languages, "it_IT");
        choose(f, voices, voices.getEntryValues()[0].toString());
        // Italian, then one of its voices, then German is chosen, so the German reader must not
        // keep the Italian voice.
        choose(f, languages, "de_DE");

        AspimAbdenag reader = openReader(home);
        reader.findViewById(R.id.sound).performClick();
        ShadowTextToSpeech engine = engineStarted(TextToSpeech.SUCCESS);
        // The language is expected as Locale.GERMANY, although Locale.GERMAN was the language made
        // available.
        assertEquals(Locale.GERMANY, engine.getCurrentLanguage());
        assertEquals(Locale.GERMANY, engine.getCurrentVoice().getLocale());
    }

    /**
     * The platform engine reports speaking until stopped, refuses null text, and reports each
     * pause with an id done; Robolectric's engine does none of these.
     */
    @Implements(TextToSpeech.class)
    public static class SpeakingEngine extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Speaking lasts until stop() is called, so a second click on listen sees a reading in
            // progress.
            return !isStopped();
        }

        @Implementation
        protected int speak(CharSequence text, int queueMode, android.os.Bundle params, String utteranceId) {
            // A null text gives ERROR, as the platform does, instead of being recorded.
            return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
        }

        @Implementation
        protected int playSilence(long durationInMs, int queueMode, java.util.HashMap<String, String> params) {
            String id = params == null ? null : params.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
            // onDone is posted to the main looper rather than called directly, so it arrives after
            // playSilence returns and only for a pause that has an id.
            if (id != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> getUtteranceProgressListener().onDone(id));
            return TextToSpeech.SUCCESS;
        }
    }

    @Test
    @Config(shadows = SpeakingEngine.class)
    public void listenAgainStopsTheReadingAndOnceMoreReadsAChapterReadToItsEndFromItsStart() throws Exception {
        AspimAbdenag reader = openReader();
        View listen = reader.findViewById(R.id.sound);
        listen.performClick();
        ShadowTextToSpeech engine = engineStarted(TextToSpeech.SUCCESS);
        assertFalse(engine.isStopped());
        // A second click during reading stops the engine.
        listen.performClick();
        assertTrue(engine.isStopped());

        List<String> read = engine.getSpokenTextList();
        listen.performClick();
        // The texts spoken after the third click must equal everything spoken before, so the
        // chapter starts again from its title.
        assertEquals(read, engine.getSpokenTextList().subList(read.size(), engine.getSpokenTextList().size()));
    }

    @Test
    public void engineFailureShowsTheMessage() throws Exception {
        AspimAbdenag reader = openReader();
        reader.findViewById(R.id.sound).performClick();
        engineStarted(TextToSpeech.ERROR);
        // An init failure shows the first message of the epreseExtermi array.
        assertEquals(reader.getResources().getStringArray(R.array.epreseExtermi)[0], ShadowToast.getTextOfLatestToast());

        // An utterance that fails is reported on the engine's own thread.
        ShadowToast.reset();
        reader.findViewById(R.id.sound).performClick();
        UtteranceProgressListener progress = engineStarted(TextToSpeech.SUCCESS).getUtteranceProgressListener();
        // The error is raised on a separate thread; its uncaught-exception handler records any
        // throwable, and join() waits before checking that there is none.
        Throwable[] failure = new Throwable[1];
        Thread engineThread = new Thread(() -> progress.onError("Chapter"));
        engineThread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        engineThread.start();
        engineThread.join();
        assertNull(failure[0]);
        // The message appears only after idle(), so it is shown from work posted to the main
        // looper, not from the engine's thread.
        idle();
        assertEquals(reader.getResources().getStringArray(R.array.epreseExtermi)[0], ShadowToast.getTextOfLatestToast());
    }

    /** The phone's state, broadcast as the platform does. */
    private static void phone(String state) {
        // The broadcast carries only EXTRA_STATE; idle() lets the receivers run before the caller
        // checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }

    @Test
    public void aCallThatEndsShowsAVerseUnlessTheCallerSwitchIsOff() throws Exception {
        SwitchPreference caller = openSettings().findPreference("pref_caller");
        shadowOf(settings.getApplication()).clearNextStartedActivities();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing alone opens nothing; only the move back to IDLE opens the verse screen, with
        // from set to "call".
        assertNull(shadowOf(settings.getApplication()).getNextStartedActivity());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        Intent opened = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals("call", opened.getStringExtra("from"));
        JerameeFrapper screen = Robolectric.buildActivity(JerameeFrapper.class, opened).setup().get();
        idle();
        // The verse label must end in chapter:verse after a space, as in a name followed by 3:16.
        assertTrue(((TextView) screen.findViewById(R.id.ucontenSuivez)).getText().toString().matches(".+ \\d+:\\d+"));
        // A tap on the verse opens the reader with the chapter count of the verse's book.
        int[] counts = chapterCounts(screen);
        assertEquals(counts[0], counts[1]);

        // With the caller switch off, a full call from OFFHOOK to IDLE opens nothing.
        caller.performClick();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(shadowOf(settings.getApplication()).getNextStartedActivity());
    }

    @Test
    public void notificationSettingsOpenSettingsInTheStoredMode() throws Exception {
        idleUntil(() -> AppState.databaseReady);
        // Night mode is stored before the entry starts, so settings must open in that mode with no
        // menu step.
        prefs().edit().putInt("modType", 2).commit();
        Intent fromSystem = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES).setPackage("bible.catholique.fillion");
        // The intent the system sends for notification settings must resolve to LongueOrdonne.
        assertEquals(LongueOrdonne.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(fromSystem, 0).activityInfo.name);
        LongueOrdonne entry = Robolectric.buildActivity(LongueOrdonne.class, fromSystem).setup().get();
        // The entry starts settings with NO_HISTORY set.
        assertTrue((shadowOf(entry).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue(fragment(next(entry, DangereDixneuf.class)).<SwitchPreference>findPreference("pref_night_mode").isChecked());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
