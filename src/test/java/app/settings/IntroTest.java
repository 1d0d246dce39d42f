/*
 * Robolectric tests run the launcher ProchTrava until it opens IntroActivity, then walk the
 * guide's ViewPager. Every test must call openGuide first, because it fills intro and pager, and
 * slide and action read both. slide only swipes forward from the current item, so asking for an
 * earlier position just looks up that fragment. The tests check the content of the seven slides
 * and what the slides at positions 2 to 5 ask for, start or store. They also check that confirming
 * the last slide makes a second launcher run go to LacceptEnvoyer with Ref "Splash".
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.HashSet;
import java.util.Set;

import bible.catholique.fillion.AppState;
import bible.catholique.fillion.AppTestBase;
import bible.catholique.fillion.IntroActivity;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.AppUtils;
import bible.catholique.fillion.serasbatit.ProchTrava;

/**
 * The permission guide the launcher opens on a first start: seven slides, the slides that ask,
 * and the last slide's "don't show again".
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest extends AppTestBase {
    private IntroActivity intro;
    private ViewPager pager;

    private void openGuide() throws Exception {
        // The launcher is built only once AppState.databaseReady is set.
        idleUntil(() -> AppState.databaseReady);
        ProchTrava launcher = Robolectric.buildActivity(ProchTrava.class).setup().get();
        idle();
        // The guide is taken from what the launcher starts, not built directly, so this also
        // checks that a first start leads to it.
        intro = next(launcher, IntroActivity.class);
        // The pager is the first child of the first child of the content frame; if the layout
        // wraps it differently, this cast fails.
        pager = (ViewPager) ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** Swipes on, slide by slide, to the slide and gives its view. */
    private View slide(int position) {
        // Each page is set without smooth scrolling and followed by idle(), so the pager creates
        // that slide's fragment before the next step; when position is at or below the current
        // item, the loop does not run.
        for (int i = pager.getCurrentItem() + 1; i <= position; i++) {
            pager.setCurrentItem(i, false);
            idle();
        }
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // only slides the pager has already created are found.
        return intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    private TextView action(int position) {
        return slide(position).findViewById(R.id.epheletHxray);
    }

    @Test
    public void sevenSlidesEachWithTextAndIcon() throws Exception {
        openGuide();
        assertEquals(7, pager.getAdapter().getCount());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            View page = slide(i);
            titles.add(((TextView) page.findViewById(R.id.gpecheuCependa)).getText().toString());
            assertTrue(((TextView) page.findViewById(R.id.description)).getText().length() > 0);
            assertNotNull(((ImageView) page.findViewById(R.id.jrecevezUzbkq)).getDrawable());
        }
        // The titles go into a set, so a size of 7 shows that no two slides share a title.
        assertEquals(7, titles.size());
    }

    @Test
    public void phoneStateOverlayAutostartAndMiuiSlidesAskOrOpenTheirScreens() throws Exception {
        ComponentName autostart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registering the autostart component lets the app's lookup find it; the slide at position
        // 4 is expected to start exactly this component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(autostart);
        openGuide();
        action(2).performClick();
        // The slide at position 2 must request READ_PHONE_STATE alone; any extra permission in the
        // array fails the test.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        action(3).performClick();
        Intent overlay = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        action(4).performClick();
        assertEquals(autostart, shadowOf(intro).getNextStartedActivity().getComponent());
        // Opening the autostart screen also stores 1 under chinesePermission in the AppUtils
        // preferences.
        assertEquals(1, AppUtils.INSTANCE.getPreferences(intro).getInt("chinesePermission", 0));

        action(5).performClick();
        Intent miui = shadowOf(intro).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", miui.getAction());
        assertEquals("bible.catholique.fillion", miui.getStringExtra("extra_pkgname"));
        // This flag lives in the default shared preferences, a different store from the AppUtils
        // preferences checked above.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("pref_perm_startinbg", false));
    }

    @Test
    public void lastSlideNeverAgainSendsTheNextStartStraightHome() throws Exception {
        openGuide();
        TextView never = action(6);
        assertEquals(intro.getString(R.string.xjourdSouille), never.getText().toString());
        never.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The action only asks first; the flag is stored after the positive button, and idle()
        // lets that run.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppUtils.INSTANCE.getPreferences(intro).getBoolean("neverPermissions", false));

        // A second launcher in the same test reads the stored flag and skips the guide.
        ProchTrava launcher = Robolectric.buildActivity(ProchTrava.class).setup().get();
        idle();
        assertEquals("Splash", next(launcher, LacceptEnvoyer.class).getIntent().getStringExtra("Ref"));
    }
}
