/*
 * Builds the app's settings screen from a preferences XML chosen by Android version, then hides
 * entries that do not apply to the device or to stored app values. A TextToSpeech engine is
 * created in onCreatePreferences and again in onResume after onPause has shut it down. Its onInit
 * callback fills the language list and then the voice list, and a later language change refills
 * the voices. The fragment is its own preference-change listener: it requests permissions through
 * EasyPermissions (codes 25 and 35), flips night mode, starts or stops the toolbar service and
 * schedules the daily verse alarm. The options menu opens other screens or a mail chooser for
 * feedback.
 */
package app.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.serasbatit.SuperbeAttenti;
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.serasbatit.HommesMiserab;
import bible.catholique.fillion.serasbatit.RuisseProphet;
import bible.catholique.fillion.contenaverra.Analytics;
import bible.catholique.fillion.contenaverra.AppUtils;
import bible.catholique.fillion.contenaverra.AssujeFleuves;

import dialogs.AppManager;

import pub.devrel.easypermissions.EasyPermissions;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat
	implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		TimePickerDialog.OnTimeSetListener,
		TextToSpeech.OnInitListener,
		EasyPermissions.PermissionCallbacks {

	/**
	 * Engine behind both audio lists. Set in onCreatePreferences, rebuilt in onResume when null,
	 * and nulled in onPause.
	 */
	private TextToSpeech tts;
	private final AppUtils  settingsHelper = AppUtils.INSTANCE;
	private final Analytics analytics      = Analytics.INSTANCE;
	/**
	 * Default SharedPreferences holding the pref_* keys of this screen. It is read alongside the
	 * store from settingsHelper.getPreferences, which holds keys such as modType, fontSize and
	 * toolbar.
	 */
	private       SharedPreferences prefs;
	private Context   context;
	/**
	 * Set once the font dialog is opened. onStop and onDestroy then call
	 * AppManager.INSTANCE.release().
	 */
	private boolean textSizeChanged;
	private Activity  activity;

	private TimePickerDialog timePickerDialog;
	private Dialog           customTimeDialog;

	/**
	 * An AppCompatDelegate night mode read from "modType". Because MODE_NIGHT_NO is 1 and
	 * MODE_NIGHT_YES is 2, the plain 1 and 2 written back to "modType" are those two modes.
	 */
	private int     nightModeType;
	/**
	 * True once any of settingsHelper.autoStartIntents resolves to an activity; it decides whether
	 * the autostart switch is shown.
	 */
	private boolean autostartFound = false;
	/**
	 * Looked up by key in onCreatePreferences; each is null when the loaded XML has no such key.
	 */
	private SwitchPreference locationPreference, statePreference, overlayPreference;
	private ListPreference   audioLangPreference, voicesPreference, dailyVersesPreference;
	/**
	 * Verse time in "H:MM" form, read from the "verTime" preference.
	 */
	private String           dailyTime;

	/**
	 * Null-safe. Only onPause clears the field, for onResume to make a new engine; the other
	 * teardown paths may stop and shut down the same engine again.
	 */
	private void shutdownTts(TextToSpeech tts) {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	/**
	 * Pairs a stored preference value (key) with its displayed text (label). Lists of entries are
	 * sorted with ORDER_BY_LABEL.
	 */
	static class VoiceEntry implements Comparable<VoiceEntry> {
		private final String key;
		private final String label;

		VoiceEntry(String key, String label) {
			this.key = key;
			this.label = label;
		}

		/**
		 * Upper-cases both labels with the default locale and then compares ignoring case, so
		 * "english" sorts before "French".
		 */
		public static Comparator<VoiceEntry> ORDER_BY_LABEL = new Comparator<VoiceEntry>() {
			@Override
			public int compare(VoiceEntry e1, VoiceEntry e2) {
				return e1.getLabel().toUpperCase().compareToIgnoreCase(e2.getLabel().toUpperCase());
			}
		};

		public String getLabel() {
			return label;
		}

		@Override
		public int compareTo(VoiceEntry another) {
			return 0;
		}
	}

	/**
	 * Walks every locale the runtime knows and keeps those the engine can speak at language level
	 * or better. It then fills pref_audio_lang with capitalised display names as labels and
	 * Locale.toString() forms such as "fr_FR" as values.
	 */
	private void populateLanguages() {

		Collection<VoiceEntry> result = new ArrayList<>();

		Locale[] languages = Locale.getAvailableLocales();

		for (Locale locale : languages) {
			try {
				// LANG_AVAILABLE, LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE all count.
				if (tts != null && tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
					// Capitalises only the first character, e.g. "français (France)" becomes
					// "Français (France)". The display name is in the device's default language.
					String name = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
					// The "lang_COUNTRY" value stored here is what populateVoices later cuts at
					// "_" to match voices.
					result.add(new VoiceEntry(String.valueOf(locale), name));
				}
			} catch (MissingResourceException ignored) {

			}
		}
		// Copies into a List because Collections.sort needs one.
		final List<VoiceEntry> list = new ArrayList<>(result);
		Collections.sort(list, VoiceEntry.ORDER_BY_LABEL);

		CharSequence[] entries = new CharSequence[list.size()];
		CharSequence[] keys = new CharSequence[list.size()];

		for (int i = 0, entriesLength = entries.length; i < entriesLength; i++) {
			entries[i] = list.get(i).label;
			keys[i] = list.get(i).key;
		}

		// With no available language, the entries and enabled state from the XML stay unchanged.
		if (entries.length > 0) {
			audioLangPreference.setEntries(entries);
			audioLangPreference.setEntryValues(keys);
			audioLangPreference.setEnabled(true);
		}

		// Fills in the resource default only while nothing is saved. setValue persists it, so the
		// check fails on later runs.
		if (prefs.getString("pref_audio_lang", null) == null) {
			audioLangPreference.setValue(getString(R.string.default_tts_language));
		}
	}

	/**
	 * Both bounds are inclusive.
	 */
	@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
	private static boolean isSdkInRange(int minInclusive, int maxInclusive) {
		return (Build.VERSION.SDK_INT >= minInclusive && Build.VERSION.SDK_INT <= maxInclusive);
	}

	/**
	 * True on API 21 and 22 only. showTimePicker also adds API 23 when choosing the spinner
	 * dialog.
	 */
	private static boolean isBuggyAndroid() {
		return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	/**
	 * Lists the engine's voices whose locale starts with the saved language code, labels them
	 * readably and stores a ";"-joined description of each voice as its value. The preference is
	 * hidden when there is no engine or the device is below API 21.
	 */
	private void populateVoices() {
		if (tts == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			voicesPreference.setVisible(false);
			return;
		}if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Collection<VoiceEntry> result = new ArrayList<>();
			try {
				Set<Voice> voices = tts.getVoices();
				if (voices != null) {
					for (Voice voice : voices) {
						// Re-read for each voice from the default preferences, with the resource
						// default used when nothing is saved.
						String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.default_tts_language));

						if (lang.contains("_")) {
							// Only the language part is kept: "fr_FR" becomes "fr", so "fr_FR" and
							// "fr_CA" voices both match.
							lang = lang.split("_")[0];
						}

						if (voice.getLocale().toString().startsWith(lang)) {
							// Value format is
							// name;locale;quality;latency;networkRequired;features, and it is
							// stored under pref_audio_voices.
							String key = voice.getName()
								+ ";" + voice.getLocale()
								+ ";" + voice.getQuality()
								+ ";" + voice.getLatency()
								+ ";" + voice.isNetworkConnectionRequired()
								+ ";" + voice.getFeatures();

							result.add(new VoiceEntry(key, voice.getName()));
						}
					}
				} else {
					// Prompt the user to try and download some voices to their device.
					Intent installIntent = new Intent();
					// Reached when getVoices() returns null; it starts the engine's data installer
					// instead of listing anything.
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}
			} catch (Exception ex) {

			}
			final List<VoiceEntry> list = new ArrayList<>(result);
			Collections.sort(list, VoiceEntry.ORDER_BY_LABEL);

			int numItems = list.size();
			CharSequence[] entries = new CharSequence[numItems];
			CharSequence[] keys = new CharSequence[numItems];

			// Label rewriting. "en-us#female_1-local" gives name "female 1 local" and prefix
			// "en_US", so the label becomes "en_US (" + formatVoiceName result + ")". The part
			// before "#" or "-x-" is split on "-" and its second piece upper-cased, so it must
			// have a language-country form such as "en-us".
			for (int i = 0, entriesLength = entries.length; i < entriesLength; i++) {
				// Each step works on the result of the previous one
				String nameAndLocale = list.get(i).label;
				if (nameAndLocale.contains("#")) {
					String[] nameAndLocaleArray = nameAndLocale.split("#");
					String name;
					name = nameAndLocaleArray[1].replace("_", " ").replace("-", " ");
					String[] localeArray = nameAndLocaleArray[0].split("-");
					nameAndLocale = localeArray[0] + "_" + localeArray[1].toUpperCase() + " (" + settingsHelper.formatVoiceName(name) + ")";
				}
				// A name like "fr-fr-x-abc-local" splits into "fr-fr" and "abc-local", giving
				// "fr_FR (" + formatted "abc local" + ")".
				if (nameAndLocale.contains("-x-")) {
					String[] nameAndLocaleArray = nameAndLocale.split("-x-");
					String[] localeArray = nameAndLocaleArray[0].split("-");
					String name;
					name = nameAndLocaleArray[1].replace("-", " ");
					nameAndLocale = localeArray[0] + "_" + localeArray[1].toUpperCase() + " (" + settingsHelper.formatVoiceName(name) + ")";
				}
				// Any hyphen still left: "a-b" becomes "a (b formatted)" and "a-b-c" becomes "a_b
				// (c formatted)". Other piece counts leave the label as it is.
				if (nameAndLocale.contains("-")) {
					String[] nameAndLocaleArray = nameAndLocale.split("-");
					if (nameAndLocaleArray.length == 2) {
						nameAndLocale = nameAndLocaleArray[0] + " (" + settingsHelper.formatVoiceName(nameAndLocaleArray[1]) + ")";
					} else if (nameAndLocaleArray.length == 3) {
						nameAndLocale = nameAndLocaleArray[0] + "_" + nameAndLocaleArray[1] + " (" + settingsHelper.formatVoiceName(nameAndLocaleArray[2]) + ")";
					}
				}

				entries[i] = nameAndLocale;
				keys[i] = list.get(i).key;
			}

			// Same rule as the language list: with no matching voice, the XML entries stay.
			if (entries.length > 0) {
				voicesPreference.setEntries(entries);
				voicesPreference.setEntryValues(keys);
				voicesPreference.setEnabled(true);
			}
		}
	}
	/**
	 * Inflates the shared menu, hides store and video unless their feature flags ("str", "vid")
	 * are on, and hides the settings item on this screen.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		MenuCompat.setGroupDividerEnabled(menu, true);
		inflater.inflate(R.menu.settings_menu, menu);

		MenuItem menuSettings  = menu.findItem(R.id.menu_settings);
		MenuItem menuStore = menu.findItem(R.id.menu_store);
		MenuItem menuVideo = menu.findItem(R.id.menu_video);

		if (!settingsHelper.isFeatureEnabled(context, "str")) {
			menuStore.setVisible(false);
		}
		if (!settingsHelper.isFeatureEnabled(context, "vid")) {
			menuVideo.setVisible(false);
		}

		menuSettings.setVisible(false);

	}

	/**
	 * Shuts the engine, releases the font manager if the font dialog was opened, and dismisses
	 * whichever time dialog was created so it does not outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		shutdownTts(tts);
		if (textSizeChanged) {
			AppManager.INSTANCE.release();
		}
		if (customTimeDialog != null) {
			customTimeDialog.dismiss();
			customTimeDialog.cancel();
		}
		if (timePickerDialog != null) {
			timePickerDialog.dismiss();
			timePickerDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		shutdownTts(tts);
		super.onDestroyView();
	}

	/**
	 * Stops the engine once more and drops the context stored in onAttach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		context = null;
	}

	/**
	 * Screen-opening items only pick a target class and reach the single startActivity at the end.
	 * Items that act themselves return early.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		@SuppressWarnings("rawtypes")
		Class intent;

		int id = item.getItemId();

		if (id == R.id.menu_fav) {
			analytics.logEvent(context, "Conf menu", "Click", "Favorites");
			intent = SuperbeAttenti.class;
		} else if (id == R.id.menu_notes) {
			analytics.logEvent(context, "Conf menu", "Click", "Notes");
			intent = HommesMiserab.class;
		} else if (id == R.id.menu_high) {
			analytics.logEvent(context, "Conf menu", "Click", "High");
			intent = HighlightsActivity.class;
		} else if (id == R.id.menu_feedback) {
			analytics.logEvent(context, "Conf menu", "Click", "Feedback");
			// ACTION_SEND with type message/rfc822 narrows the chooser to mail apps. The subject
			// carries the package name.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
			send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
			send.setType("message/rfc822");
			startActivity(Intent.createChooser(send, getResources().getString(R.string.feedback_chooser_title)));
			return true;
		} else if (id == R.id.menu_store) {
			analytics.logEvent(context, "Conf menu", "Click", "Store");
			settingsHelper.openFeature(context, "str");
			return true;

		} else if (id == R.id.menu_video) {
			analytics.logEvent(context, "Conf menu", "Click", "Video");
			settingsHelper.openFeature(context, "vid");
			return true;

		} else if (id == R.id.menu_ads) {
			// With an empty billing license key or product id, the item is consumed without
			// opening RuisseProphet.
			analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
			if (context.getResources().getString(R.string.billing_license_key).equals("")
				|| context.getResources().getString(R.string.billing_product_id).equals("")) {
				return true;
			}
			intent = RuisseProphet.class;

		} else if (id == R.id.menu_home) {
			analytics.logEvent(context, "Conf menu", "Click", "Home");
			intent = LacceptEnvoyer.class;

		} else if (id == android.R.id.home) {
			// Goes back and still passes the item to super.
			activity.onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
		activity.startActivity(new Intent(activity, intent));
		return true;
	}


	/**
	 * Unregisters the listener so changes made while paused run no handlers. Then shuts and nulls
	 * the engine so onResume builds a fresh one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Objects.requireNonNull(getPreferenceManager().getSharedPreferences())
		       .unregisterOnSharedPreferenceChangeListener(this);
		shutdownTts(tts);
		tts = null;
	}

	/**
	 * On the first resume the engine from onCreatePreferences still exists, so the null check
	 * keeps a second one from being made.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Mirrors the unregistration in onPause.
		Objects.requireNonNull(getPreferenceManager().getSharedPreferences())
		       .registerOnSharedPreferenceChangeListener(this);
		// onPause shut the engine down, so the language and voice lists get a new one.
		if (tts == null) tts = new TextToSpeech(EmbrasRompue.getAppContext(), this, "com.google.android.tts");
	}

	/**
	 * Releases here as well as in onDestroy when the font dialog was opened, so release can run
	 * twice in one visit.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (textSizeChanged) {
			AppManager.INSTANCE.release();
		}
	}

	// Request code 25 is the location permission, 35 the phone state permission
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

		// Turns the switch off both in storage and on screen so it matches the refusal. The toast
		// is shown for any request code.
		if (requestCode == 25) {
			analytics.logEvent(context, "Permission", "Location", "Denied");
			prefs.edit().putBoolean("pref_perm_location", false).apply();
			locationPreference.setChecked(false);
		} else if (requestCode == 35) {
			analytics.logEvent(context, "Permission", "State", "Denied");
			prefs.edit().putBoolean("pref_perm_state", false).apply();
			statePreference.setChecked(false);
		}
		Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied_message)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Only logs. The switch was already on when the request was made.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (requestCode == 25) {
			analytics.logEvent(context, "Permission", "Location", "Granted");
		} else if (requestCode == 35) {
			analytics.logEvent(context, "Permission", "State", "Granted");
		}
	}

	/**
	 * Loads the XML, resolves the preference fields, applies the stored font scale, hides entries
	 * by API level and stored positions, and creates the engine. It also wires the click handlers
	 * for the time picker, subscribe and text size entries.
	 */
	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {

		int preferencesXml;
		// API 21+ uses pref and older devices use pref_low. Later lookups cast pref_toolbar,
		// pref_caller and pref_night_mode to SwitchPreference in the first case and
		// CheckBoxPreference in the second, so each XML must declare those types.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			preferencesXml = R.xml.pref;
		} else {
			preferencesXml = R.xml.pref_low;
		}

		setHasOptionsMenu(true);

		addPreferencesFromResource(preferencesXml);

		// Falls back to the application context when nothing was attached.
		if (context == null) {
			context = EmbrasRompue.getAppContext();
		}
		if (getActivity() != null && getActivity().getWindow() != null) {
			settingsHelper.setupWindow(context, getActivity().getWindow());
		}

		SharedPreferences appPrefs = settingsHelper.getPreferences(context);
		nightModeType = appPrefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults are string resources parsed with Integer.parseInt, so they must be numeric.
		int fontSizePosition = appPrefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
		int statePosition = appPrefs.getInt("state", Integer.parseInt(context.getString(R.string.default_state)));
		int findPosition = appPrefs.getInt("find", Integer.parseInt(context.getString(R.string.default_find)));

		locationPreference = findPreference("pref_perm_location");
		statePreference = findPreference("pref_perm_state");
		overlayPreference = findPreference("pref_perm_overlay");
		SwitchPreference autoStartPreference = findPreference("pref_perm_autostart");
		dailyVersesPreference = findPreference("pref_daily_verses");
		audioLangPreference = findPreference("pref_audio_lang");
		voicesPreference = findPreference("pref_audio_voices");

		// Position 2 builds "1.2f", which Float.parseFloat reads as 1.2 because it accepts the
		// trailing f. Positions 0 to 9 give 1.0 to 1.9.
		String fontScale = "1." + fontSizePosition + "f";
		settingsHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontScale));

		// The phone-state switch starts hidden. The pref_caller handler can show it again.
		Preference statePref = statePreference;
		if (statePref != null) {
			statePref.setVisible(false);
		}

		TwoStatePreference toolBarPreferenceTwoWay;
		TwoStatePreference callerPreference;
		TwoStatePreference nightModePreference;
		CheckBoxPreference toolBarPreferenceOneWay;
		CheckBoxPreference callerPreferenceOneWay;
		CheckBoxPreference nightModePreferenceOneWay;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolBarPreferenceTwoWay = (SwitchPreference) findPreference("pref_toolbar");
			callerPreference = (SwitchPreference) findPreference("pref_caller");
			nightModePreference = (SwitchPreference) findPreference("pref_night_mode");


			// Hidden when the stored "toolbar" value is 0 or settingsHelper reports the toolbar
			// disabled.
			if (toolBarPreferenceTwoWay != null && (appPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar))) == 0
				|| settingsHelper.isToolbarDisabled(context))) {
				toolBarPreferenceTwoWay.setVisible(false);
			}

			// A state position of 0 hides the caller and overlay switches.
			if (statePosition == 0) {
				if (callerPreference != null) {
					callerPreference.setVisible(false);
				}
				if (overlayPreference != null) {
					overlayPreference.setVisible(false);
				}
			}

			// Checked only for MODE_NIGHT_YES. Any other stored mode shows unchecked.
			if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES) {
				if (nightModePreference != null) {
					nightModePreference.setChecked(true);
				}
			} else {
				if (nightModePreference != null) {
					nightModePreference.setChecked(false);
				}
			}
		} else {
			toolBarPreferenceOneWay = findPreference("pref_toolbar");
			callerPreferenceOneWay = findPreference("pref_caller");
			nightModePreferenceOneWay = findPreference("pref_night_mode");

			if (toolBarPreferenceOneWay != null && (appPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar))) == 0
				|| settingsHelper.isToolbarDisabled(context))) {
				toolBarPreferenceOneWay.setVisible(false);
			}

			if (statePosition == 0) {
				if (callerPreferenceOneWay != null) {
					callerPreferenceOneWay.setVisible(false);
				}
				if (statePreference != null) {
					statePreference.setVisible(false);
				}
				if (overlayPreference != null) {
					overlayPreference.setVisible(false);
				}
			}

			if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES) {
				if (nightModePreferenceOneWay != null) {
					nightModePreferenceOneWay.setChecked(true);
				}
			} else {
				if (nightModePreferenceOneWay != null) {
					nightModePreferenceOneWay.setChecked(false);
				}
			}
		}

		// Below API 23 the permission entries and their category are hidden.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (locationPreference != null) {
				locationPreference.setVisible(false);
			}
			if (statePreference != null) {
				statePreference.setVisible(false);
			}
			if (overlayPreference != null) {
				overlayPreference.setVisible(false);
			}
			if (autoStartPreference != null) {
				autoStartPreference.setVisible(false);
			}
			PreferenceCategory permissionsCategory = findPreference("pref_permissions");
			if (permissionsCategory != null) {
				permissionsCategory.setVisible(false);
			}
		} else {
			if (findPosition == 0) {
				// On API 23+ pref_perm_location is used here without a null check, so the XML must
				// define it.
				locationPreference.setVisible(false);
			}
		}

		// Set autoStartPreference on/off button
		for (Intent intent : settingsHelper.autoStartIntents) {
			// The first intent that resolves is enough to set the flag.
			if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				autostartFound = true;
				break;
			}
		}

		if (autoStartPreference != null) {
			autoStartPreference.setVisible(autostartFound);
		}

		// Get locales for TTS
		tts = new TextToSpeech(EmbrasRompue.getAppContext(), this, "com.google.android.tts");

		// Analytics
		analytics.logScreen(activity, "Settings");

		// Register pref change listener
		androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

		// Set time picker listener
		Preference dialogTimePreference = findPreference("btnDateFilter");
		// Returning false leaves the preference's own click handling in place after the picker
		// opens.
		if (dialogTimePreference != null) {
			dialogTimePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Open time dialog to set time
					showTimePicker();
					return false;
				}
			});
		}

		// Set subscribe button listener
		Preference supportPreference = findPreference("pref_subscribe");
		// Opens the same RuisseProphet activity as the ads menu item and consumes the click.
		if (supportPreference != null) {
			supportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					analytics.logEvent(context, "Preferences", "Button", "Subscribe");
					Intent shopActivity = new Intent(activity, RuisseProphet.class);
					startActivity(shopActivity);
					return true;
				}
			});
		}

		// Set textSize change listener
		Preference sizePreference = findPreference("pref_text_size");
		// Opens the font dialog with fixed arguments and consumes the click.
		if (sizePreference != null) {
			sizePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The flag is set when the dialog opens, whatever size is then chosen, so the
					// release guarded by textSizeChanged follows any visit.
					AppManager.INSTANCE.openFontDialog(context, 1, 1, 1, 1, "", 7);
					textSizeChanged = true;
					return true;
				}
			});
		}

		// Disabling category based on the settings
		if (statePref != null && !statePref.isVisible() && autoStartPreference != null && !autoStartPreference.isVisible()
			&& locationPreference != null && !locationPreference.isVisible()
			&& overlayPreference != null && !overlayPreference.isVisible()) {

			// Hides the category only when all four switches exist and are hidden. If any is
			// absent from the XML, the category stays.
			PreferenceCategory permissionsCategory = findPreference("pref_permissions");
			if (permissionsCategory != null) {
				permissionsCategory.setVisible(false);
			}
		}
	}
	/**
	 * The status is not checked. Languages go first because populateVoices reads the saved
	 * language that populateLanguages may have just defaulted.
	 */
	@Override
	public void onInit(int status) {
		populateLanguages();
		populateVoices();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
		// with the same request code.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Each changed key is matched in its own block. Night mode, toolbar and autostart also write
	 * to the store from settingsHelper.getPreferences.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		SharedPreferences appPrefs = settingsHelper.getPreferences(EmbrasRompue.getAppContext());

		if (sharedPreferences != null) {

			// Turning the switch off only shows a message, and a granted permission stays granted.
			// Turning it on asks for coarse location with code 25 unless it is already held.
			if (key.equals("pref_perm_location")) {
				boolean response = sharedPreferences.getBoolean("pref_perm_location", true);
				if (!response) {
					Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled_message)), Toast.LENGTH_LONG).show();
				} else if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					EasyPermissions.requestPermissions(settingsHelper.buildPermissionRequest(context, this, 25
						, Manifest.permission.ACCESS_COARSE_LOCATION));
				}
			}
			if (key.equals("pref_perm_state")) {
				boolean response = sharedPreferences.getBoolean("pref_perm_state", true);
				if (!response) {
					Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled_message)), Toast.LENGTH_LONG).show();
				} else if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
					EasyPermissions.requestPermissions(settingsHelper.buildPermissionRequest(context, this, 35
						, Manifest.permission.READ_PHONE_STATE));
				}
			}
			// Only turning the switch on calls requestOverlayPermission. onActivityResult switches
			// it back off when overlay drawing is still not allowed.
			if (key.equals("pref_perm_overlay")) {
				boolean response = sharedPreferences.getBoolean("pref_perm_overlay", true);
				if (response) {
					settingsHelper.requestOverlayPermission(context, this);
				}
			}
			if (key.equals("pref_perm_autostart")) {
				// Any change to the switch, on or off, opens the first autostart screen that
				// resolves and records chinesePermission = 1.
				for (Intent intent : settingsHelper.autoStartIntents) {
					if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
						startActivity(intent);
						if (appPrefs != null) {
							appPrefs.edit().putInt("chinesePermission", 1).apply();
						}
						break;
					}
				}
			}
			if (key.equals("pref_toolbar")) {
				// The new state comes from settingsHelper.isToolbarAllowed, not the changed value.
				// Off stops the AssujeFleuves service and stores toolbar_mode 2, on stores 1 and
				// starts the toolbar.
				boolean toolbar = settingsHelper.isToolbarAllowed(context);
				if (!toolbar) {
					context.stopService(new Intent(context, AssujeFleuves.class));
					if (appPrefs != null) {
						appPrefs.edit().putInt("toolbar_mode", 2).apply();
					}
				} else {
					if (appPrefs != null) {
						appPrefs.edit().putInt("toolbar_mode", 1).apply();
					}
					settingsHelper.startToolbar(context);
				}
				analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(toolbar));
			}
			if (key.equals("pref_caller")) {
				// The phone-state and overlay switches are shown only while the caller switch is
				// on.
				boolean caller = sharedPreferences.getBoolean("pref_caller", true);
				if (statePreference != null) {
					statePreference.setVisible(caller);
				}
				if (overlayPreference != null) {
					overlayPreference.setVisible(caller);
				}
			}
			if (key.equals("pref_night_mode")) {
				analytics.logEvent(EmbrasRompue.getAppContext(), "Preferences", "Action", "NightMode");
				// Flips from the stored mode, not from the switch value. YES becomes 1 (NO), NO
				// becomes 2 (YES), and any other mode falls back to night off.
				if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES) {
					nightModeType = 1;
					if (appPrefs != null) {
						appPrefs.edit().putInt("modType", nightModeType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				} else if (nightModeType == AppCompatDelegate.MODE_NIGHT_NO) {
					nightModeType = 2;
					if (appPrefs != null) {
						appPrefs.edit().putInt("modType", nightModeType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				} else {
					nightModeType = 1;
					if (appPrefs != null) {
						appPrefs.edit().putInt("modType", nightModeType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				}
			}

			if (key.equals("pref_audio_voices")) {
				// Writes the list's current value back under its own key on API 21+.
				if (voicesPreference != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("pref_audio_voices", voicesPreference.getValue());
					editor.apply();
				}
			}

			if (key.equals("pref_audio_lang")) {
				// populateVoices reads the language from preferences, so it sees the value just
				// saved.
				populateVoices();
			}

			// Set the alarm for daily verses
			if (key.equals("pref_daily_verses")) {
				// Leaving here ends the handler, and this is its last check.
				if (dailyVersesPreference == null) {
					return;
				}
				// "0:00" counts as unset and gets the default. "07:05" parses to 7 and 5 and goes
				// on as "7:5".
				dailyTime = sharedPreferences.getString("verTime", settingsHelper.getDefaultVerseTime());
				if (dailyTime.equals("0:00")) {
					dailyTime = settingsHelper.getDefaultVerseTime();
				}
				String[] numbers = dailyTime.split(":");
				int minute = Integer.parseInt(numbers[1]);
				int hour = Integer.parseInt(numbers[0]);

				// "0" schedules daily, "1" weekly and "2" passes "never". Any other value
				// schedules nothing.
				switch (dailyVersesPreference.getValue()) {
					case "0":
						settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "day", "structudemotio.ContrefImposer", 1, "verTime");
						analytics.logEvent(context, "Alarm", "Set", "day");
						break;
					case "1":
						settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "week", "structudemotio.ContrefImposer", 1, "verTime");
						analytics.logEvent(context, "Alarm", "Set", "week");
						break;
					case "2":
						analytics.logEvent(context, "Alarm", "Set", "never");
						settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "never", "structudemotio.ContrefImposer", 1, "verTime");
						break;
				}
			}
		}
	}
	/**
	 * Gets 24-hour values from the stock picker. The alarm is rescheduled only for the daily or
	 * weekly choice.
	 */
	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		if (dailyVersesPreference.getValue().equals("0")) {
			settingsHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "day", "structudemotio.ContrefImposer", 1, "verTime");
		} else if (dailyVersesPreference.getValue().equals("1")) {
			settingsHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "week", "structudemotio.ContrefImposer", 1, "verTime");
		}

	}

	/**
	 * On API 23+, any returned result re-checks overlay drawing and turns the switch off in
	 * storage and on screen if it is still denied.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(context.getApplicationContext())) {
				prefs.edit().putBoolean("pref_perm_overlay", false).apply();
				overlayPreference.setChecked(false);
				Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied_message)), Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Keeps the context and host activity that the handlers and menu use.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
	}

	/**
	 * Opens a picker preset to the stored verse time. API 21 to 23 get a spinner dialog in 12-hour
	 * form, others the stock TimePickerDialog in 24-hour form with this fragment as listener.
	 */
	private void showTimePicker() {
		final SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		dailyTime = prefs.getString("verTime", settingsHelper.getDefaultVerseTime());
		if (dailyTime.equals("0:00")) {
			dailyTime = settingsHelper.getDefaultVerseTime();
		}
		String[] timeSettings = dailyTime.split(":");
		int minute = Integer.parseInt(timeSettings[1]);
		int hour = Integer.parseInt(timeSettings[0]);

		if (isBuggyAndroid() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			String AMPM = "AM";
			// Worked example: 17:05 shows as "05" : "05" PM, and noon as "12" PM. Hours below 12
			// stay as they are and show AM.
			if (hour >= 12) {
				AMPM = "PM";
				// Hour 0 is left as is and shows as "00" AM.
				if (hour > 12) hour -= 12;
			}
			String hourText = "";
			if (hour < 10) {
				hourText = "0";
			}
			hourText += String.valueOf(hour);
			String minuteText = "";
			if (minute < 10) {
				minuteText = "0";
			}
			minuteText += String.valueOf(minute);

			ArrayList<String> hours = new ArrayList<>();
			// Hours run 00 to 12 so both midnight ("00") and noon ("12") can be selected. The
			// padding matches hourText so getPosition can find it.
			for (int i = 0; i <= 12; i++) {
				String value = Integer.toString(i);
				if (i < 10) {
					value = "0" + value;
				}
				hours.add(value);
			}
			ArrayAdapter<String> spinnerArrayAdapterHours = new ArrayAdapter<>(context, R.layout.spinner_item, hours);

			ArrayList<String> minutes = new ArrayList<>();
			for (int i = 0; i <= 59; i++) {
				String value = Integer.toString(i);
				if (i < 10) {
					value = "0" + value;
				}
				minutes.add(value);
			}
			ArrayAdapter<String> spinnerArrayAdapterMinutes = new ArrayAdapter<>(context, R.layout.spinner_item, minutes);

			ArrayList<String> ampm = new ArrayList<>();
			ampm.add("AM");
			ampm.add("PM");

			ArrayAdapter<String> spinnerArrayAdapterAmPm = new ArrayAdapter<>(context, R.layout.spinner_item, ampm);

			// Kept in a field so onDestroy can dismiss it.
			customTimeDialog = new Dialog(context, R.style.popupRationaleStyle);

			customTimeDialog.setCancelable(true);

			LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
			final Spinner spinHours = dialogLayout.findViewById(R.id.spinner_hour);
			spinHours.setAdapter(spinnerArrayAdapterHours);
			final Spinner spinMinutes = dialogLayout.findViewById(R.id.spinner_minute);
			spinMinutes.setAdapter(spinnerArrayAdapterMinutes);
			final Spinner spinAmPm = dialogLayout.findViewById(R.id.spinner_am_pm);
			spinAmPm.setAdapter(spinnerArrayAdapterAmPm);

			// Each spinner is preset by matching the padded text built above.
			spinHours.setSelection(spinnerArrayAdapterHours.getPosition(hourText));
			spinMinutes.setSelection(spinnerArrayAdapterMinutes.getPosition(minuteText));
			spinAmPm.setSelection(spinnerArrayAdapterAmPm.getPosition(AMPM));

			Button mCancelButton = dialogLayout.findViewById(R.id.button_cancel);
			mCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					customTimeDialog.dismiss();
				}
			});

			Button mOkButton = dialogLayout.findViewById(R.id.button_ok);
			mOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Turns the 12-hour pick back into 24-hour: "05" PM gives 17, "12" PM 12 and
					// "12" AM 0. The minute keeps its padding, so this path passes "17:05".
					int hourOfDay = Integer.parseInt(spinHours.getSelectedItem().toString()) % 12;
					if (spinAmPm.getSelectedItem().toString().equals("PM")) {
						hourOfDay += 12;
					}

					if (dailyVersesPreference.getValue().equals("0")) {
						settingsHelper.scheduleAlarm(1, hourOfDay + ":" + spinMinutes.getSelectedItem().toString(), context, "day",
							"structudemotio.ContrefImposer", 1, "verTime");
					} else if (dailyVersesPreference.getValue().equals("1")) {
						settingsHelper.scheduleAlarm(1, hourOfDay + ":" + spinMinutes.getSelectedItem().toString(), context, "week",
							"structudemotio.ContrefImposer", 1, "verTime");
					}

					customTimeDialog.dismiss();
				}
			});

			customTimeDialog.setContentView(dialogLayout);
			if (customTimeDialog.getWindow() != null) {
				customTimeDialog.getWindow().setLayout(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Shows nothing when the host activity is gone or finishing.
			if (activity != null && !activity.isFinishing()) {
				customTimeDialog.show();
			}
		} else {
			// Theme id 0 takes the context's default dialog theme, and true asks for 24-hour
			// display.
			timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);
			if (activity != null && !activity.isFinishing()) {
				timePickerDialog.show();
			}
		}
	}

}
