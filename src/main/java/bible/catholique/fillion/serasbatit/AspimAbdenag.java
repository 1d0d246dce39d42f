/*
 * Shows one chapter as a list of verses and lets the reader mark, favorite, annotate, copy, share
 * and listen to each verse. onCreate reads the book, chapter and verse from the intent extras,
 * builds a ChapterAdapter and starts the cursor loader with id 112. onLoadFinished swaps the
 * loaded cursor into the adapter, and marks, favorites and display toggles restart that loader so
 * the rows redraw. Speech goes through a static SoftReference to a TextToSpeech engine:
 * startSpeech creates it, releaseSpeech destroys it, and speakIndex and cursorCount track progress
 * through a chapter. Ads run as a waterfall between Facebook and AdMob loaders, counted in adStep,
 * that ends with a web banner; moving to another chapter starts a new instance of this activity
 * with adjusted extras.
 */
package bible.catholique.fillion.serasbatit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.ChapterAdapter;

import bible.catholique.fillion.BaseActivity;
import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.CommencIsrael;
import bible.catholique.fillion.contenaverra.DangereDixneuf;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialogs.AppManager;
import dialogs.ChapterOpener;
import dialogs.MarkManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.selvera.LinkMethods;
import app.selvera.TouchListener;

public class AspimAbdenag extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so every instance of this activity sees the same engine. A new instance starts with
     * ttsReady false, so its first speech request goes through startSpeech, which shuts down
     * whatever engine an earlier instance left here before storing its own.
     */
    private static SoftReference<TextToSpeech> ttsRef;

    private ListView listView;
    private ChapterAdapter adapter;
    /**
     * A full-screen layer holding a centered spinner, added over the content in onCreate and
     * hidden by onLoadFinished once a load completes, whether or not it delivered a cursor.
     */
    private RelativeLayout loadingLayout;
    /**
     * emptyView is shown while the search text is non-empty and hidden again by toggleOption and
     * by collapsing the search item.
     */
    private TextView titleView, emptyView;
    private ImageView soundIcon, commentsIcon, notesIcon, numbersIcon;
    /**
     * Kept from onCreateOptionsMenu so toggleOption can retitle the three display items; it is
     * null until the menu exists, and toggleOption then skips the titles.
     */
    private Menu optionsMenu;
    private LinearLayout navLayout;
    private WebView webView;
    private ProgressDialog progressDialog;
    private Dialog exitDialog;
    /**
     * The color sheet opened by showColorSheet; pause, resume, navigation, destroy and the sheet's
     * own tap handler all dismiss it and set it back to null.
     */
    private BottomSheetDialog bottomSheet;
    private LinearLayout adContainer, adContent;
    private NativeAdLayout fbAdLayout;
    private NativeAdView nativeAdView;
    private NativeAd admobNativeAd;
    private NativeBannerAd fbBannerAd;
    private AdView admobBanner;
    /**
     * adStep is the ad attempt counter and starts at 1; the three ad loaders stop trying networks
     * once it passes 6. speakIndex is the cursor position where the next chapter reading starts,
     * and cursorCount is the row count of the chapter being read. Most of the other ints hold
     * intent extras, colors and preferences read in onCreate.
     */
    private int verseNumber, chapterNumber, bookId, chapterCount, bookTotal, backgroundColor, verseTextColor, dailyFlag, textColor, bookOffset, highlightTextColor, imageBackground, subheadingColor, nightMode, speakIndex, cursorCount, fontSize, adStep = 1;
    /**
     * Both are computed in startSpeech from preferences stored in tenths, then cast to float when
     * handed to the engine.
     */
    private double pitch, speechRate;
    private Cursor currentCursor;
    private ViewGroup contentRoot;
    /**
     * Column names paired by index with the view ids on the next line, so the cursor adapter binds
     * numero to the first view and texto to the second.
     */
    private final String[] cursorColumns = {"numero", "texto"};
    private final int[] cursorViewIds = {R.id.usappelOuverte, R.id.idelivrPouva};
    /**
     * referer is "Ver" when the activity was opened by navigateChapter; onResume only offers the
     * rating prompt in that case.
     */
    private String bookName, referer, audioLang, audioVoices;
    /**
     * searchActive makes both speak methods refuse. reloadNeeded is set by an orientation change,
     * onRestart or onNewIntent and holds back the rating prompt. fontOpened, noteOpened and
     * chapterOpened record which dialog helpers were used, so the lifecycle methods release only
     * those.
     */
    private boolean showNotes, showComments, showNumbers, searchActive, reloadNeeded, ttsReady, fontOpened, noteOpened, chapterOpened, pageError, purchased;
    private AppCompatActivity activity;
    private UtteranceProgressListener utteranceListener;
    /**
     * Posts the delayed message built in onNewIntent; onPause and onDestroy remove that runnable
     * so it cannot fire after the screen is left.
     */
    private final ChapterHandler chapterHandler = new ChapterHandler(this);
    private Runnable pendingRunnable;
    private Runnable verseScroll;
    /**
     * Holder of the row most recently bound in getView; onDestroy clears it so no row views are
     * kept.
     */
    private ChapterAdapter.ViewHolder currentHolder;
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView v, int s) {

        }
    };

    /**
     * Builds the legacy parameter map that tags an utterance with an id. The ids used here are
     * "Chapter", "Verse", "Header" and "Silence"; only "Chapter" and "Verse" change state in the
     * progress listener's onDone.
     */
    private HashMap<String, String> utteranceParams(String utteranceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return params;
    }

    // Ad waterfall: each failed network advances adStep; after six attempts the web banner is used.
    private void loadFacebookNativeAd() {
        // Trace with every network enabled and native mode 1: Facebook fails (adStep 2), AdMob
        // native fails (3), AdMob banner fails (4), Facebook again (5), native (6), banner (7).
        // The next call finds 7 and loads the web banner.
        if (adStep <= 6) {
            // No network, the Facebook switch off or no container all count as a failed attempt,
            // and control moves straight on to the AdMob native loader.
            if (appUtils.isNetworkAvailable(this) && EmbrasRompue.facebookAdsEnabled && adContainer != null) {
                fbBannerAd = new NativeBannerAd(appContext, getString(R.string.bpharaonQuantit));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A load error logs the message, removes any inflated ad view from the
                        // container, counts the attempt and hands over to the AdMob native loader.
                        analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(adContent);
                        nextAdStep();
                        AspimAbdenag.this.loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // fbBannerAd is a field, so it is read again here. When it is null the
                        // container is cleared and AdMob native is tried next, on this path
                        // without advancing adStep.
                        if (fbBannerAd != null) {
                            // Detaches any views registered for an earlier ad before the fresh
                            // views are registered below.
                            fbBannerAd.unregisterView();
                            fbAdLayout = findViewById(R.id.ptombiTrois);
                            if (fbAdLayout != null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(AspimAbdenag.this);
                                // Inflated with attachToRoot false, so the view joins the layout
                                // only through the explicit addView below, and only when both the
                                // layout and the content were found.
                                adContent = (LinearLayout) inflater.inflate(R.layout.estim_toimeme, fbAdLayout, false);
                            }

                            if (adContent != null && fbAdLayout != null) {
                                fbAdLayout.addView(adContent);
                                MediaView nativeAdIcon = adContent.findViewById(R.id.lsermentDetour);
                                TextView nativeAdTitle = adContent.findViewById(R.id.vdemeraJoyeux);
                                TextView nativeAdBody = adContent.findViewById(R.id.ndernieRecomp);
                                Button nativeAdCallToAction = adContent.findViewById(R.id.lreussiQuelle);
                                nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
                                nativeAdBody.setText(fbBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());
                                // The ad choices container is emptied before the options icon goes
                                // in at index 0, so a repeated load never stacks two icons.
                                LinearLayout adChoicesContainer = findViewById(R.id.winstaLesque);
                                AdOptionsView adOptionsView = new AdOptionsView(AspimAbdenag.this, fbBannerAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.xnecouteLivres));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Only the four listed views react to taps; nativeAdIcon is also
                                // passed as the icon view the SDK fills.
                                fbBannerAd.registerViewForInteraction(adContent, nativeAdIcon, clickableViews);
                            }
                        } else {
                            analytics.logEvent(appContext, "Facebook", "Native", "Error: null " + "onAdLoaded");
                            adContainer.removeView(adContent);
                            AspimAbdenag.this.loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                // Loading is asynchronous; the listener above decides whether the ad is shown or
                // the waterfall continues.
                fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                nextAdStep();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Without a network nothing is loaded, and the waterfall ends here with no further
        // fallback.
        if (appUtils.isNetworkAvailable(this)) {
            webView = findViewById(R.id.msacreSubsis);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layer on KitKat and above, software layer on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings settings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are enabled only from Lollipop, where this CookieManager
                    // method exists.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with an http, https or market scheme leave the banner: they open
                        // through appUtils.openUrl and return true, so the WebView stays on its
                        // page. A URL ending in ".banner.html", or with any other scheme, returns
                        // false and loads inside the view.
                        if ((url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) && !url.endsWith(".banner.html")) {
                            appUtils.openUrl(appContext, url);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // pageError is reset at each page start and set by onReceivedError; on
                        // finish an errored page hides the view. INVISIBLE keeps the space the
                        // view takes.
                        pageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageError = true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (pageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // The address is built from a base string resource, the fixed segment "a/", the
                // package name and ".banner.html".
                webView.loadUrl(getResources().getString(R.string.udemeuPublii) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Queues a whole chapter on the engine: an optional spoken header, then, for each row from
     * position speakIndex onward, its subheading and verse text, each followed by a pause.
     * Example: a reading stopped after five verses finished leaves speakIndex at 5, so the next
     * call skips the header and starts at the sixth row. Without ttsReady, or while a search is
     * active, it shows the first entry of the error string array instead.
     */
    private void speakChapter(Cursor chapterCursor) {
        if (analytics != null) {
            // The event is logged before the readiness check, so requests that end in the error
            // toast are logged too.
            analytics.logEvent(appContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        if (ttsReady && !searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                HashMap<String, String> contentVoice = utteranceParams("Chapter");
                HashMap<String, String> headerVoice = utteranceParams("Header");
                HashMap<String, String> silenceVoice = utteranceParams("Silence");
                if (appUtils.shouldWarnTts(appContext)) {
                    appUtils.showMessage(appContext, contentRoot, String.valueOf(getResources().getText(R.string.pmurmurChaleur)), "SHORT", 4);
                }
                // The sound icon takes the active color while the queue plays; onDone restores the
                // idle color when the run ends.
                soundIcon.setColorFilter(getResources().getColor(R.color.dsiegeDebiteu));
                // The header, bookName followed by the chapter number (book "X", chapter 3 gives
                // "X 3"), is spoken only on a fresh run starting at row 0.
                if (speakIndex == 0) {
                    ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerVoice);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceVoice);
                }
                if (chapterCursor != null && !chapterCursor.isClosed()) {
                    // cursorCount is refreshed on every call, so onDone compares speakIndex
                    // against the chapter being read now.
                    cursorCount = chapterCursor.getCount();
                    // moveToPosition fails when speakIndex is past the last row, and then only the
                    // header, if any, is queued.
                    if (chapterCursor.moveToPosition(speakIndex)) {
                        do {
                            // The numero column must hold an integer string; with bookOffset and
                            // chapterNumber it keys the subheading lookup.
                            int verseNumber = Integer.parseInt(chapterCursor.getString(chapterCursor.getColumnIndexOrThrow("numero")));
                            String subheading = database.getSubheading(bookOffset, chapterNumber, verseNumber);
                            if (subheading != null && !subheading.equals("")) {
                                // The subheading is queued with null parameters and so carries no
                                // utterance id; it is not one of the "Chapter" utterances counted
                                // in onDone.
                                ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
                                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceVoice);
                            }
                            String verseTxt = chapterCursor.getString(chapterCursor.getColumnIndexOrThrow("texto"));
                            if (verseTxt != null && !verseTxt.equals("")) {
                                // Every verse shares the id "Chapter", which is how onDone counts
                                // finished verses toward cursorCount.
                                ttsRef.get().speak(verseTxt, TextToSpeech.QUEUE_ADD, contentVoice);
                                ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceVoice);
                            }
                        } while (chapterCursor.moveToNext());
                    }
                    ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, contentVoice);
                }
            }
        } else {
            Toast.makeText(activity, getResources().getStringArray(R.array.epreseExtermi)[0], Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Flips one display flag (1 comments, 2 notes, 3 verse numbers), retints its toolbar icon,
     * retitles its menu item and saves it under the same key onCreate reads. It then rebuilds the
     * adapter and reloads. Any other value flips nothing but still rebuilds and reloads.
     */
    private void toggleOption(int optionType) {
        // Leaving a filtered view through a toggle hides the search's empty view, because the
        // reload below brings back the whole chapter.
        emptyView.setVisibility(View.GONE);
        MenuItem menuComments = null, menuNotes = null, menuNumbers = null;
        if (optionsMenu != null) {
            menuComments = optionsMenu.findItem(R.id.comen);
            menuNotes = optionsMenu.findItem(R.id.note);
            menuNumbers = optionsMenu.findItem(R.id.numbers);
        }
        switch (optionType) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.oleverenViend));
                    if (menuComments != null) {
                        menuComments.setTitle(getResources().getString(R.string.hparenStdqg));
                    }
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
                    if (menuComments != null) {
                        menuComments.setTitle(getResources().getString(R.string.wcharioPrononc));
                    }
                }
                // apply writes in the background; onCreate reads "showComments", "showNotes" and
                // "showNumbers" back with true as the default.
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // Notes can only be toggled when at least one note exists; the counting cursor is
                // closed at once and is not used further.
                Cursor notes = database.getNotesWithVerses();
                int noteCount = notes.getCount();
                notes.close();
                if (noteCount == 0) {
                    appUtils.showMessage(appContext, contentRoot, String.valueOf(getResources().getText(R.string.kdaucuYotxp)), "LONG", 2);
                    // This break leaves only the switch, so the adapter below is still rebuilt and
                    // reloaded with unchanged flags.
                    break;
                }
                if (showNotes) {
                    showNotes = false;
                    notesIcon.setColorFilter(getResources().getColor(R.color.oleverenViend));
                    if (menuNotes != null) {
                        menuNotes.setTitle(getResources().getString(R.string.wvenusPleure));
                    }
                } else {
                    showNotes = true;
                    notesIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
                    if (menuNotes != null) {
                        menuNotes.setTitle(getResources().getString(R.string.ncaverneDisan));
                    }
                }
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("showNotes", showNotes).apply();
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.oleverenViend));
                    if (menuNumbers != null) {
                        menuNumbers.setTitle(getResources().getString(R.string.ipreparoNesper));
                    }
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
                    if (menuNumbers != null) {
                        menuNumbers.setTitle(getResources().getString(R.string.scommisSache));
                    }
                }
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // A new adapter is needed because createAdapter captures the three flags as final
        // parameters. The new adapter starts without a cursor, so the loader restart is what
        // refills it.
        // The search's query provider goes over to the new adapter.
        FilterQueryProvider searchProvider = adapter.getFilterQueryProvider();
        listView.setAdapter(adapter = this.createAdapter(showComments, showNotes, showNumbers));
        adapter.setFilterQueryProvider(searchProvider);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        appUtils.scrollListBy(listView, 650);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates a new engine bound to the engine package named in the constructor and applies
     * language, voice, speed and pitch from the default preferences once init succeeds. Then it
     * carries out the request: type 1 reads the chapter, type 2 reads value as the text of verse
     * verseNumber, and any other type only closes the progress dialog.
     */
    private void startSpeech(final int type, final String value, final String verseNumber) {
        progressDialog = new ProgressDialog(appContext);
        // Chapter requests pass an empty verse number and get one dialog title; verse requests get
        // the other.
        if (verseNumber == null || verseNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.cegarerMeres));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.haromaCette));
        }
        progressDialog.setMessage(getResources().getString(R.string.nlennemFavora));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        // The language falls back to a string resource when no preference is stored; audioVoices
        // stays null when no voice was chosen.
        audioLang = SP.getString("pref_audio_lang", getString(R.string.wjetteraMjokf));
        audioVoices = SP.getString("pref_audio_voices", null);
        // Preferences store tenths, and 0 means unset: speed 0 gives 1.1 and speed 12 gives 1.2,
        // while pitch 0 gives 0.8 and pitch 9 gives 0.9.
        speechRate = (float) (SP.getInt("pref_audio_speed", 0));
        pitch = (float) (SP.getInt("pref_audio_voice", 0));
        speechRate = speechRate == 0 ? 1.1 : speechRate / 10;
        pitch = pitch == 0 ? 0.8 : pitch / 10;
        // The engine sits behind a static SoftReference, so the collector may clear it at any
        // time. That is why every use re-checks get() for null. Each call here builds a new engine
        // bound to the named engine package, so the one before it is shut down first.
        if (ttsRef != null && ttsRef.get() != null) ttsRef.get().shutdown();
        // Construction returns at once and onInit runs later, so ttsReady is still false while the
        // progress listener below is attached to the new engine.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Only SUCCESS and ERROR are handled; any other status leaves the flags and the
                // dialog as they are.
                if (status == TextToSpeech.SUCCESS) {
                    // The language is stored as a locale string such as "de_DE".
                    String[] language = audioLang.split("_");
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            // A value without an underscore, such as "fr", gives a locale with an
                            // empty country.
                            ttsRef.get().setLanguage(new Locale(language[0], language.length > 1 ? language[1] : ""));
                            ttsRef.get().setPitch((float) pitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The saved voice is a semicolon list: name, locale, quality, latency,
                            // network flag and a bracketed feature list, for example
                            // "v1;fr_FR;400;200;false;[a,b]". Voice objects exist only from
                            // Lollipop, so older releases keep the engine's default voice.
                            if (audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {
                                String voiceParts[] = audioVoices.split(";");
                                // A voice kept from another language is not applied over the chosen one.
                                if (voiceParts.length > 1 && voiceParts[1].startsWith(language[0])) {
                                    String localeStr[] = (voiceParts[1].split("_"));
                                    // The first and last characters, the brackets, are cut before
                                    // splitting, so "[a,b]" becomes the feature set {a, b}.
                                    String features[] = (voiceParts[5].substring(1, voiceParts[5].length() - 1).split(","));
                                    Set<String> featureSet = new HashSet<String>(Arrays.asList(features));
                                    if (voiceParts[0].contains("male")) {
                                        featureSet.add("male");
                                    } else if (voiceParts[0].contains("female")) {
                                        featureSet.add("female");
                                    }
                                    Voice savedVoice = new Voice(voiceParts[0], new Locale(localeStr[0], localeStr[1]), Integer.parseInt(voiceParts[2]), Integer.parseInt(voiceParts[3]), Boolean.parseBoolean(voiceParts[4]), featureSet);
                                    if (ttsRef != null && ttsRef.get() != null) {
                                        ttsRef.get().setVoice(savedVoice);
                                    }
                                }
                            }
                        }
                        // ttsReady flips only after a successful init. From then on, until releaseSpeech
                        // or an error, callers speak directly instead of coming back through startSpeech.
                        ttsReady = true;
                        // adapter.getCursor() is read when init finishes, so the chapter read is
                        // whatever the adapter holds at that moment.
                        if (type == 1) {
                            AspimAbdenag.this.speakChapter(adapter.getCursor());
                        } else if (type == 2) {
                            AspimAbdenag.this.speakVerse(value, verseNumber);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException ignored) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.epreseExtermi)[0], Toast.LENGTH_LONG).show();
                }

            }
        }, "com.google.android.tts"));
        if (ttsRef != null && ttsRef.get() != null) {
            utteranceListener = new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // Each verse spoken ("Chapter") advances speakIndex by one; headers and pauses
                    // don't. A chapter run ends when speakIndex reaches cursorCount, and a "Verse"
                    // utterance always ends its run. Either way the sound icon returns to its idle
                    // color and speakIndex goes back to 0.
                    if (utteranceId.equals("Chapter")) speakIndex++;
                    if (speakIndex == cursorCount || utteranceId.equals("Verse")) {
                        // onDone runs on the engine's thread, so the icon tint is posted to the
                        // list's UI thread.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        // Reset to 0 so the next chapter reading starts again with the header and
                        // the first row.
                        speakIndex = 0;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An utterance error resets the reading position and ttsReady, so the next
                    // request builds a fresh engine through startSpeech.
                    speakIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    // The engine calls back on its own thread; the message is shown on the UI thread.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getStringArray(R.array.epreseExtermi)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onStart(String utteranceId) {
                    // The progress dialog closes on the first sign of playback: start, range
                    // progress or completion.
                    progressDialog.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }
            };
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener);
        }
    }

    /**
     * The only place adStep changes; it is never reset here, so the count spans the life of this
     * instance.
     */
    private void nextAdStep() {
        adStep++;
    }

    /**
     * Stops and shuts down the engine and drops the static reference, so that engine is never
     * reused; ttsReady goes back to false, so the next request starts a new engine. This runs on
     * back press, on destroy and before the night-mode recreate.
     */
    private void releaseSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        ttsReady = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
        }
    }

    /**
     * Stops current and queued speech but keeps the engine and ttsReady, so the next request
     * speaks at once; speakIndex is left as it is, so a later chapter reading resumes from that
     * row.
     */
    private void stopSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Adds a banner view, sized by appUtils.getBannerSize, to the centered container before
     * loading it. On failure the view is removed, the attempt counted and Facebook tried next.
     */
    private void loadAdmobBanner() {
        if (adStep <= 6) {
            // With AdMob off or no container, control passes to the Facebook loader without
            // counting an attempt.
            if (EmbrasRompue.admobEnabled && adContainer != null) {
                admobBanner = new AdView(appContext);
                admobBanner.setAdSize(appUtils.getBannerSize(appContext, activity));
                admobBanner.setAdUnitId(getString(R.string.gsouvieOffer));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adContainer.addView(admobBanner);
                admobBanner.loadAd(adRequestBuilder.build());
                admobBanner.setAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adContainer.removeView(admobBanner);
                        analytics.logEvent(appContext, "Admob", "Banner", "Error: " + adError);
                        nextAdStep();
                        AspimAbdenag.this.loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdImpression() {

                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            } else {
                AspimAbdenag.this.loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        if (adStep <= 6) {
            if (EmbrasRompue.admobEnabled && adContainer != null) {
                if (appUtils.getNativeMode(appContext) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.hperirenDonnez));
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                        @Override
                        public void onNativeAdLoaded(NativeAd nAd) {
                            boolean nativeDestroyed = false;
                            // isDestroyed exists only from API 17; on older releases only
                            // finishing and configuration changes are checked.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                nativeDestroyed = isDestroyed();
                            }
                            // An ad that arrives after teardown has started, or during a
                            // configuration change, is destroyed instead of shown.
                            if (nativeDestroyed || isFinishing() || isChangingConfigurations()) {
                                nAd.destroy();
                                return;
                            }
                            // The previous native ad is destroyed before the new one replaces it,
                            // so at most one is held.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nAd;
                            // Inflated without a parent, because the container is emptied and the
                            // view added explicitly just below.
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.lequite_lhomm, null);
                            appUtils.populateNativeAd(nAd, nativeAdView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });

                    // Video in native ads starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdListener listener = new AdListener() {

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // A failed native load removes its view, counts the attempt and moves
                            // on to the AdMob banner loader.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(appContext, "Admob", "Native", "Error: " + adError);
                            nextAdStep();
                            AspimAbdenag.this.loadAdmobBanner();
                        }
                    };
                    builder.withAdListener(listener).build().loadAd(adRequestBuilder.build());
                } else {
                    AspimAbdenag.this.loadAdmobBanner();
                }
            } else {
                // AdMob switched off or a missing container counts as a failed attempt, and the
                // Facebook loader is tried next.
                nextAdStep();
                AspimAbdenag.this.loadFacebookNativeAd();
            }
        } else {
            this.loadWebBanner();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Set before filtering, so speech requests are refused while the list shows filtered rows.
        searchActive = true;
        if (newText != null && newText.equals("")) {
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        releaseSpeech();
        EmbrasRompue.backPressCount++;
        if (EmbrasRompue.backPressCount >= 10) {
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            final LinearLayout exitLayout;
            LayoutInflater inflater = LayoutInflater.from(this);
            exitLayout = (LinearLayout) inflater.inflate(R.layout.grece_ditesm, null);
            Button yesButton = exitLayout.findViewById(R.id.yes);
            Button moreButton = exitLayout.findViewById(R.id.more);
            Button noButton = exitLayout.findViewById(R.id.no);
            exitDialog.setContentView(exitLayout);
            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first button clears the count, marks the app as not visible and not
                    // running, and finishes every activity in the task.
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    EmbrasRompue.backPressCount = 0;
                    EmbrasRompue.activityVisible = false;
                    appUtils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    EmbrasRompue.backPressCount = 0;
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Exit menu", "Button", "More");
                    }
                    // The second button opens the address held in a string resource in a viewing
                    // activity, then clears the running flag and finishes the task.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.icalomMange)));
                    startActivity(intent);
                    appUtils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmbrasRompue.backPressCount = 0;
                    exitDialog.dismiss();
                    // Calls the superclass directly, which skips the speech release and counting
                    // done in this override.
                    AspimAbdenag.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int position = adapterMenuInfo.position;
        currentCursor = adapter.getCursor();
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            LinearLayout verseView = (LinearLayout) adapterMenuInfo.targetView;
            ChapterAdapter.ViewHolder viewHolder = (ChapterAdapter.ViewHolder) verseView.getTag();
            TextView nVerseTextView = viewHolder.verseNumber;
            TextView verseTextView = viewHolder.verseText;
            TextView verseTextViewCom = viewHolder.comment;
            TextView verseTextViewNotes = viewHolder.note;
            int itemId = menuItem.getItemId();
            String snackMessage;
            String rowId = String.valueOf(adapterMenuInfo.id);
            String verseNumber = String.valueOf(nVerseTextView.getText());
            String verseText = String.valueOf(verseTextView.getText());
            String verseCommentValue = String.valueOf(verseTextViewCom.getText());
            String verseNoteValue = String.valueOf(verseTextViewNotes.getText());
            // "FB", "Other" and "WA" select the text format appUtils.buildShareText produces for
            // each target.
            String facebookMessage = appUtils.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            String shareMessage = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            String whatsAppMessage = appUtils.buildShareText(appContext, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            if (itemId == R.id.fav) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Favorites");
                }
                // toggleBis returns true or false, and each result has its own message; the reload
                // then redraws the verse, italic when getView reads bis as "1".
                if (database.toggleBis(rowId)) {
                    snackMessage = String.valueOf(getResources().getText(R.string.jservaieSelah));
                    appUtils.showMessage(appContext, contentRoot, snackMessage, "SHORT", 1);
                } else {
                    snackMessage = String.valueOf(getResources().getText(R.string.ocitadeCinqu));
                    appUtils.showMessage(appContext, contentRoot, snackMessage, "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }

            if (itemId == R.id.mark) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Mark");
                }
                // The row background must be a ColorDrawable, which holds because getView always
                // sets it with setBackgroundColor.
                int backgroundColor = ((ColorDrawable) verseView.getBackground()).getColor();
                // The list has no header, so the menu's position is the pressed row's cursor row.
                currentCursor.moveToPosition(position);
                String markValue = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                // A mark of "0" means unmarked, and the color sheet opens for the pressed row. Any
                // other value clears the mark to 0 and fades the row from its color back to the
                // default background.
                if (markValue.equals("0")) {
                    showColorSheet(rowId, position, backgroundColor, verseNumber, verseText);
                } else {
                    database.toggleMark(rowId, 0);
                    appUtils.animateHighlight(appContext, verseView, backgroundColor, this.backgroundColor, 300, 0);
                    snackMessage = String.valueOf(getResources().getText(R.string.fmarchGqomb));
                    appUtils.showMessage(appContext, contentRoot, snackMessage, "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.listen) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Listen");
                }
                // Acts as a toggle: while the engine is speaking it stops and resets the icon;
                // otherwise it reads this verse directly when ready, or builds the engine with
                // request type 2.
                if (ttsRef == null || ttsRef.get() == null || !ttsRef.get().isSpeaking()) {
                    if (ttsReady) {
                        AspimAbdenag.this.speakVerse(verseText, verseNumber);
                    } else {
                        AspimAbdenag.this.startSpeech(2, verseText, verseNumber);
                    }
                } else {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
                }
                return true;
            }
            if (itemId == R.id.note) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Notes");
                }
                // The row id is parsed to an int for the notes dialog, and noteOpened makes
                // onDestroy close MarkManager.
                MarkManager.INSTANCE.openNotes(appContext, Integer.parseInt(rowId), 0);
                noteOpened = true;
                return true;
            }
            // 7777 is the id of the copy-note item that onCreateContextMenu adds; it copies the
            // note text shown in the row.
            if (itemId == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip;
                    clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNoteValue);
                    clipboard.setPrimaryClip(clip);
                    snackMessage = String.valueOf(getResources().getText(R.string.cmorceauCompre));
                    appUtils.showMessage(appContext, contentRoot, snackMessage, "SHORT", 0);
                }
                return true;
            }

            if (itemId == R.id.whats) {
                // Nothing happens when the messaging package is missing; onCreateContextMenu hides
                // this item in that case anyway.
                if (appUtils.isWhatsAppInstalled(appContext)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The send intent is limited to one package, and an
                        // ActivityNotFoundException from it is swallowed.
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ignored) {

                    }
                }
                return true;
            }
            if (itemId == R.id.share) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vreblathDarge));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.uceluiciSterili)));
                return true;
            }
            if (itemId == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                // Opens the SDK's share dialog with the verse as the quote and the app's store
                // page, with a referrer query, as the link.
                ShareLinkContent content = new ShareLinkContent.Builder().setQuote(facebookMessage).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                new ShareDialog(this).show(content);
                return true;
            }
            if (itemId == R.id.copy) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip;
                    clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareMessage);
                    clipboard.setPrimaryClip(clip);
                    snackMessage = String.valueOf(getResources().getText(R.string.cmorceauCompre));
                    appUtils.showMessage(appContext, contentRoot, snackMessage, "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.copycom) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy commentary");
                }
                // Commentary is copied only when the row shows some; an empty value does nothing
                // and still returns true.
                if (!verseCommentValue.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseCommentValue);
                        clipboard.setPrimaryClip(clip);
                        snackMessage = String.valueOf(getResources().getText(R.string.cmorceauCompre));
                        appUtils.showMessage(appContext, contentRoot, snackMessage, "SHORT", 0);
                    }
                }
                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                Intent intent = new Intent(appContext, JerameeFrapper.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                // The verse number is parsed from the row's number text, so that view must hold
                // digits.
                intent.putExtra("v_number", Integer.parseInt(verseNumber));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vousmem_etaient);
        // EmbrasRompue.lastOrientation is static, so it survives recreation. The first creation
        // records it; a later creation in another orientation sets reloadNeeded, which holds back
        // the rating prompt in onResume.
        int curOrientation = getResources().getConfiguration().orientation;
        if (EmbrasRompue.lastOrientation == 0) {
            EmbrasRompue.lastOrientation = curOrientation;
        } else if (EmbrasRompue.lastOrientation != curOrientation) {
            reloadNeeded = true;
            EmbrasRompue.lastOrientation = curOrientation;
        }
        activity = this;
        ActionBar actionBar = getSupportActionBar();
        appUtils.setupWindow(appContext, getWindow());
        appUtils.initSdk(appContext.getApplicationContext());
        appUtils.initLogging(appContext.getApplicationContext());
        contentRoot = findViewById(android.R.id.content);
        navLayout = findViewById(R.id.dvisageMesurer);
        adContainer = findViewById(R.id.anypbgSuspen);
        emptyView = findViewById(android.R.id.empty);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View titleLayout = inflater.inflate(R.layout.taure_mzxna, null);
            titleView = titleLayout.findViewById(R.id.sdetouPensee);
            actionBar.setCustomView(titleLayout);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // The default font size is an integer parsed from a string resource; onResume turns the
        // value into a scale factor.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.sparcouVerrez)));
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        // noBanner and purchased each turn ads off. Ad mode 0 shows none, 1 starts with Facebook
        // native, 2 with AdMob native, 3 with the web banner and 4 with the AdMob banner; other
        // values load nothing.
        final boolean noBanner = prefs.getBoolean("noBanner", false);
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        purchased = prefs.getBoolean("isPurchased", false);
        // openCount is a static counter raised on every creation of this activity.
        EmbrasRompue.openCount++;
        EmbrasRompue.storedSetting = prefs.getString("eplantePubliq", "DEFAULT");
        if (analytics != null) {
            analytics.logScreen(this, "Verses");
        }
        final LinearLayout contenido = findViewById(R.id.contenido);
        if (appUtils.isNetworkAvailable(appContext) && (!noBanner) && (!purchased)) {
            switch (appUtils.getAdMode(this)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        // Without ads the container is hidden and the content's padding removed,
                        // so the verses use the freed space.
                        contenido.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    AspimAbdenag.this.loadAdmobBanner();
                    break;
            }
        }

        // Checked apart from the network test, so a purchased or ad-free user never sees the
        // container even while offline.
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                contenido.setPadding(0, 0, 0, 0);
            }
        }

        backgroundColor = getResources().getColor(R.color.nderaciDhnrv);
        verseTextColor = getResources().getColor(R.color.dsiegeDebiteu);
        textColor = getResources().getColor(R.color.xnecouteLivres);
        highlightTextColor = getResources().getColor(R.color.xnetanSoule);
        subheadingColor = getResources().getColor(R.color.jquuneVienn);

        // The saved mode, defaulting to MODE_NIGHT_NO, becomes the default for the whole app.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            referer = extras.getString("Referer");

            // A daily verse saves its chapter as the last read for its book, under "last" plus the
            // book name, and as lastBook, then cancels the notification posted under id 3010.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(3010);
                }
            }
        }

        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.cattendrDedaig);
        loadingLayout = new RelativeLayout(this.appContext);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.nderaciDhnrv));
        ProgressBar progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(true);
        // setEmptyView only toggles the bar's visibility; the bar reaches the screen through
        // loadingLayout below.
        listView.setEmptyView(progressBar);
        // A 100 by 100 pixel box centered in the loading layer.
        RelativeLayout.LayoutParams centerInParent = new RelativeLayout.LayoutParams(100, 100);
        centerInParent.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loadingLayout.addView(progressBar, centerInParent);
        contentRoot.addView(loadingLayout);
        // Id 112 is the loader every restartLoader call in this class refers to; forceLoad starts
        // loading at once.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // bookOffset, not bookId, keys the subheading, commentary and note lookups.
        bookOffset = database.getBookNumber(bookId);
        // The adapter starts with no cursor; the first onLoadFinished fills it.
        listView.setAdapter(adapter = this.createAdapter(showComments, showNotes, showNumbers));
        // List positions are zero-based, so verse 5 scrolls to position 4. The scroll is posted by
        // onLoadFinished once the chapter has arrived, and any failure is ignored.
        if (verseNumber != 0) {
            verseScroll = new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {
                    }
                }
            };
        }
        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AspimAbdenag.this, LacceptEnvoyer.class);
                startActivity(intent);
            }
        });
        final ImageView prevView = findViewById(R.id.prev);
        final ImageView nextView = findViewById(R.id.next);

        // prev is dimmed at chapter 1 of book 1 and next at the last chapter of book bookTotal;
        // both stay tappable, and navigateChapter does nothing at those ends.
        if ((bookId == 1) && (chapterNumber == 1)) {
            prevView.setColorFilter(getResources().getColor(R.color.kaoygMarchon));
        } else {
            prevView.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
        }
        if ((bookId == bookTotal) && (chapterNumber == chapterCount)) {
            nextView.setColorFilter(getResources().getColor(R.color.kaoygMarchon));
        } else {
            nextView.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
        }

        prevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                navigateChapter("prev");
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                navigateChapter("next");
            }
        });

        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Acts as a toggle: stops while speaking, otherwise reads the chapter directly
                // when ready or builds the engine with request type 1.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
                } else {
                    if (ttsReady) {
                        speakChapter(adapter.getCursor());
                    } else {
                        AspimAbdenag.this.startSpeech(1, "", "");
                    }
                }
            }
        });

        commentsIcon = findViewById(R.id.comments);
        // A string resource of "0" switches the comments feature off: the icon is hidden and no
        // listener is set. The notes icon below follows the same rule.
        if (getResources().getString(R.string.umourrCombien).equals("0")) {
            commentsIcon.setVisibility(View.GONE);
        } else {
            if (showComments) {
                commentsIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
            } else {
                commentsIcon.setColorFilter(getResources().getColor(R.color.oleverenViend));
            }
            commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AspimAbdenag.this.toggleOption(1);
                }
            });
        }
        notesIcon = findViewById(R.id.notes);
        if (getResources().getString(R.string.uwmuqhHautes).equals("0")) {
            notesIcon.setVisibility(View.GONE);
        } else {
            if (showNotes) {
                notesIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
            } else {
                notesIcon.setColorFilter(getResources().getColor(R.color.oleverenViend));
            }
            notesIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AspimAbdenag.this.toggleOption(2);
                }
            });
        }
        numbersIcon = findViewById(R.id.numbers);
        if (showNumbers) {
            numbersIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
        } else {
            numbersIcon.setColorFilter(getResources().getColor(R.color.oleverenViend));
        }
        numbersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AspimAbdenag.this.toggleOption(3);
            }
        });

        ImageView fontButton = findViewById(R.id.text);
        fontButton.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Click", "Font");
                }
                // The font dialog gets the current position; fontOpened makes onStop and onDestroy
                // release AppManager.
                AppManager.INSTANCE.openFontDialog(appContext, verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                fontOpened = true;
            }        // end onClick
        });       // end new OnClickListener
        // Long presses on rows open the verse menu handled in onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(listView);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // A tap on an unmarked row opens the color sheet; a tap on a marked row clears the
                // mark and fades it back. The chapter reloads either way.
                currentCursor = (Cursor) adapter.getItem(position);
                if (currentCursor != null) {
                    ChapterAdapter.ViewHolder viewHolder = (ChapterAdapter.ViewHolder) v.getTag();
                    String verseText = String.valueOf(viewHolder.verseText.getText());
                    String verseNumber = String.valueOf(viewHolder.verseNumber.getText());
                    String rowId = String.valueOf(id);
                    int messageId;
                    String markValue = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    // The current background is read before the reload, so the sheet and the fade
                    // start from the color on screen.
                    int backgroundColor = ((ColorDrawable) v.getBackground()).getColor();
                    if (markValue.equals("0")) {
                        showColorSheet(rowId, position, backgroundColor, verseNumber, verseText);
                    } else {
                        database.toggleMark(rowId, 0);
                        appUtils.animateHighlight(appContext, v, backgroundColor, AspimAbdenag.this.backgroundColor, 300, dailyFlag);
                        messageId = R.string.fmarchGqomb;
                        final String message = String.valueOf(getResources().getText(messageId));
                        appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
                    }
                    v.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, AspimAbdenag.this);
                }
            }
        });

        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // constraint "" returns the adapter's current cursor, a single character such as
                // "a" returns the whole chapter, and "ab" or longer returns database.searchVerses
                // results for this chapter.
                if (constraint == null || constraint.length() == 0) {
                    return adapter.getCursor();
                } else if (constraint.length() > 1) {
                    return database.searchVerses(bookId, chapterNumber, constraint.toString());
                } else {
                    return database.getChapterVerses(bookId, chapterNumber);
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chapterOpened makes onPause and onDestroy release the chapter picker.
                ChapterOpener.INSTANCE.open(appContext, bookId, chapterCount, bookName);
                chapterOpened = true;
            }
        });
        // A swipe right opens the previous chapter and a swipe left the next; pressing shows the
        // navigation bar and releasing hides it.
        listView.setOnTouchListener(new TouchListener(appContext) {
            @Override
            public void onSwipeRight() {
                AspimAbdenag.this.navigateChapter("prev");
            }

            @Override
            public void onSwipeLeft() {

                AspimAbdenag.this.navigateChapter("next");
            }

            @Override
            public void onPress() {
                navLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRelease() {
                navLayout.setVisibility(View.GONE);
            }
        });
        // Picked once per creation and passed to the image-sharing screen as imgBg.
        imageBackground = appUtils.getRandomBackgroundId(appContext);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.plaie_dernier, menu);
        final MenuItem favorite_item = menu.findItem(R.id.fav);
        final MenuItem mark_item = menu.findItem(R.id.mark);
        final MenuItem whatsapp_item = menu.findItem(R.id.whats);
        final MenuItem notes_item = menu.findItem(R.id.note);
        final MenuItem copy_commentary = menu.findItem(R.id.copycom);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout verseView = (LinearLayout) info.targetView;
        final ChapterAdapter.ViewHolder viewHolder = (ChapterAdapter.ViewHolder) verseView.getTag();
        final TextView verseTextViewCom = viewHolder.comment;
        final TextView verseTextViewNotes = viewHolder.note;
        String verseCommentValue = String.valueOf(verseTextViewCom.getText());
        final String verseRowId = String.valueOf(info.id);
        String verseNoteValue = String.valueOf(verseTextViewNotes.getText());
        if (getResources().getString(R.string.umourrCombien).equals("0")) {
            copy_commentary.setVisible(false);
        }
        if (verseCommentValue.equals("") || verseCommentValue.contentEquals(appContext.getResources().getText(R.string.cmorceauCompre))) {
            copy_commentary.setVisible(false);
        }
        if (getResources().getString(R.string.uwmuqhHautes).equals("0")) {
            notes_item.setVisible(false);
        } else {
            if (!verseNoteValue.equals("") && !verseNoteValue.contentEquals(appContext.getResources().getText(R.string.ysecheSoleil))) {
                notes_item.setTitle(getResources().getText(R.string.sportraiEgarera));
                // Extra item for copying the note, handled in onContextItemSelected
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.mrebelFondr));
            }
        }
        // The messaging item is visible only when its package is installed.
        whatsapp_item.setVisible(appUtils.isWhatsAppInstalled(appContext));
        if (database.isVerseBis(verseRowId)) {
            favorite_item.setTitle(getResources().getText(R.string.rdivisaSiloni));
        }
        int backgroundColor = ((ColorDrawable) verseView.getBackground()).getColor();
        // A row whose background equals the default color gets one mark title, any other color the
        // other, so daily and selected-verse rows count as colored.
        if (backgroundColor == this.backgroundColor) {
            mark_item.setTitle(getResources().getText(R.string.nretirMyste));
        } else {
            mark_item.setTitle(getResources().getText(R.string.eplainAdorezl));
        }
    }        // end onCreateContextMenu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.languis_maison, menu);
        inflater.inflate(R.menu.eblouit_toutes, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.vglaivDachsap);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.dueopaCapha) + " " + bookName + " " + chapterNumber + "...");
        // The searchable info and this query listener are attached only when the search service is
        // available.
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        final MenuItem menu_comments = menu.findItem(R.id.comen);
        final MenuItem menu_notes = menu.findItem(R.id.note);
        final MenuItem menu_numbers = menu.findItem(R.id.numbers);
        final MenuItem menu_night = menu.findItem(R.id.menu_night);
        if (showComments) {
            menu_comments.setTitle(getResources().getString(R.string.wcharioPrononc));
        }
        if (showNotes) {
            menu_notes.setTitle(getResources().getString(R.string.ncaverneDisan));
        }
        if (showNumbers) {
            menu_numbers.setTitle(getResources().getString(R.string.scommisSache));
        }
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            menu_night.setTitle(getResources().getString(R.string.kconsoConna));
        }
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.oleverenViend));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
                return true;
            }
        });

        // Kept so toggleOption can retitle the comments, notes and numbers items later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        releaseSpeech();
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (currentHolder != null) {
            currentHolder = null;
        }
        if (listView != null) {
            // The list drops its adapter before the adapter drops its cursor, so no row binds
            // against a cursor being torn down.
            listView.setAdapter(null);
        }
        if (chapterHandler != null && pendingRunnable != null) {
            chapterHandler.removeCallbacks(pendingRunnable);
        }
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Each dialog helper is released only when its flag shows this instance opened it.
        if (noteOpened) {
            MarkManager.INSTANCE.close();
        }
        if (chapterOpened) {
            ChapterOpener.INSTANCE.release();
        }
        if (fontOpened) {
            AppManager.INSTANCE.release();
        }
        EmbrasRompue.activityVisible = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        reloadNeeded = true;
        Bundle extras = newIntent.getExtras();
        if (extras != null) {
            final int from = extras.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, AspimAbdenag.this);
                final int messageId;
                if (from == 1) {
                    messageId = R.string.iauparQuico;
                } else {
                    messageId = R.string.zravageMappl;
                }
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        appUtils.showMessage(appContext, contentRoot, String.valueOf(getResources().getText(messageId)), "LONG", 2);
                    }
                };
                // Shown 300 milliseconds later through chapterHandler; onPause and onDestroy
                // remove the runnable first.
                chapterHandler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.init) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Home");
            }
            Intent intent = new Intent(this, LacceptEnvoyer.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.favorites) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
            }
            Intent intent = new Intent(this, SuperbeAttenti.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.notes) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Notes");
            }
            Intent intent = new Intent(this, HommesMiserab.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.highlighted) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
            }
            Intent intent = new Intent(this, HighlightsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.chapters) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
            }
            ChapterOpener.INSTANCE.open(appContext, bookId, chapterCount, bookName);
            chapterOpened = true;
            return true;
        } else if (itemId == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Listen");
            }
            // The listen item is a toggle, as on the sound icon: it stops while speaking,
            // otherwise reads the chapter or builds the engine.
            if (ttsRef == null || ttsRef.get() == null || !ttsRef.get().isSpeaking()) {
                if (ttsReady) {
                    AspimAbdenag.this.speakChapter(adapter.getCursor());
                } else {
                    AspimAbdenag.this.startSpeech(1, "", "");
                }
            } else {
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
                return true;
            }
            return true;
        } else if (itemId == R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
            }
            AspimAbdenag.this.toggleOption(1);
            return true;
        } else if (itemId == R.id.note) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
            }
            AspimAbdenag.this.toggleOption(2);
            return true;
        } else if (itemId == R.id.numbers) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
            }
            AspimAbdenag.this.toggleOption(3);
            return true;
        } else if (itemId == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Daily");
            }
            Intent intent = new Intent(this, JerameeFrapper.class);
            // The daily verse list is read by index: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse, 5 chapter and 7 image background. An empty list still starts the
            // screen, without extras.
            ArrayList<String> dailyVerse = appUtils.getDailyVerse(appContext);
            if (dailyVerse.size() > 0) {
                int chapterCount = Integer.parseInt(dailyVerse.get(0));
                String verseText = dailyVerse.get(1);
                int bookId = Integer.parseInt(dailyVerse.get(2));
                String bookName = dailyVerse.get(3);
                int verseNumber = Integer.parseInt(dailyVerse.get(4));
                int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                int imgBg = Integer.parseInt(dailyVerse.get(7));
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", verseNumber);
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imgBg);
                intent.putExtra("from", "daily");
            }
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Random");
            }
            Intent intent = new Intent(this, JerameeFrapper.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.text_size) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Text size");
            }
            AppManager.INSTANCE.openFontDialog(appContext, verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
            fontOpened = true;
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");
            }
            Intent intent = new Intent(this, RuisseProphet.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Settings");
            }
            Intent intent = new Intent(this, DangereDixneuf.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Top Menu", "Night");
            }
            // Only MODE_NIGHT_NO switches to night; any other stored mode, including
            // follow-system, switches to day. 1 and 2 are the values of MODE_NIGHT_NO and
            // MODE_NIGHT_YES.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = 2;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("modType", nightMode).apply();
            if (activity != null && !activity.isFinishing()) {
                // The engine is released before recreate, since the recreated instance starts with
                // ttsReady false and builds its own.
                releaseSpeech();
                activity.recreate();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();
        EmbrasRompue.activityVisible = false;
        stopSpeech();
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
        }
        if (appUtils.isNetworkAvailable(this) && webView != null) {
            webView.onPause();
        }
        if (chapterOpened) {
            ChapterOpener.INSTANCE.release();
        }
        if (admobBanner != null) {
            admobBanner.pause();
        }
        if (chapterHandler != null && pendingRunnable != null) {
            chapterHandler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        reloadNeeded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        EmbrasRompue.activityVisible = true;
        // The scale is built as text: fontSize 2 gives "1.2f", parsed as 1.2, and fontSize 15
        // gives "1.15f", parsed as 1.15.
        String fontText = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontText));
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (appUtils.isNetworkAvailable(this) && webView != null) {
            webView.onResume();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The rating prompt appears only on screens opened by chapter navigation, for users who
        // have not purchased, and only when no orientation change, restart or new intent set
        // reloadNeeded.
        if (referer != null && referer.equals("Ver") && !reloadNeeded && !purchased) {
            appUtils.showRating(appContext, activity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopSpeech();
        EmbrasRompue.activityVisible = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.xnecouteLivres));
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        super.onStop();
        if (fontOpened) {
            AppManager.INSTANCE.release();
        }
    }

    /**
     * Handles a tap on a color-sheet view by id. The verse it acts on is read from the preferences
     * saved by showColorSheet, since the tapped view itself carries no verse data. After any id,
     * the tapped view is marked selected and the chapter reloads.
     */
    public void psuscitaFecond(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        int messageId;
        // When nothing was saved, the defaults are row id "1", verse "1", position 0 and the
        // default background as the prior color.
        String verseRowId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("eartaxeQuaupaber", "1");
        String verseText = prefs.getString("ver_text", "");
        int versePosition = prefs.getInt("ver_position_color", 0);
        int verseColorPrior = prefs.getInt("ver_prior_color", backgroundColor);
        // The row at the saved list position is fetched so it can be animated before the reload
        // redraws it.
        View indexView = appUtils.getViewAt(versePosition, listView);
        String shareMessage = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        final int itemId = view.getId();
        if (itemId == R.id.gray) {
            // toggleMark returns true when this color is now applied: the row fades from its prior
            // color to the new one and a confirmation shows. On false it fades from the color back
            // to the prior one. Each color below follows this pattern with its own name.
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftGray"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftGray"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftGray"), verseColorPrior, 300, dailyFlag);
            }
        } else if (itemId == R.id.blue) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftBlue"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftBlue"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftBlue"), verseColorPrior, 300, dailyFlag);
            }
        } else if (itemId == R.id.pink) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftPink"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftPink"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftPink"), verseColorPrior, 300, dailyFlag);
            }
        } else if (itemId == R.id.skyblue) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftSkyblue"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftSkyblue"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftSkyblue"), verseColorPrior, 300, dailyFlag);
            }
        } else if (itemId == R.id.marineblue) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftMarineblue"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftMarineblue"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftMarineblue"), verseColorPrior, 300, dailyFlag);
            }
        } else if (itemId == R.id.yellow) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftYellow"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftYellow"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftYellow"), verseColorPrior, 300, dailyFlag);
            }
        } else if (itemId == R.id.orange) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftOrange"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftOrange"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftOrange"), verseColorPrior, 300, dailyFlag);
            }
        } else if (itemId == R.id.violet) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftViolet"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftViolet"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftViolet"), verseColorPrior, 300, dailyFlag);
            }
        } else if (itemId == R.id.green) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftGreen"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftGreen"), 300, dailyFlag);
                String message = String.valueOf(getResources().getText(R.string.dsecretAngoi));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftGreen"), verseColorPrior, 300, dailyFlag);
            }
        } else if ((itemId == R.id.brown)) {
            if (database.toggleMark(verseRowId, appUtils.markIdForColor("SoftBrown"))) {
                appUtils.animateHighlight(appContext, indexView, verseColorPrior, appUtils.resolveColor(appContext, "SoftBrown"), 300, dailyFlag);
                messageId = R.string.dsecretAngoi;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 3);
            } else {
                appUtils.animateHighlight(appContext, indexView, appUtils.resolveColor(appContext, "SoftBrown"), verseColorPrior, 300, dailyFlag);
            }
        } else if ((itemId == R.id.xinvceArtisan) || (itemId == R.id.txt_favorites)) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            boolean toggleResult = database.toggleBis(verseRowId);
            if (!toggleResult) {
                messageId = R.string.ocitadeCinqu;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 1);
            } else {
                messageId = R.string.jservaieSelah;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 1);
            }

        } else if (itemId == R.id.ssimplemRouss || itemId == R.id.txt_note) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            // The saved row id is parsed to an int for the notes dialog, and noteOpened makes
            // onDestroy close MarkManager.
            MarkManager.INSTANCE.openNotes(appContext, Integer.parseInt(verseRowId), 0);
            noteOpened = true;
        } else if ((itemId == R.id.qhommwaAppela) || (itemId == R.id.txt_copy)) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                messageId = R.string.cmorceauCompre;
                final String message = String.valueOf(getResources().getText(messageId));
                appUtils.showMessage(appContext, contentRoot, message, "SHORT", 0);
            }
        } else if ((itemId == R.id.xjointuMoque) || (itemId == R.id.ddavidComptes)) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share");
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vreblathDarge));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.uceluiciSterili)));
        } else if ((itemId == R.id.vconfianBwdvg) || (itemId == R.id.txt_img)) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
            }
            Intent intent = new Intent(appContext, JerameeFrapper.class);
            intent.putExtra("ChapQuant", chapterCount);
            intent.putExtra("v_text", verseText);
            intent.putExtra("b_name", bookName);
            // The saved verse number is parsed as an int, so the string stored by showColorSheet
            // must hold digits.
            intent.putExtra("v_number", Integer.parseInt(verseNumber));
            intent.putExtra("c_number", chapterNumber);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", imageBackground);
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        // Every handled id ends here, including copy and share, so the view is selected and the
        // chapter reloads after each tap.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, AspimAbdenag.this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = CommencIsrael.getInstance().versUri;
        String selection = String.valueOf(chapterNumber);
        String sortOrder = String.valueOf(bookId);
        return new CursorLoader(appContext, baseUri, null, selection, null, sortOrder);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor == null) {
            return;
        }
        if (!cursor.isClosed()) {
            cursor.moveToFirst();
            adapter.swapCursor(cursor);
            // The asked verse is scrolled to once, on the first load.
            if (verseScroll != null) {
                listView.post(verseScroll);
                verseScroll = null;
            }
        }
    }

    /* Speak individual verse with TTS */
    public void speakVerse(String verseText, String verseNumber) {
        if (ttsReady && !searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                HashMap<String, String> contentVoice = utteranceParams("Verse");
                HashMap<String, String> headerVoice = utteranceParams("Header");
                HashMap<String, String> silenceVoice = utteranceParams("Silence");
                if (appUtils.shouldWarnTts(appContext)) {
                    appUtils.showMessage(appContext, contentRoot, String.valueOf(getResources().getText(R.string.pmurmurChaleur)), "SHORT", 4);
                }
                soundIcon.setColorFilter(getResources().getColor(R.color.dsiegeDebiteu));
                ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, headerVoice);
                ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceVoice);
                // verseNumber must parse as an int to key the subheading lookup.
                String subheading = database.getSubheading(bookOffset, chapterNumber, Integer.parseInt(verseNumber));
                if (subheading != null && !subheading.equals("")) {
                    ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceVoice);
                }
                ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, contentVoice);
                ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, contentVoice);
                return;
            }
        }
        Toast.makeText(activity, getResources().getStringArray(R.array.epreseExtermi)[0], Toast.LENGTH_LONG).show();
    }

    public void showColorSheet(final String rowId, final int position, final int color, final String verseNumber, final String verseText) {
        // runOnUiThread runs the body at once when called on the main thread, as from the tap and
        // menu handlers.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The selection is stored in preferences because psuscitaFecond receives only the
                // tapped view; "eartaxeQuaupaber" holds the verse number.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", rowId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", color);
                editor.putString("eartaxeQuaupaber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.apply();
                int layoutId = R.layout.abraha_celui;
                // Lollipop and later use a different sheet layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutId = R.layout.respec_armee;
                }
                View sheetView = getLayoutInflater().inflate(layoutId, null);
                bottomSheet = new BottomSheetDialog(AspimAbdenag.this);
                bottomSheet.setContentView(sheetView);
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Returns a ChapterAdapter with no cursor whose getView decorates each row. It renders the
     * verse as HTML, fills the subheading, commentary and note from the database, colors the row,
     * italicizes favorites, hides numbers and wires the note, mark and share taps. The three
     * parameters are fixed at creation, which is why toggleOption builds a new adapter.
     */
    public ChapterAdapter createAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        return new ChapterAdapter(appContext, R.layout.degypt_lempo, null, cursorColumns, cursorViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base getView moves the cursor to this position, so the mark and bis values
                // read below belong to this row.
                currentCursor = this.getCursor();
                final View row = super.getView(position, convertView, parent);
                currentHolder = (ChapterAdapter.ViewHolder) row.getTag();
                final TextView verseTextView = currentHolder.verseText;
                final TextView nVerseTextView = currentHolder.verseNumber;
                final TextView verseTextViewCom = currentHolder.comment;
                final TextView verseTextViewNotes = currentHolder.note;
                TextView verseTextViewSBheading = currentHolder.subheading;
                final ImageView verseTextMark = currentHolder.markIcon;
                final ImageView verseTextShare = currentHolder.shareIcon;
                final String verseText = String.valueOf(verseTextView.getText());
                // The text bound by the base class is rendered again as HTML, so markup stored in
                // the texto column shows formatted.
                verseTextView.setText(Html.fromHtml(verseText));
                verseTextMark.setColorFilter(appContext.getResources().getColor(R.color.xnecouteLivres));
                verseTextShare.setColorFilter(appContext.getResources().getColor(R.color.fnathanaRedoute));
                String markValue = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                int verseNumber = Integer.parseInt(nVerseTextView.getText().toString());
                final int rowId = (int) adapter.getItemId(position);
                boolean featureActive;
                // A string resource of "1" turns subheadings on; a null subheading hides the view.
                featureActive = appContext.getResources().getString(R.string.jpropitProph).equals("1");
                if (featureActive) {
                    String subheading = database.getSubheading(bookOffset, chapterNumber, verseNumber);
                    if (subheading != null) {
                        verseTextViewSBheading.setVisibility(View.VISIBLE);
                        verseTextViewSBheading.setText(subheading);
                    } else {
                        verseTextViewSBheading.setVisibility(View.GONE);
                    }

                } else {
                    verseTextViewSBheading.setVisibility(View.GONE);
                }
                featureActive = appContext.getResources().getString(R.string.umourrCombien).equals("1");
                // Commentary shows only when the feature resource is "1" and both the captured
                // flag and the current field are true.
                if (featureActive && showComments) {
                    verseTextViewCom.setMovementMethod(LinkMethods.getMovementMethod());
                    String commentary = database.getComment(bookOffset, chapterNumber, verseNumber);
                    if (commentary != null && AspimAbdenag.this.showComments) {
                        verseTextViewCom.setVisibility(View.VISIBLE);
                        verseTextViewCom.setText(Html.fromHtml(commentary));
                    } else {
                        verseTextViewCom.setVisibility(View.GONE);
                        verseTextViewCom.setText("");
                    }
                } else {
                    verseTextViewCom.setVisibility(View.GONE);
                    verseTextViewCom.setText("");
                }
                featureActive = appContext.getResources().getString(R.string.uwmuqhHautes).equals("1");
                if (featureActive && showNotes) {
                    String note = database.getNote(bookOffset, chapterNumber, verseNumber);
                    if (note != null && AspimAbdenag.this.showNotes) {
                        verseTextViewNotes.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown: "abc|def" shows "abc".
                        verseTextViewNotes.setText(note.split("\\|")[0]);
                    } else {
                        verseTextViewNotes.setVisibility(View.GONE);
                        verseTextViewNotes.setText("");
                    }
                } else {
                    verseTextViewNotes.setVisibility(View.GONE);
                    verseTextViewNotes.setText("");
                }

                // The daily verse inverts the row's colors, but only while it is unmarked; a
                // marked daily verse keeps its mark color.
                if ((dailyFlag == 1) && (verseNumber == AspimAbdenag.this.verseNumber) && (markValue.equals("0"))) {
                    row.setBackgroundColor(textColor);
                    verseTextView.setTextColor(backgroundColor);
                    nVerseTextView.setTextColor(highlightTextColor);
                    verseTextMark.setColorFilter(highlightTextColor);
                    verseTextViewSBheading.setTextColor(highlightTextColor);
                    verseTextShare.setColorFilter(appContext.getResources().getColor(R.color.zsouvraiMemph));
                } else {
                    row.setBackgroundColor(backgroundColor);
                    verseTextView.setTextColor(verseTextColor);
                    nVerseTextView.setTextColor(textColor);
                    verseTextMark.setColorFilter(textColor);
                    verseTextViewSBheading.setTextColor(subheadingColor);
                    verseTextShare.setColorFilter(appContext.getResources().getColor(R.color.fnathanaRedoute));
                    // The mark number maps through colorNameForMark and resolveColor to the row
                    // color; in night mode the number, subheading and icons switch to lighter
                    // tints over it.
                    int markNumber = Integer.parseInt(markValue);
                    if (!markValue.equals("0")) {
                        row.setBackgroundColor(appUtils.resolveColor(appContext, appUtils.colorNameForMark(markNumber)));
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            verseTextViewSBheading.setTextColor(appContext.getResources().getColor(R.color.xnetanSoule));
                            verseTextShare.setColorFilter(appContext.getResources().getColor(R.color.dsiegeDebiteu));
                            verseTextMark.setColorFilter(appContext.getResources().getColor(R.color.xnetanSoule));
                            nVerseTextView.setTextColor(appContext.getResources().getColor(R.color.xnetanSoule));

                        }
                    } else {
                        // An unmarked row matching the requested verse gets its own background, so
                        // the verse opened from the intent stands out.
                        row.setBackgroundColor(verseNumber == AspimAbdenag.this.verseNumber ? getResources().getColor(R.color.tnehemiLibatio) : backgroundColor);
                    }
                }
                // bis "1" marks a favorite and shows in italic; any other value is normal type.
                if (bis.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers hide only when both the captured parameter and the current field are
                // false; the view narrows to 10dp and stays INVISIBLE, keeping that width.
                if (!AspimAbdenag.this.showNumbers && !showNumbers) {
                    nVerseTextView.setWidth(appUtils.dpToPx(appContext, 10.0F));
                    nVerseTextView.setVisibility(View.INVISIBLE);
                }

                // Listeners are attached again on each bind, so a recycled row always points at
                // the row id it now shows.
                verseTextViewNotes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MarkManager.INSTANCE.openNotes(appContext, rowId, 0);
                        noteOpened = true;
                    }
                });

                verseTextMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                verseTextShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share text uses the verse number and text captured when the row was
                        // bound.
                        String message = appUtils.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(message).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                        new ShareDialog(AspimAbdenag.this).show(content);
                    }
                });
                return row;
            }
        };
    }

    /**
     * Opens the neighboring chapter as a new instance of this activity and records it as the last
     * read chapter of its book. "prev" at chapter 1 of book 3 opens the last chapter of book 2;
     * "next" past the last chapter opens chapter 1 of the next book. It does nothing past book 1
     * or bookTotal, and other values do nothing.
     */
    public void navigateChapter(String type) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (type) {
            case "prev":
                // Speech stops before leaving, so the old instance does not keep reading behind
                // the new one.
                stopSpeech();
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    final Intent intent;
                    intent = new Intent(AspimAbdenag.this, AspimAbdenag.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    // A daily-verse instance finishes before the new one starts, so it does not
                    // stay in the back stack.
                    if (dailyFlag != 0) {
                        AspimAbdenag.this.finish();
                    }
                    startActivity(intent);
                } else {
                    int previousBookId = bookId - 1;
                    if (previousBookId == 0) {
                        break;
                    }
                    // The previous book's name and chapter count come from the database, and the
                    // new screen opens on its last chapter.
                    String previousBookTitle = database.getBookName(previousBookId);
                    int previousBookChapQuant = database.getChapterCount(previousBookId);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + previousBookTitle, String.valueOf(previousBookChapQuant));
                    editor.apply();
                    final Intent intent;
                    intent = new Intent(AspimAbdenag.this, AspimAbdenag.class);
                    intent.putExtra("Book", previousBookId);
                    intent.putExtra("Chap", previousBookChapQuant);
                    intent.putExtra("ChapQuant", previousBookChapQuant);
                    intent.putExtra("BookName", previousBookTitle);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        AspimAbdenag.this.finish();
                    }
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.dargen_chose, R.anim.pacifi_aucsq);
                break;
            case "next":
                stopSpeech();
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    final Intent intent;
                    intent = new Intent(AspimAbdenag.this, AspimAbdenag.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        AspimAbdenag.this.finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.emmener_perso, R.anim.sauveur_impure);
                } else {
                    int nextBookId = bookId + 1;
                    // nextBookId is compared with bookTotal from preferences; a stored 0 stops
                    // every move past a book's last chapter.
                    if (nextBookId > bookTotal) {
                        break;
                    }
                    String nextBookTitle = database.getBookName(nextBookId);
                    int nextBookChapQuant = database.getChapterCount(nextBookId);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + nextBookTitle, String.valueOf(1));
                    editor.apply();
                    final Intent intent;
                    intent = new Intent(AspimAbdenag.this, AspimAbdenag.class);
                    intent.putExtra("Book", nextBookId);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", nextBookChapQuant);
                    intent.putExtra("BookName", nextBookTitle);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        AspimAbdenag.this.finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.emmener_perso, R.anim.sauveur_impure);
                }
                break;
        }
    }

    /**
     * A Handler built with the no-argument constructor, so it uses the looper of the thread that
     * creates the activity; it is used only to post and remove pendingRunnable and handles no
     * messages itself.
     */
    private static class ChapterHandler extends Handler {
        public ChapterHandler(final AspimAbdenag activity) {
            WeakReference<AspimAbdenag> chapterHandlerWeakReference = new WeakReference<>(activity);
        }
    }

}
