/*
 * Shows one Bible verse over a background image, lets the user open the verse's chapter or share
 * an image of the screen, and fills an ad container through a chain of ad loaders. onCreate starts
 * the ad chain chosen by utils.getAdMode. It then takes the verse from the launching intent's
 * extras, from saved state, or from a random draw via database.getBlessing. A runnable posted on
 * adContainer waits for its laid-out height, then picks the native ad layouts and the verse text
 * size. The loaders hand off to one another on failure, adding to adRetryCount until it passes 6,
 * when loadWebBanner takes over. The lifecycle methods pause, resume and destroy the ad views and
 * cancel the pending runnable.
 */
package bible.catholique.fillion.serasbatit;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.catholique.fillion.BaseActivity;
import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.DabordFerait;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

public class JerameeFrapper extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * These keys are used both for the launching intent's extras and for the saved instance state.
     * onSaveInstanceState writes all eight, and onCreate reads them back. KEY_REF only carries
     * refCode, which is stored and restored but never read elsewhere.
     */
    private static final String KEY_VERSE_TEXT = "v_text";
    private static final String KEY_BOOK_NAME = "b_name";
    private static final String KEY_VERSE_NUMBER = "v_number";
    private static final String KEY_CHAPTER_NUMBER = "c_number";
    private static final String KEY_BOOK_ID = "b_id";
    private static final String KEY_BACKGROUND = "imgBg";
    private static final String KEY_CHAPTER_COUNT = "ChapQuant";
    private static final String KEY_REF = "ref";
    private AppCompatActivity activity;
    private LinearLayout adContainer;
    /**
     * Counts hops through the ad chain. It starts at 1, and every handoff that calls
     * incrementAdRetry adds 1. Once it exceeds 6, the next call to any of the three loaders goes
     * to loadWebBanner instead.
     */
    private int adRetryCount = 1;
    private DabordFerait verseTextView;
    private TextView verseTitleView;
    private AdView admobBanner;
    private NativeAd nativeAd;
    private RelativeLayout rootLayout;
    private String verseTitle;
    private WebView webView;
    /**
     * Holds only the most recently posted runnable, until it has run. onCreate overwrites
     * whatever loadBannerAd stored, and onPause and onDestroy cancel only the runnable held here.
     */
    private Runnable layoutRunnable;
    /**
     * Set by the web banner's WebViewClient: cleared when a page starts, set on a load error, and
     * read when the page finishes.
     */
    private boolean webPageError;
    /**
     * Preference value read in onCreate. onResume turns it into the font scale passed to
     * utils.applyFontScale.
     */
    private int fontSize;
    /**
     * Raw result of database.getBlessing, laid out as described in onCreate. Only takeDrawnVerse
     * reads its entries.
     */
    private ArrayList<String> verseList;
    private String verseText;
    private String bookName;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int chapterCount;
    /**
     * The "from" extra. When it equals "call", back navigation finishes the whole affinity instead
     * of just this screen.
     */
    private String source;
    /**
     * True when the verse was drawn at random rather than passed in. Only then does tapping the
     * header draw a new verse.
     */
    private boolean fromCall;
    private int backgroundId;
    private int textSize;
    /**
     * Layout used to inflate the AdMob native ad. It starts as jerobo_servi and is replaced by the
     * size-based choice in onCreate's layout runnable.
     */
    private int nativeAdLayoutId;
    private int nativeAdItemLayoutId;
    /**
     * Set when the pre-Lollipop layout is used; selects the lower-resolution header image.
     */
    private boolean lowResLayout;
    /**
     * Identifies the verse when the captured image is saved; rebuilt whenever the verse changes.
     */
    private String shareKey;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdListener nativeAdListener;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout nativeAdItem;
    private MediaView adMediaView;
    private MediaView adMediaViewSecondary;
    private String refCode;
    private NativeAdView nativeAdView;

    /**
     * Builds an ACTION_SEND intent with the verse as text, optionally aims it at one app, and
     * attaches an image of the view if some activity can take the intent. The network token "fb",
     * "ig" or "wp" selects a target app. Any other token, such as "all", leaves the intent open to
     * every app.
     */
    private void shareToApp(View view, boolean addToGallery, String network) {
        // The share text is built from the current verse fields, so these must be filled before
        // any share button or permission callback calls this method.
        String shareText = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        i.setType("image/jpeg");

        switch (network) {
            case "fb":
                if (utils.isFacebookAvailable(context)) {
                    if (tracker != null) {
                        tracker.logEvent(context, "After", "Share image", "Facebook");
                    }
                    // The first installed package in this order wins. If none is installed, no
                    // package is set and the chooser lists every matching app.
                    if (utils.isPackageInstalled(context, "com.facebook.katana")) {
                        i.setPackage("com.facebook.katana");
                    } else if (utils.isPackageInstalled(context, "com.facebook.orca")) {
                        i.setPackage("com.facebook.orca");
                    } else if (utils.isPackageInstalled(context, "com.facebook.android")) {
                        i.setPackage("com.facebook.android");
                    } else if (utils.isPackageInstalled(context, "com.facebook.lite")) {
                        i.setPackage("com.facebook.lite");
                    }
                }
                break;
            case "ig":
                if (utils.isInstagramAvailable(context)) {
                    try {
                        if (tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Instagram");
                        }
                        i.setPackage("com.instagram.android");
                    } catch (android.content.ActivityNotFoundException ignored) {
                    }
                }
                break;
            case "wp":
                if (utils.isWhatsAppInstalled(context)) {
                    try {
                        if (tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                        i.setPackage("com.whatsapp");
                    } catch (android.content.ActivityNotFoundException ignored) {
                    }
                }
                break;
        }
        // Title shown on the system chooser.
        String title = context.getResources().getString(R.string.uceluiciSterili);
        // Checks whether any activity can take the intent as built, with its package restriction
        // and image/jpeg type. Only then is the view captured.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

        Uri verseImageUri;
        if (!resInfo.isEmpty()) {
            // If the capture returns null, the intent keeps the image/jpeg type but carries no
            // stream.
            verseImageUri = captureViewUri(view, addToGallery);
            if (verseImageUri != null) {
                i.setType("image/jpeg");
                i.putExtra(Intent.EXTRA_STREAM, verseImageUri);
            }
        } else {
            // With no matching activity, the share falls back to plain text with no image.
            i.setType("text/plain");
        }

        try {
            // Wrapping in a chooser makes the user pick the receiving app even when one package
            // was set.
            Intent chooser = Intent.createChooser(i, title);
            startActivity(chooser);
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    /**
     * Loads an AdMob banner sized to the free space in adContainer, or passes on to the Facebook
     * native ad when AdMob is disabled or there is no container. The sizing runs in a posted
     * runnable so it reads the container's measured size.
     */
    private void loadBannerAd() {
        if (adRetryCount <= 6) {
            if (EmbrasRompue.admobEnabled && adContainer != null) {
                layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Heights and widths go through pxToDp before the adjustments. Example:
                        // portrait, container 200 tall and 360 wide, navigation bar 48 gives a
                        // height of 200-48-10=142 and a width of 360-70=290. In landscape with the
                        // same height, a width of 640 and the same bar, it gives 200-70=130 by
                        // 640-48-30=562.
                        int orientation = getResources().getConfiguration().orientation;
                        int adContainerheight = utils.pxToDp(context, adContainer.getHeight());
                        int adContainerwidth = utils.pxToDp(context, adContainer.getWidth());
                        int navigationBarHeight = utils.pxToDp(context, utils.getNavigationBarHeight(context));
                        int bannerHeight = adContainerheight - navigationBarHeight;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            bannerHeight = adContainerheight - 70;
                            adContainerwidth = adContainerwidth - navigationBarHeight - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            bannerHeight -= 10;
                            adContainerwidth -= 70;
                        }
                        AdSize adSize;
                        // If either dimension is zero or negative (for example, a container not
                        // yet laid out), the banner falls back to AdSize(-1, -2). These are the
                        // library's full-width and auto-height values.
                        if (adContainerwidth > 0 && bannerHeight > 0) {
                            adSize = new AdSize(adContainerwidth, bannerHeight);
                        } else {
                            adSize = new AdSize(-1, -2);
                        }

                        admobBanner = new AdView(context);
                        admobBanner.setAdSize(adSize);
                        admobBanner.setAdUnitId(context.getString(R.string.gsouvieOffer));
                        adContainer.setGravity(Gravity.CENTER);
                        final AdRequest.Builder adRequest = new AdRequest.Builder();
                        adContainer.addView(admobBanner);
                        admobBanner.loadAd(adRequest.build());
                        admobBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                tracker.logEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdClosed() {
                                tracker.logEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // On failure, the empty banner is removed, the hop is counted, and
                                // the chain moves on to the Facebook native ad.
                                adContainer.removeView(admobBanner);
                                tracker.logEvent(context, "Admob", "Banner", "Error: " + adError);
                                incrementAdRetry();
                                loadFacebookNativeAd();
                            }

                            @Override
                            public void onAdOpened() {
                            }
                        });
                        // Clears the field only if it still holds this runnable, so onResume does
                        // not post it again after it has run.
                        if (layoutRunnable == this) layoutRunnable = null;
                    }
                };
                adContainer.post(layoutRunnable);
            } else {
                loadFacebookNativeAd();
            }
        } else {
            // Past the retry cap, the chain ends at the web banner.
            loadWebBanner();
        }
    }

    /**
     * The addToGallery flag goes straight to saveBitmapToUri, with verseTitle, verseText and shareKey
     * naming and describing the saved image.
     */
    private Uri captureViewUri(View v, boolean addToGallery) {
        Bitmap viewBitmap = utils.captureView(v);
        return utils.saveBitmapToUri(context, viewBitmap, addToGallery, verseTitle, verseText, shareKey, "", true);
    }

    /**
     * Takes the verse that getBlessing drew into verseList (laid out as onCreate describes) and
     * its book's chapter count.
     */
    private void takeDrawnVerse() {
        verseText = verseList.get(4);
        bookName = verseList.get(3);
        // Integer.parseInt throws NumberFormatException if an entry is not a plain integer. The
        // list must hold at least five entries, or get throws IndexOutOfBoundsException.
        verseNumber = Integer.parseInt(verseList.get(0));
        chapterNumber = Integer.parseInt(verseList.get(2));
        bookId = Integer.parseInt(verseList.get(1));
        // Depends on bookId, which is assigned just above.
        chapterCount = database.getChapterCount(bookId);
    }

    private void incrementAdRetry() {
        adRetryCount++;
    }

    /**
     * Chargement d'une publicité Native Advanced de google
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Same retry cap as the other loaders.
        if (adRetryCount <= 6) {
            if (EmbrasRompue.admobEnabled && adContainer != null) {
                // Native mode 1 loads a native ad. Any other mode goes straight to the banner,
                // without counting a hop.
                if (utils.getNativeMode(context) == 1) {
                    final AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.fmontaDrewo));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                            boolean isRunning = true;
                            //Si build >= 17 on vérifie que l'activity n'est pas détruite
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isRunning = !isDestroyed();
                            }

                            // The previous ad goes through destroy() before it is replaced, and an ad
                            // arriving after the screen is gone goes through destroy() without being
                            // shown.
                            if (isRunning && !isFinishing() && !isChangingConfigurations()) {
                                if (admobNativeAd != null) {
                                    admobNativeAd.destroy();
                                }
                                admobNativeAd = unifiedNativeAd;
                                // Inflates whichever layout the onCreate layout runnable picked.
                                // If the ad arrives before that runnable runs, the default
                                // jerobo_servi is used.
                                nativeAdView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
                                utils.populateNativeAd(unifiedNativeAd, nativeAdView, true);
                                // Clearing the container first keeps exactly one ad view in it.
                                adContainer.removeAllViews();
                                adContainer.addView(nativeAdView);
                            } else {
                                unifiedNativeAd.destroy();
                            }
                        }
                    });

                    // Video ads start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);

                    final AdRequest.Builder adRequest = new AdRequest.Builder();
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            tracker.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            tracker.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure, any native view is removed, the hop is counted, and the
                            // banner loader is tried next.
                            adContainer.removeView(nativeAdView);
                            tracker.logEvent(context, "Admob", "Native", "Error: " + adError);
                            incrementAdRetry();
                            loadBannerAd();
                        }
                    }).build().loadAd(adRequest.build());
                } else {
                    loadBannerAd();
                }
            } else {
                // If AdMob is disabled or there is no container, the hop is counted and the chain
                // switches to the Facebook loader. If both networks are unusable, the two loaders
                // bounce: from 1, the count reaches 7 after six hops, and the seventh call ends in
                // loadWebBanner.
                incrementAdRetry();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Charge une publicité Facebook Native
     */
    private void loadFacebookNativeAd() {
        if (adRetryCount <= 6) {
            // Requires the Facebook SDK to be available, the Facebook flag on EmbrasRompue to be
            // set, and a container to exist. Otherwise the hop is counted and AdMob native is
            // tried.
            if (utils.isFacebookAvailable(context) && EmbrasRompue.facebookEnabled && adContainer != null) {
                // Each call creates a new NativeAd and listener, replacing the fields that
                // onDestroy later releases.
                nativeAd = new NativeAd(context, getString(R.string.bpharaonQuantit));
                nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        tracker.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        tracker.logEvent(context, "Facebook", "Native", "Error: " + error.getErrorMessage());
                        // Errors remove the inflated item, count a hop and pass to the AdMob
                        // native loader.
                        adContainer.removeView(nativeAdItem);
                        incrementAdRetry();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (nativeAd != null) {
                            // Detaches any views registered for an earlier ad before new ones are
                            // registered.
                            nativeAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.ptombiTrois);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(JerameeFrapper.this);
                                // The item is inflated without attaching it, then added explicitly
                                // below, once both the item and its parent exist.
                                nativeAdItem = (LinearLayout) inflater.inflate(nativeAdItemLayoutId, nativeAdLayout, false);
                            }

                            if (nativeAdItem != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(nativeAdItem);
                                adMediaView = nativeAdItem.findViewById(R.id.lsermentDetour);
                                TextView nativeAdTitle = nativeAdItem.findViewById(R.id.vdemeraJoyeux);
                                TextView nativeAdBody = nativeAdItem.findViewById(R.id.ndernieRecomp);
                                adMediaViewSecondary = nativeAdItem.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = nativeAdItem.findViewById(R.id.lreussiQuelle);
                                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                                nativeAdBody.setText(nativeAd.getAdBodyText());

                                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                                // The ad-choices icon goes into its own container, which is
                                // cleared first so repeated loads leave only one icon.
                                LinearLayout adChoicesContainer = findViewById(R.id.winstaLesque);
                                AdOptionsView adOptionsView = new AdOptionsView(JerameeFrapper.this, nativeAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.xnecouteLivres));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Taps on the media view, title, body and call-to-action button
                                // are all reported to the ad as clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adMediaView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // Both media views from the item layout are handed to the ad
                                // together with the clickable views.
                                nativeAd.registerViewForInteraction(nativeAdItem, adMediaViewSecondary, adMediaView, clickableViews);
                            }
                        } else {
                            // This branch passes on to AdMob native without counting a hop.
                            tracker.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdItem);
                            loadAdmobNativeAd();
                        }
                    }
                };

                // The listener is attached through the load config, and loadAd then starts the
                // request.
                NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build();

                nativeAd.loadAd(config);
            } else {
                incrementAdRetry();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Without a network the web banner is skipped, so the ad area stays empty.
        if (utils.isNetworkAvailable(context)) {
            webView = findViewById(R.id.vgardezOykgz);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layers are used from KitKat on, software layers before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webWebSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are enabled on Lollipop and later, where the per-WebView
                    // cookie setting exists.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                // JavaScript, pop-up windows and DOM storage are enabled so the remote banner page
                // can run its scripts.
                webWebSettings.setJavaScriptEnabled(true);
                webWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webWebSettings.setLoadWithOverviewMode(true);
                webWebSettings.setPluginState(WebSettings.PluginState.ON);
                webWebSettings.setAppCacheEnabled(true);
                webWebSettings.setDomStorageEnabled(true);
                webWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webWebSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Each new page starts with the error flag cleared.
                        webPageError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A page that reported an error during loading is hidden rather than shown
                        // half-rendered.
                        if (webPageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        webPageError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web and market links that are not themselves banner pages open outside
                        // via utils.openUrl, and returning true stops the WebView from loading
                        // them. Banner pages and any other scheme load inside the view.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            if (!url.endsWith(".banner.html")) {
                                utils.openUrl(context, url);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                });

                // The URL is the base from the udemeuPublii string plus "a/", the package name and
                // ".banner.html". For a package p.q this gives base + "a/p.q.banner.html".
                webView.loadUrl(this.getResources().getString(R.string.udemeuPublii) + "a/" + this.getPackageName() + ".banner.html");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up action behaves exactly like back, including the "call" handling.
        onBackPressed();
        return true;
    }

    /**
     * Rejette l'autorisation d'écrire des données sur le stockage externe
     *
     * @param requestCode Code de permission
     * @param perms       Permissions refusées
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A refused storage permission still shares, with addToGallery false. Request codes 12 to
        // 15 map to "all", "fb", "wp" and "ig". Any other code is only logged.
        tracker.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareToApp(rootLayout, false, "all");
                break;
            case 13:
                shareToApp(rootLayout, false, "fb");
                break;
            case 14:
                shareToApp(rootLayout, false, "wp");
                break;
            case 15:
                shareToApp(rootLayout, false, "ig");
                break;

        }
    }

    /**
     * Accorde l'autorisation d'écrire des données sur le stockage externe
     *
     * @param requestCode Code de permission
     * @param perms       Permissions accordées
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Granting runs the same mapping as refusal, so the share happens either way.
        tracker.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareToApp(rootLayout, false, "all");
                break;
            case 13:
                shareToApp(rootLayout, false, "fb");
                break;
            case 14:
                shareToApp(rootLayout, false, "wp");
                break;
            case 15:
                shareToApp(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, a screen opened with "call" marks the app as not
        // running and finishes this activity and every activity below it in the task that shares
        // its affinity.
        super.onBackPressed();
        if (source != null && source.equals("call")) {
            utils.setRunning(getApplicationContext(), false);
            this.finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is called just below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        // Lollipop and later use voient_gueri. Older versions use doctri_neanmo and set
        // lowResLayout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.voient_gueri);
        } else {
            setContentView(R.layout.doctri_neanmo);
            lowResLayout = true;
        }
        ActionBar actionBar = getSupportActionBar();

        utils.setupWindow(context, getWindow());

        rootLayout = findViewById(R.id.cmontrenEncore);
        adContainer = findViewById(R.id.wedruvPossede);
        verseTextView = findViewById(R.id.rsermenFortes);
        verseTitleView = findViewById(R.id.ucontenSuivez);
        TextView packageNameView = findViewById(R.id.creconnFlamme);

        // The text views are blanked until the layout runnable fills them, and the package name is
        // shown in the third view.
        verseTextView.setText("");
        verseTitleView.setText("");
        packageNameView.setText("");
        packageNameView.setText(context.getPackageName());

        nativeAdLayoutId = R.layout.jerobo_servi;
        nativeAdItemLayoutId = R.layout.peche_soutenu;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (tracker != null) {
            tracker.logScreen(this, "After");
        }

        // Purchases and the noBanner preference turn ads off. The default font size is parsed from
        // a string resource, so that string must hold an integer.
        boolean purchased = preferences.getBoolean("isPurchased", false);
        boolean noBanner = preferences.getBoolean("noBanner", false);
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.sparcouVerrez)));
        EmbrasRompue.screenCounter = 0;

        // Ads start only with a network, no noBanner flag and no purchase. Mode 0 clears the
        // container before the Facebook loader, and modes 1 to 4 pick the first loader. Any other
        // mode loads no ad.
        if (utils.isNetworkAvailable(context)) {
            if (!noBanner) {
                if (!purchased) {
                    switch (utils.getAdMode(context)) {
                        case 0:
                            if (adContainer != null) {
                                adContainer.removeAllViews();
                            }
                            loadFacebookNativeAd();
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
                            loadBannerAd();
                            break;
                    }
                }
            }
        }

        // Each entry of getBlessing's list is a string: index 0 is the verse number, 1 the book
        // id, 2 the chapter number, 3 the book name, and 4 the verse text. takeDrawnVerse reads it
        // in that order.
        verseList = database.getBlessing();
        Bundle extras = getIntent().getExtras();
        // When the intent has extras, they take priority and savedInstanceState is not read. Saved
        // state is used only when the intent carries no extras at all.
        if (extras != null) {
            source = extras.getString("from");
            refCode = extras.getString(KEY_REF);
            if (source != null && source.equals("call")) {
                fromCall = true;
                // If the draw comes back empty, the verse fields keep their defaults: null strings
                // and zero numbers.
                if (verseList.size() > 0) {
                    takeDrawnVerse();
                    backgroundId = utils.getRandomBackgroundId(context);
                }
            } else {
                ImageView header = findViewById(R.id.odhuileEuren);
                TextView hintView = findViewById(R.id.ecouronnMontre);
                // The header image and hint are set only for verses passed in explicitly. Missing
                // int extras read as 0, including the background id.
                header.setImageResource((!lowResLayout) ? R.drawable.accouch_exauce : R.drawable.ic_low_image);
                hintView.setText(R.string.xcommaCinqua);

                verseText = extras.getString(KEY_VERSE_TEXT);
                bookName = extras.getString(KEY_BOOK_NAME);
                verseNumber = extras.getInt(KEY_VERSE_NUMBER);
                chapterNumber = extras.getInt(KEY_CHAPTER_NUMBER);
                bookId = extras.getInt(KEY_BOOK_ID);
                chapterCount = extras.getInt(KEY_CHAPTER_COUNT);
                backgroundId = extras.getInt(KEY_BACKGROUND);
            }
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString(KEY_VERSE_TEXT);
            bookName = savedInstanceState.getString(KEY_BOOK_NAME);
            verseNumber = savedInstanceState.getInt(KEY_VERSE_NUMBER);
            chapterNumber = savedInstanceState.getInt(KEY_CHAPTER_NUMBER);
            bookId = savedInstanceState.getInt(KEY_BOOK_ID);
            chapterCount = savedInstanceState.getInt(KEY_CHAPTER_COUNT);
            backgroundId = savedInstanceState.getInt(KEY_BACKGROUND);
            refCode = savedInstanceState.getString(KEY_REF);
        } else {
            fromCall = true;
            // With no extras and no saved state, an empty draw is retried once before the verse is
            // taken.
            if (verseList.size() == 0) {
                verseList = database.getBlessing();
            }
            if (verseList.size() > 0) {
                takeDrawnVerse();
                backgroundId = utils.getRandomBackgroundId(context);
            }
        }

        // The ids are concatenated with no separator. Book 43, chapter 3, verse 16 gives the
        // package name, then "_43316".
        shareKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        // The background comes from backgroundId, which was random, passed in or restored
        // depending on the branch taken above.
        rootLayout.setBackground(utils.getBackgroundDrawable(context, backgroundId));
        Animation appearRoot = AnimationUtils.loadAnimation(context, R.anim.jonatha_dhebron);
        rootLayout.startAnimation(appearRoot);

        final String quotedVerseText = "\"" + verseText + "\"";
        verseTitle = bookName + " " + chapterNumber + ":" + verseNumber;

        // Default base size, replaced by the layout runnable before it is used.
        textSize = 15;

        // Posted on adContainer so that its height is known when the runnable runs. The height
        // picks both the native ad layouts and the base text size.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                final int adContainerheight;
                adContainerheight = utils.pxToDp(context, adContainer.getHeight());
                // Example: a container of 200 falls in the 190 to 250 band, which selects
                // toits_rejouir and serrure_turent with base size 16. Anything above 550 gets
                // cepend_prevari with size 26.
                if (adContainerheight <= 150) {
                    nativeAdLayoutId = R.layout.nouve_repand;
                    nativeAdItemLayoutId = R.layout.samar_generat;
                    textSize = 10;
                } else if (adContainerheight > 150 && adContainerheight <= 190) {
                    nativeAdLayoutId = R.layout.jerobo_servi;
                    nativeAdItemLayoutId = R.layout.peche_soutenu;
                    textSize = 14;
                } else if (adContainerheight > 190 && adContainerheight <= 250) {
                    nativeAdLayoutId = R.layout.toits_rejouir;
                    nativeAdItemLayoutId = R.layout.serrure_turent;
                    textSize = 16;
                } else if (adContainerheight > 250 && adContainerheight <= 350) {
                    nativeAdLayoutId = R.layout.qfkni_avaler;
                    nativeAdItemLayoutId = R.layout.exquis_repon;
                    textSize = 18;
                } else if (adContainerheight > 350 && adContainerheight <= 450) {
                    nativeAdLayoutId = R.layout.cepend_prevari;
                    nativeAdItemLayoutId = R.layout.servira_seulem;
                    textSize = 22;
                } else if (adContainerheight > 450 && adContainerheight <= 550) {
                    nativeAdLayoutId = R.layout.cepend_prevari;
                    nativeAdItemLayoutId = R.layout.servira_seulem;
                    textSize = 24;
                } else {
                    textSize = 26;
                    nativeAdLayoutId = R.layout.cepend_prevari;
                    nativeAdItemLayoutId = R.layout.servira_seulem;
                }

                // utils.computeTextSize gets the base size and the quoted verse, and its result is
                // applied in sp.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, utils.computeTextSize(textSize, quotedVerseText));
                Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.jonatha_dhebron);
                verseTextView.startAnimation(fadeIn);
                verseTextView.setText(quotedVerseText);
                verseTitleView.setText(verseTitle);
                // Cleared only if still current, so onResume reposts a runnable only while it has
                // not yet run.
                if (layoutRunnable == this) layoutRunnable = null;
            }
        });

        // The verse text and the title open the same chapter view for the current verse.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        verseTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each ad object is released only if it was created, since which loaders ran depends on
        // the ad mode and on failures.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        // Removes a layout runnable that is still pending, so it cannot touch views after
        // destruction.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // The Facebook ad is destroyed, its views unregistered, and the field nulled so a late
        // callback finds it null.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd.unregisterView();
            nativeAd = null;
        }

        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }

        if (nativeAdListener != null) {
            nativeAdListener = null;
        }

        // Both media views belong to the inflated Facebook item and are released with it.
        if (adMediaView != null) {
            adMediaView.destroy();
        }

        if (adMediaViewSecondary != null) {
            adMediaViewSecondary.destroy();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused only while a network is available, matching the check in onResume.
        if (utils.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onPause();
            }
        }

        // The banner is paused here and resumed in onResume.
        if (admobBanner != null) {
            admobBanner.pause();
        }

        // A runnable cancelled here is posted again in onResume.
        if (adContainer != null) {
            if (layoutRunnable != null) {
                adContainer.removeCallbacks(layoutRunnable);
            }

        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // fontSize becomes the fractional part of the scale: 5 gives "1.5f", parsed as 1.5, and 12
        // gives "1.12f", parsed as 1.12. Float.parseFloat accepts the trailing f.
        String stringTextSize = "1." + fontSize + "f";
        float textSizeStyle = Float.parseFloat(stringTextSize);
        // The scale is reapplied on each resume, so a changed preference takes effect when the
        // screen returns.
        utils.applyFontScale(this, getResources().getConfiguration(), textSizeStyle);
        if (admobBanner != null) {
            admobBanner.resume();
        }
        // A layout runnable that has not run yet (onPause may have cancelled it) is posted once.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
            adContainer.post(layoutRunnable);
        }

        if (utils.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys that onCreate's saved-state branch reads back.
        outState.putInt(KEY_CHAPTER_COUNT, chapterCount);
        outState.putString(KEY_VERSE_TEXT, verseText);
        outState.putString(KEY_BOOK_NAME, bookName);
        outState.putInt(KEY_VERSE_NUMBER, verseNumber);
        outState.putInt(KEY_CHAPTER_NUMBER, chapterNumber);
        outState.putInt(KEY_BOOK_ID, bookId);
        outState.putInt(KEY_BACKGROUND, backgroundId);
        outState.putString(KEY_REF, refCode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Gère les clics sur l'image, les boutons de partage et le bouton d'envoi
     *
     * @param view Vue touchée
     */
    public void ucondamExactem(View view) {
        // Each action is tied to two view ids. Header and hint taps change the background, buttons
        // share, and the send button opens LacceptEnvoyer.
        switch (view.getId()) {
            case R.id.ecouronnMontre:
            case R.id.odhuileEuren:
                // A new random background is shown, but backgroundId keeps its earlier value.
                rootLayout.setBackground(utils.getBackgroundDrawable(context, utils.getRandomBackgroundId(context)));
                Animation appearRoot = AnimationUtils.loadAnimation(context, R.anim.jonatha_dhebron);
                rootLayout.startAnimation(appearRoot);
                // Only randomly drawn verses are replaced on tap; a verse passed in through extras
                // stays. The share key and title are rebuilt from the new draw.
                if (fromCall) {
                    verseList = database.getBlessing();
                    if (verseList.size() > 0) {
                        takeDrawnVerse();
                        shareKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                        verseTitle = bookName + " " + chapterNumber + ":" + verseNumber;
                        verseTitleView.setText(verseTitle);
                        verseTextView.setText(verseText);
                    }
                }
                break;
            case R.id.ddavidComptes:
            case R.id.xjointuMoque:
                // Button shares pass true as the addToGallery flag, while shares started from permission
                // callbacks pass false.
                shareToApp(rootLayout, true, "all");
                break;
            case R.id.amarcheEpuisee:
            case R.id.jadjureVieil:
                shareToApp(rootLayout, true, "fb"); //Facebook
                break;
            case R.id.ysauveVkpix:
            case R.id.adalliaArtu:
                shareToApp(rootLayout, true, "wp");//WhatsApp
                break;
            case R.id.xvingtciSentier:
            case R.id.ctailleVecuren:
                shareToApp(rootLayout, true, "ig");//Instagram
                break;
            case R.id.fgenslaNathan:
            case R.id.achargesRenda:
                startActivity(new Intent(this, LacceptEnvoyer.class));
                break;
        }
    }
}
