/*
 * Runs Robolectric tests over the app's two ad chains and the remove-ads purchase. The first test
 * opens the reader and the random-verse screen from home. It loops the main thread until each
 * screen's WebView has loaded a URL, which must be the server banner page. The second test clicks
 * the remove-ads screen's first button with the billing client's purchased flag off, then on, and
 * checks the toast, the stored isPurchased flag and the reader's ad slot. The @After hook puts the
 * flag back to false so each test starts unpaid.
 */
package bible.catholique.fillion.serasbatit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import bible.catholique.fillion.AppTestBase;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.AppUtils;

/**
 * Ads and their removal: the ad stand-ins never fill, so the reader's and the verse image's ad
 * chains end in the app's web banner; the remove-ads screen buys through the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {

    @After
    public void unpaid() {
        // The purchased flag is set through a static method, so without this reset a paid answer
        // from one test would carry into the next and hide the ads there.
        BillingClient.setPurchasedForTest(false);
    }

    /** The page the app's server gives as this app's banner. */
    private static String bannerPage(android.app.Activity screen) {
        // The server base string resource plus this app's banner path; the tests compare the
        // WebView's last loaded URL against it exactly.
        return screen.getString(R.string.udemeuPublii) + "a/bible.catholique.fillion.banner.html";
    }

    private static String banner(android.app.Activity screen, int webView) {
        // The last loaded URL is null until the WebView loads something, which is why the tests
        // first wait for a non-null value and only then compare.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void everyAdStepFailsDownToTheWebBanner() throws Exception {
        LacceptEnvoyer home = startHome();
        AspimAbdenag reader = openReader(home);
        // The chain runs asynchronously, so this loops the main thread until the banner WebView
        // has a URL; asserting at once would read null.
        idleUntil(() -> banner(reader, R.id.msacreSubsis) != null);
        assertEquals(bannerPage(reader), banner(reader, R.id.msacreSubsis));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.msacreSubsis).getVisibility());

        // The random menu item opens the verse image screen JerameeFrapper, whose WebView carries
        // the second ad chain.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_random));
        JerameeFrapper verse = next(home, JerameeFrapper.class);
        idleUntil(() -> banner(verse, R.id.vgardezOykgz) != null);
        assertEquals(bannerPage(verse), banner(verse, R.id.vgardezOykgz));
    }

    @Test
    public void removeAdsAnswersUnpaidAndAPaidAnswerStopsTheAds() throws Exception {
        LacceptEnvoyer home = startHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        RuisseProphet shop = next(home, RuisseProphet.class);
        // Takes the first child of the content view's first child as the buy button, so a layout
        // that no longer starts with that button breaks this lookup.
        View buy = ((ViewGroup) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        buy.performClick();
        idle();
        assertEquals(shop.getString(R.string.billing_not_paid), ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(shop);
        // The default false means a missing key passes too; what matters is that an unpaid answer
        // writes no true.
        assertFalse(prefs.getBoolean("isPurchased", false));

        BillingClient.setPurchasedForTest(true);
        buy.performClick();
        idle();
        // A paid answer closes the shop screen instead of showing the not-paid toast.
        assertTrue(shop.isFinishing());
        // The reader reads the purchase: no ad slot, no ad chain.
        AspimAbdenag reader = openReader(home);
        // The reader reads the purchase when it is built, so the ad slot is already gone before
        // any looping.
        assertEquals(View.GONE, reader.findViewById(R.id.anypbgSuspen).getVisibility());
        idle();
        // One idle pass gives a chain the chance to run; a null last URL shows that no banner was
        // ever requested.
        assertNull(banner(reader, R.id.msacreSubsis));
    }
}
