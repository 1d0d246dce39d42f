/*
 * Shows one slide of a permission walkthrough, where the slide position from newInstance's
 * arguments indexes parallel resource arrays for title, description, icon and background. The
 * slide's title decides what its action does: onActionClick asks for the phone-state permission
 * through EasyPermissions, asks AppUtils for the overlay permission, or opens an autostart or
 * background-start settings screen and marks that in preferences. When a slide becomes visible,
 * setUserVisibleHint replays the action for the title the application object held at creation,
 * then stores the current slide's title there, and onDestroy clears it. Permission results flow
 * from onRequestPermissionsResult into EasyPermissions, which calls the granted or denied
 * callbacks that log analytics.
 */
package app.settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.Analytics;
import bible.catholique.fillion.contenaverra.AppUtils;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.List;

public class PermissionGuideFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Parallel arrays indexed by slidePosition: entry i of titleIds, descriptionIds, iconIds and
     * backgroundIds together make up slide i, so all four must keep seven entries in the same
     * order. A position of 7 or more throws ArrayIndexOutOfBoundsException in onViewCreated.
     */
    private static final int[] titleIds = {
            R.string.scouverParlezv,
            R.string.ppzirsNentrez,
            R.string.rverrousRebat,
            R.string.zjugemeLouai,
            R.string.sscienTourm,
            R.string.pcrientParais,
            R.string.zmathusaExerce
    };
    private static final int[] descriptionIds = {
            R.string.aliqueuNoublie,
            R.string.klobeisChoqua,
            R.string.gebullitParait,
            R.string.bdemetriLadmir,
            R.string.khgkeiCarrier,
            R.string.khgkeiCarrier,
            R.string.vcherubPlace
    };
    private static final int[] iconIds = {
            R.drawable.nombre_davoi,
            R.drawable.lholoca_treshau,
            R.drawable.priso_tkqyb,
            R.drawable.naama_idoles,
            R.drawable.tambo_devaie,
            R.drawable.dressen_deliv,
            R.drawable.ensembl_jugerai
    };
    private static final int[] backgroundIds = {
            R.drawable.habitan_travaux,
            R.drawable.habitan_travaux,
            R.drawable.habitan_travaux,
            R.drawable.habitan_travaux,
            R.drawable.habitan_travaux,
            R.drawable.habitan_travaux,
            R.drawable.habitan_travaux,
    };
    /**
     * Request codes that tell the granted and denied callbacks which request a result belongs to.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 25;
    private static final int PERMISSIONS_REQUEST_PHONE = 35;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils permissionHelper = AppUtils.INSTANCE;
    private final GuideHandler handler = new GuideHandler(this);
    private SharedPreferences prefs;
    /**
     * Set from the "slider-position" argument in onCreate and stays 0, the first slide, when there
     * are no arguments.
     */
    private int slidePosition;
    // title of the permission screen to apply again when this page becomes visible
    private int pendingTitle = 0;
    /**
     * Removed from the handler on pause, on destroy and on each action click, so a queued callback
     * cannot run after the slide is left or acted on.
     */
    private Runnable pendingRunnable;
    /**
     * Read in onCreate and appended after "1." to form the font scale in onResume.
     */
    private int fontSize;
    private Context context;

    /**
     * Keeps position and quantity in the arguments bundle rather than in fields, because the
     * framework restores arguments when it recreates the fragment.
     */
    public static PermissionGuideFragment newInstance(int slider_position, int slider_quantity) {
        PermissionGuideFragment frag = new PermissionGuideFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", slider_position);
        args.putInt("slider-quantity", slider_quantity);
        frag.setArguments(args);
        return frag;
    }

    private static class GuideHandler extends Handler {
        public GuideHandler(PermissionGuideFragment frag) {
            new WeakReference<>(frag);
        }
    }

    /**
     * Runs the same branches as onActionClick, but keyed by a title resource ID instead of a slide
     * position and without the overlay analytics event. A title with no branch, such as 0 after
     * onDestroy or ppzirsNentrez, does nothing.
     */
    private void applyAction(int title) {
        if (title == R.string.rverrousRebat) {
            requestPhoneStatePermission();
        } else if (title == R.string.zjugemeLouai) {
            if (!permissionHelper.requestOverlayPermission(context, this)) {
                return;
            }
        } else if (title == R.string.sscienTourm) {

            // Tries each candidate autostart intent in order and launches only the first that
            // resolves to an activity, then stops. Resolving first means startActivity is never
            // given an intent with no target; if none resolves, nothing launches and no flag is
            // written.
            for (Intent intent : permissionHelper.autoStartIntents) {
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        // Mark the autostart permission screen as shown
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    // Written to the default shared preferences, a different store from the prefs
                    // object obtained from AppUtils, so both stores record the visit.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (title == R.string.pcrientParais) {
            // Explicit component plus this app's package name as an extra, so the vendor
            // permission editor opens on this app's entry.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    /**
     * Asks only when the permission is missing. The answer comes back through
     * onRequestPermissionsResult with code 35 and ends in onPermissionsGranted or
     * onPermissionsDenied.
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this, PERMISSIONS_REQUEST_PHONE, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aussit_sagesse, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any queued callback and resets the pending title both here and in the
        // application, with 0 meaning none, so a later slide has nothing to replay.
        if (pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);
        pendingTitle = 0;
        ((EmbrasRompue) requireActivity().getApplication()).setPendingPermission(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Slide 0 is skipped. Otherwise the stored pending title is replayed first, and then the
        // current title is stored if it is one of the five action titles. For example, at position
        // 3 (zjugemeLouai) the earlier title's action runs and zjugemeLouai becomes pending.
        // scouverParlezv and zmathusaExerce are never stored.
        if (isVisibleToUser && slidePosition > 0) {
            applyAction(pendingTitle);
            int title = titleIds[slidePosition];
            if (title == R.string.ppzirsNentrez || title == R.string.rverrousRebat || title == R.string.zjugemeLouai || title == R.string.sscienTourm) {
                ((EmbrasRompue) requireActivity().getApplication()).setPendingPermission(titleIds[slidePosition]);
            }
            if (title == R.string.pcrientParais) {
                ((EmbrasRompue) requireActivity().getApplication()).setPendingPermission(titleIds[slidePosition]);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // Builds the scale as text: fontSize 2 gives "1.2f" and Float.parseFloat, which
            // accepts the trailing f, returns 1.2. Likewise 15 gives 1.15 and 0 gives 1.0.
            String fontScale = 1 + "." + fontSize + "f";
            // Apply the stored font size:
            permissionHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontScale));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Background, title, description and icon all come from the same index, which is why the
        // arrays must stay aligned.
        view.setBackground(androidx.core.content.ContextCompat.getDrawable(context, backgroundIds[slidePosition]));

        TextView titleView = view.findViewById(R.id.gpecheuCependa);
        TextView description = view.findViewById(R.id.description);
        ImageView iconView = view.findViewById(R.id.jrecevezUzbkq);

        titleView.setText(titleIds[slidePosition]);
        description.setText(descriptionIds[slidePosition]);
        iconView.setImageResource(iconIds[slidePosition]);

        // Hide the action button on the first slide:
        TextView actionView = view.findViewById(R.id.epheletHxray);
        if (actionView != null) {
            if (titleIds[slidePosition] == R.string.scouverParlezv) {
                actionView.setVisibility(View.GONE);
            } else if (titleIds[slidePosition] == R.string.zmathusaExerce) {
                actionView.setText(getText(R.string.xjourdSouille));
            }
        }

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the displayed text with the resource string, so only the relabelled
                    // last slide opens the non-cancelable dialog.
                    if (actionView.getText().toString().contentEquals(context.getText(R.string.xjourdSouille))) {
                        new androidx.appcompat.app.AlertDialog.Builder(context, R.style.popupRationaleStyle)
                                .setTitle(context.getString(R.string.epiegePassai))
                                .setMessage(context.getString(R.string.rpaissePerfide)).setCancelable(false)
                                .setPositiveButton(context.getString(R.string.ctourbilSaisire), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // prefs is null when onCreate had no context, hence the
                                        // check. The negative button has a null listener and only
                                        // closes the dialog.
                                        if(prefs!=null) prefs.edit().putBoolean("neverPermissions", true).apply();
                                        analytics.logEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                }).setNegativeButton(context.getString(R.string.ireussCogrh), null).show();
                    } else
                        onActionClick(slidePosition);
                }
            });
        }

        // The icon always routes to onActionClick, even on the first and last slides. Their titles
        // match no branch there, so the click only removes any pending runnable.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick(slidePosition);
            }
        });

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                break;
            case PERMISSIONS_REQUEST_PHONE:
                analytics.logEvent(context, "Permission", "State", "Denied");
                break;
        }
        // Shown for every denied request code, including codes the switch does not match.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.elimmoleInpcz)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case PERMISSIONS_REQUEST_PHONE:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    /**
     * Maps the position to its title and runs that title's action. Overlay logs "Granted" only
     * when requestOverlayPermission returns true.
     */
    public void onActionClick(int position) {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (titleIds[position] == R.string.rverrousRebat) {
            requestPhoneStatePermission();
        } else if (titleIds[position] == R.string.zjugemeLouai) {
            if (permissionHelper.requestOverlayPermission(context, this)) {
                analytics.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[position] == R.string.sscienTourm) {

            for (Intent intent : permissionHelper.autoStartIntents) {
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        // Mark the autostart permission screen as shown
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[position] == R.string.pcrientParais) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this fragment as the callbacks receiver, so EasyPermissions dispatches to
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores the request and result codes and checks the overlay permission directly. It runs
        // only on API 23 and up, since canDrawOverlays does not exist below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.elimmoleInpcz)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once. prefs and fontSize are set only when it is non-null, so prefs can stay
        // null, which is why every prefs write checks for null. The default fontSize is parsed
        // from a string resource.
        context = getContext();
        // Load the stored font size:
        if (context != null) {
            prefs = permissionHelper.getPreferences(context);
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sparcouVerrez)));
        }

        // Read once at creation; setUserVisibleHint replays this title and does not refresh it.
        pendingTitle = ((EmbrasRompue) requireActivity().getApplication()).getPendingPermission();

        if (getArguments() != null) {
            slidePosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

}
