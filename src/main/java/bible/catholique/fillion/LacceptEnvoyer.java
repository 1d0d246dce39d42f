/*
 * Shows a grid of books loaded through a CursorLoader and lets the user switch between three lists
 * (booksUri, booksOldUri and booksNewUri) with tab clicks or swipe gestures, then opens JmwehDavan
 * for the tapped book. The selected tab sets booksUriCurrent, which onCreateLoader reads each time
 * loader 112 is started or restarted, and onLoadFinished swaps the resulting cursor into the grid
 * adapter. onCreate restores the last tab, last book, font size and night mode from preferences,
 * counts launches to time the alarm setup and prompts, and wires the listeners. The options menu
 * and the ExtraData preference, handled in onResume, route to other screens. onPause and onDestroy
 * cancel the pending scroll and release the dialogs and the cursor.
 */
package bible.catholique.fillion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import adapters.GridCursorAdapter;

import bible.catholique.fillion.contenaverra.CommencIsrael;
import bible.catholique.fillion.contenaverra.DangereDixneuf;
import bible.catholique.fillion.serasbatit.HommesMiserab;
import bible.catholique.fillion.serasbatit.JerameeFrapper;
import bible.catholique.fillion.serasbatit.JmwehDavan;
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.serasbatit.RuisseProphet;
import bible.catholique.fillion.serasbatit.SuperbeAttenti;

import app.selvera.TouchListener;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

/**
 * Implements the loader callbacks itself, so every initLoader or restartLoader call with id 112
 * comes back to onCreateLoader, onLoadFinished and onLoaderReset in this class.
 */
public class LacceptEnvoyer extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {


    private TextView titleText;
    /**
     * Created once in onCreate from prefs and reused by the tab and grid click listeners to save
     * lastTab and lastBook.
     */
    private SharedPreferences.Editor prefEditor;
    private GridView bookGrid;
    private GridCursorAdapter bookAdapter;
    /**
     * Holds one of the three URI fields of CommencIsrael.getInstance(). clickNavArrow compares it
     * with those fields by reference, so it must always be assigned from them and not from a
     * parsed or copied Uri.
     */
    private Uri booksUriCurrent;
    private GridCursorAdapter.CellBinder viewBinder;
    private TextView allBooksTab, oldBooksTab, newBooksTab;
    // number of books in the first section of the grid
    public static int tabOffset;
    /**
     * Overwritten on each grid click with the tapped cell's text view.
     */
    private TextView selectedBookText;
    /**
     * lastBookIndex is read from prefs only in onCreate, so a book saved by a later click takes
     * effect only when the activity is created again, for example after the night-mode recreate.
     */
    private int lastBookIndex, fontSize, modType;
    /**
     * Replaced by the "Ref" intent extra when one is present, and reset to "nulo" when that extra
     * is null or empty, so later equals calls never see null.
     */
    private String refName = "nulo";
    private AppCompatActivity hostActivity;
    private Runnable scrollRunnable;
    /**
     * Kept in fields so onDestroy can dismiss whichever of them was created; each stays null until
     * its dialog is built.
     */
    private Dialog rateDialog,exitDialog,toolPromptDialog;
    /**
     * Paired by index with toViewIds: the "nombre" column of each row is bound to the jsvpfyDachs
     * view, the same view the item click listener reads the book name from.
     */
    private final String[] fromColumns = new String[]{"nombre"};
    private final int[] toViewIds = new int[]{R.id.jsvpfyDachs};
    /**
     * Read once from the "ExtraData" preference in onCreate and consumed by onResume.
     */
    private String extraData;


    //------------------------scrolling---------------
    public void scrollToPositionDelayed(final GridView gridView, final int position) {
        // The scroll runs 500 ms later because the cursor usually arrives from the loader after
        // selectTab has run; scrolling at once would act on an empty grid.
        if (gridView != null) {
            // Stored in scrollRunnable so onPause and onDestroy can remove it from the grid's
            // message queue before it runs.
            scrollRunnable=new Runnable() {
                @Override
                public void run() {
                        // Position 0 means nothing to do, so no scroll is posted as an action. For
                        // position 5 the grid first selects item 4 and then scrolls smoothly over
                        // 120 ms so that item 3 sits at the top, leaving one row of context above
                        // the selection.
                        if (position > 0) {
                        gridView.setSelection(position - 1);
                            gridView.smoothScrollToPositionFromTop(position -2,0,120);

                        }
                }
            };
            gridView.postDelayed(scrollRunnable, 500);
        }
    }


    //-----------------------------------
    public void selectTab(String val, GridView gridView) {
        // Each case highlights one tab and resets the other two, points booksUriCurrent at the
        // matching list, and scrolls to the last book's position inside that list. It does not
        // reload data: the callers restart the loader afterwards, and onCreate calls initLoader
        // after it.
        switch (val) {
            case "rdhzkwDivines":
                oldBooksTab.setBackgroundResource(R.drawable.regre_pauvre);
                newBooksTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(getResources().getColor(R.color.xnetanSoule));
                booksUriCurrent = CommencIsrael.getInstance().booksOldUri;
                // A last book beyond the first section is not in this list, so the scroll falls
                // back to 0, which scrollToPositionDelayed treats as no scroll.
                if (lastBookIndex>tabOffset){
                    scrollToPositionDelayed(gridView, 0);
                }
                else{
                    scrollToPositionDelayed(gridView, lastBookIndex);
                }
                break;
            case "tvengeanDachab":
                newBooksTab.setBackgroundResource(R.drawable.regre_pauvre);
                allBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(getResources().getColor(R.color.xnetanSoule));
                oldBooksTab.setTextColor(Color.WHITE);
                booksUriCurrent = CommencIsrael.getInstance().booksNewUri;
                // This list starts after the first tabOffset books, so the stored index is
                // shifted. With tabOffset 46 and lastBookIndex 50 the grid scrolls to position 4,
                // while lastBookIndex 20 gives 0 and no scroll.
                if (lastBookIndex<tabOffset){
                    scrollToPositionDelayed(gridView, 0);
                }
                else{
                    scrollToPositionDelayed(gridView, lastBookIndex-tabOffset);
                }
                break;
            // Any unknown saved value, including the default "gheseboCapab", lands here and shows
            // the full list.
            case "gheseboCapab":
            default:
                allBooksTab.setBackgroundResource(R.drawable.regre_pauvre);
                newBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(getResources().getColor(R.color.xnetanSoule));
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(Color.WHITE);
                booksUriCurrent = CommencIsrael.getInstance().booksUri;
                scrollToPositionDelayed(gridView, lastBookIndex);
                break;
        }
    }

    //-------------------
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or already closed cursor is ignored, which leaves the previous cursor in the
        // grid. swapCursor, unlike changeCursor, does not close the cursor it replaces, so the
        // loader keeps control of its cursors.
        if (data != null && !data.isClosed()) {
            bookAdapter.swapCursor(data);
        }
    }

    //--------------click nav arrow ---------------

    public void clickNavArrow(String arrow) {
        // Both directions cycle through the three tabs, next going all, old, new and back to all,
        // and prev the reverse. performClick runs the tab's own listener, so saving lastTab,
        // highlighting and restarting the loader all happen as for a tap. If booksUriCurrent
        // matches none of the three fields, nothing happens.
        switch (arrow) {
            case "next":
                if (booksUriCurrent == CommencIsrael.getInstance().booksUri) {
                    oldBooksTab.performClick();
                } else if (booksUriCurrent == CommencIsrael.getInstance().booksOldUri) {
                    newBooksTab.performClick();
                } else if (booksUriCurrent == CommencIsrael.getInstance().booksNewUri) {
                    allBooksTab.performClick();
                }
                break;
            case "prev":
                if (booksUriCurrent == CommencIsrael.getInstance().booksUri) {
                    newBooksTab.performClick();
                } else if (booksUriCurrent == CommencIsrael.getInstance().booksOldUri) {
                    allBooksTab.performClick();
                } else if (booksUriCurrent == CommencIsrael.getInstance().booksNewUri) {
                    oldBooksTab.performClick();
                }
                break;
        }
    }
    //-----------------

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor from the adapter before the loader drops it, so the grid never reads
        // from a cursor that is no longer valid.
        if (bookAdapter != null) {
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    //----------------------------------------
    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press instead of letting the activity finish; the
        // back key only leaves through the dialog's yes or more buttons.
        exitDialog = new Dialog(LacceptEnvoyer.this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout exitLayout = (LinearLayout) inflater.inflate(R.layout.grece_ditesm, null);
        Button yesbtn = exitLayout.findViewById(R.id.yes);
        Button morebtn = exitLayout.findViewById(R.id.more);
        Button nobtn = exitLayout.findViewById(R.id.no);
        ImageView closeImage = exitLayout.findViewById(R.id.ujetudEtendr);

        exitDialog.setContentView(exitLayout);

        // Showing a dialog on a finishing activity fails, so the dialog is shown only while the
        // host is alive. The listeners are attached after show, which is fine because clicks can
        // only arrive later.
        if (hostActivity != null && !hostActivity.isFinishing())
            exitDialog.show();
        yesbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // The running flag is cleared before finishAffinity closes this activity and those
                // below it in the task.
                appUtils.setRunning(getApplicationContext(), false);
                finishAffinity();

            }

        });

        morebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // analytics measuring
                if (analytics != null) {
                    analytics.logEvent(appContext,"Exit menu","Button","More");
                }
                // Opens the URL from the icalomMange string with whatever app handles ACTION_VIEW,
                // then closes the app the same way as the yes button.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.icalomMange)));
                startActivity(i);
                appUtils.setRunning(getApplicationContext(), false);
                finishAffinity();
            }

        });

        // No and the close icon only dismiss the dialog, so the user stays on this screen.
        nobtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();

            }

        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (exitDialog!=null){
                    exitDialog.dismiss();
                }

            }

        });

    }

    //    ------------on create----------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every view lookup returns null.
        setContentView(R.layout.darbr_jurezm);
        hostActivity = this;

        appUtils.setupWindow(appContext,getWindow());

        allBooksTab = findViewById(R.id.gheseboCapab);
        oldBooksTab = findViewById(R.id.rdhzkwDivines);
        newBooksTab = findViewById(R.id.tvengeanDachab);
        // Integer.parseInt throws NumberFormatException if the bannalesManiai string is not a
        // plain integer. Below 30 the whole tab bar is hidden, which leaves swipes and the saved
        // tab as the only ways to change list.
        tabOffset = Integer.parseInt(appContext.getString(R.string.bannalesManiai));
        LinearLayout tabBar = findViewById(R.id.gsepulcOeuvres);
        if (tabOffset < 30) tabBar.setVisibility(View.GONE);


        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The values below come from prefs, while ringAt and the permission flags use the default
        // shared preferences; the two stores are kept apart.
        EmbrasRompue.savedOption =  prefs.getString("eplantePubliq", "DEFAULT");
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.sparcouVerrez)));
        lastBookIndex = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "gheseboCapab");
        int runCount = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String ringAt = defaultPrefs.getString("verTime", appUtils.getDefaultVerseTime());  //alarm
        extraData = prefs.getString("ExtraData", "");
        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);

        //    -----------permission part

        boolean isLoc = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), (Manifest.permission.ACCESS_COARSE_LOCATION));
        boolean isPhone = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), (Manifest.permission.READ_PHONE_STATE));
        boolean isOver;
        // Settings.canDrawOverlays exists only from API 23, so older devices record the overlay
        // permission as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isOver = Settings.canDrawOverlays(appContext); // >= 23
        } else {
            isOver = false;
        }

        // The current permission states are copied into the default preferences on each create, so
        // preference screens reading these keys see fresh values.
        defaultPrefs.edit().putBoolean("pref_perm_location", isLoc).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", isPhone).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", isOver).apply();

        // With readAgain false, only keys from R.xml.pref that have never been set receive their
        // defaults; values the user chose are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefEditor = prefs.edit();


        // Applied before the action bar and the grid are built, using the mode saved by the night
        // menu item, so the screen comes up in the stored theme.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            refName = extras.getString("Ref");
        }
        if (refName == null || refName.isEmpty()) refName = "nulo";

        appUtils.init(appContext.getApplicationContext());
        appUtils.load(appContext.getApplicationContext());


        // analytics measuring
        if (analytics != null) {
            analytics.logScreen(this,"Home");
        }

        // Only launches arriving from Splash or IntroActivity count as a run; returning from other
        // screens, or a recreate with another or no Ref extra, leaves numRun unchanged.
        if (refName.equals("Splash") || refName.equals("IntroActivity")) {
            runCount +=1;
            prefs.edit().putInt("numRun", runCount).apply();
//           ----------------alarm--------

            if (isAlarm == 0 && getResources().getString(R.string.xchangeDechain).equals("1")) {
                // ringAt is expected as "hours:minutes". For "07:05" hrs becomes 7 and mint 5, so
                // "7:5" is passed on. A value without a colon throws
                // ArrayIndexOutOfBoundsException, and non-numeric parts throw
                // NumberFormatException.
                String[] separated = ringAt.split(":");
                int mint = Integer.parseInt(separated[1]);
                int hrs = Integer.parseInt(separated[0]);

                appUtils.scheduleAlarm(1, hrs + ":" + mint, appContext, "day", "structudemotio.ContrefImposer", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }
            // Shows the tool prompt on every even run from the second on, for example runs 2, 4
            // and 6, until rateMeTool is no longer 0.
            if (rateMeTool==0&&runCount>=2&&(runCount%2)==0) {
                toolPromptDialog = appUtils.showPromptDialog(this, "tool");
            }
            // The rate dialog appears only on the listed run counts while rateMeNow is 0 and
            // canShowDialog agrees. It also requires analytics to be non-null; run 4, for example,
            // never shows it.
            if (rateMeNow==0&&(runCount == 3 || runCount == 5 || runCount == 7
                    || runCount == 11 || runCount == 15 || runCount == 19 || runCount == 23 || runCount == 27 || runCount == 33 || runCount == 39 || runCount == 45)
                    && appUtils.canShowDialog(appContext) && refName != null) {
                if (analytics != null) {
                    rateDialog = appUtils.showRateDialog(appContext,this);
                }
            }


        }


        // The custom title view is installed only when the activity has an action bar, and
        // titleText is assigned only inside this block.
        ActionBar actionBarHelper = getSupportActionBar();


        if (actionBarHelper != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View v = inflater.inflate(R.layout.taure_mzxna, null);
            titleText = v.findViewById(R.id.sdetouPensee);
            actionBarHelper.setDisplayShowTitleEnabled(false);

            actionBarHelper.setCustomView(v);

            actionBarHelper.setDisplayShowCustomEnabled(true);
            actionBarHelper.setElevation(0);

            titleText.setText(getResources().getString(R.string.stoutpVoulez));
        }

        bookGrid = findViewById(R.id.pseratiAssujet);
        // Single choice mode lets view.setSelected in the click listener keep the tapped cell
        // highlighted.
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);


        // Must come before initLoader so that booksUriCurrent already points at the saved tab's
        // list when onCreateLoader runs.
        selectTab(lastTab, bookGrid);

        // On a recreate, initLoader reuses the existing loader 112 and redelivers its cursor
        // instead of calling onCreateLoader again.
        LoaderManager.getInstance(hostActivity).initLoader(112, null, LacceptEnvoyer.this);

        // No cursor is given at construction; the grid stays empty until onLoadFinished swaps in
        // the loader's result.
        bookAdapter = new GridCursorAdapter(appContext, R.layout.porter_navezvo, null, fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };

        bookGrid.setAdapter(bookAdapter);


        // Each of the three tab listeners follows the same order: save the tab, highlight it and
        // set booksUriCurrent, then restart the loader. Restarting before selectTab would make
        // onCreateLoader query the previous list.
        allBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                appUtils.pauseView(bookGrid,1000);

                prefEditor.putString("lastTab", "gheseboCapab").apply();

                selectTab("gheseboCapab", bookGrid);
                // restartLoader discards the running loader 112 and calls onCreateLoader again,
                // which picks up the booksUriCurrent just set by selectTab.
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, LacceptEnvoyer.this);

            }
        });

        oldBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                appUtils.pauseView(bookGrid,1000);
                prefEditor.putString("lastTab", "rdhzkwDivines").apply();
                selectTab("rdhzkwDivines", bookGrid);

                LoaderManager.getInstance(hostActivity).restartLoader(112, null, LacceptEnvoyer.this);

            }
        });

        newBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                appUtils.pauseView(bookGrid,1000);
                prefEditor.putString("lastTab", "tvengeanDachab").apply();
                selectTab("tvengeanDachab", bookGrid);

                LoaderManager.getInstance(hostActivity).restartLoader(112, null, LacceptEnvoyer.this);

            }
        });


        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long rowId) {

                // The book name shown to the next screen comes from the cell's text, the view
                // filled from the "nombre" column.
                selectedBookText = view.findViewById(R.id.jsvpfyDachs);
                String selectedBook = selectedBookText.getText().toString();

                // The row id, not the grid position, is saved as lastBook and passed as "Book";
                // selectTab later uses this value as a grid position for scrolling.
                prefEditor.putInt("lastBook", (int) rowId);
                prefEditor.apply();


                view.setSelected(true);


                Intent chapterIntent = new Intent(LacceptEnvoyer.this, JmwehDavan.class);
                chapterIntent.putExtra("Book", (int) rowId);
                chapterIntent.putExtra("BookName", selectedBook);
                startActivity(chapterIntent);


            }
        });
        // A tap on the title shows the rate dialog only when analytics is available; otherwise the
        // tap does nothing.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // analytics measuring
                if (analytics != null) {
                    analytics.logEvent(appContext,"Home title","Click","Play");
                    rateDialog = appUtils.showRateDialog(appContext,LacceptEnvoyer.this);
                }
            }
        });

        // Horizontal swipes on the grid turn into next and pre, which cycle the tabs through
        // clickNavArrow.
        bookGrid.setOnTouchListener(new TouchListener(this) {

            @Override
            public void next() {
                clickNavArrow("next");
            }

            @Override
            public void pre() {
                clickNavArrow("prev");
            }

        });


        appUtils.initLogging(EmbrasRompue.getInstance());
    }


    //    //------------------------on create menu-----------------------


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Dividers appear between the menu groups defined in celebre_couleu.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.celebre_couleu, menu);
        MenuItem menuItemDark = menu.findItem(R.id.menu_night);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        // Store and video entries stay hidden unless isFeatureEnabled reports the "str" or "vid"
        // feature on. In night mode the night item's title is replaced with the kconsoConna
        // string.
        if (!appUtils.isFeatureEnabled(appContext,"str")) menuStore.setVisible(false);
        if (!appUtils.isFeatureEnabled(appContext,"vid")) menuVideo.setVisible(false);
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) menuItemDark.setTitle(getResources().getString(R.string.kconsoConna));


        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The order below releases what the activity holds: the adapter is detached from the grid,
        // the cursor is removed, each created dialog is closed, and the pending scroll runnable is
        // dropped.
        appUtils.setRunning(this, false);
        extraData= null;
        if (bookGrid!=null)
        bookGrid.setAdapter(null);
        if (bookAdapter!=null) bookAdapter.swapCursor(null);
        if (viewBinder!=null)viewBinder=null;
        if (exitDialog!=null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (rateDialog!=null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
        if (toolPromptDialog!=null) {
            toolPromptDialog.dismiss();
            toolPromptDialog.cancel();
        }
        if (bookGrid!=null&&scrollRunnable!=null) bookGrid.removeCallbacks(scrollRunnable);
        // Clears ExtraData in the BiblePreferences file, so a pending shortcut destination is not
        // replayed on the next launch.
        getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS).edit().putString("ExtraData","").apply();

   }

    //    // ------------menu item choices-----------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every branch except night and rate-us falls through to the final return true, so each
        // selected item is reported as handled.
        int menu_id = item.getItemId();
        // analytics measuring

        if (menu_id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Favorites");
            }
            Intent intent = new Intent(LacceptEnvoyer.this, SuperbeAttenti.class);
            startActivity(intent);
        } else if (menu_id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Notes");
            }
            Intent intent = new Intent(LacceptEnvoyer.this, HommesMiserab.class);
            startActivity(intent);
        } else if (menu_id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Marked");
            }
            Intent intent = new Intent(LacceptEnvoyer.this, HighlightsActivity.class);
            startActivity(intent);

        } else if (menu_id == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Chapter menu","Click","Daily");
            }
            // The daily list is read by index: 0 chapter count, 1 verse text, 2 book id, 3 book
            // name, 4 verse number, 5 chapter number and 7 background image; index 6 is not used.
            // Each numeric entry goes through Integer.parseInt, which throws on non-numeric text.
            ArrayList<String> dailyTxt = appUtils.getDailyVerse(appContext);
            Intent intent = new Intent(LacceptEnvoyer.this, JerameeFrapper.class);
            // With an empty list, JerameeFrapper starts without extras, the same intent the random
            // item sends.
            if (dailyTxt.size() > 0) {
                String c_num = dailyTxt.get(0);
                String v_t = dailyTxt.get(1);
                String b_id = dailyTxt.get(2);
                String b_name = dailyTxt.get(3);
                String v_num = dailyTxt.get(4);
                String ch_num = dailyTxt.get(5);
                String img = dailyTxt.get(7);

                int c_num_int = Integer.parseInt(c_num);
                int b_id_int = Integer.parseInt(b_id);
                int v_number = Integer.parseInt(v_num);
                int ch_number = Integer.parseInt(ch_num);
                int bgImg = Integer.parseInt(img);
                intent.putExtra("ChapQuant", c_num_int);
                intent.putExtra("v_text", v_t);
                intent.putExtra("b_name", b_name);
                intent.putExtra("v_number", v_number);
                intent.putExtra("c_number", ch_number);
                intent.putExtra("b_id", b_id_int);
                intent.putExtra("imgBg", bgImg);
                intent.putExtra("from", "daily");
            }


            startActivity(intent);
        } else if (menu_id == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Chapter menu","Click","Random");
            }

            Intent intent = new Intent(LacceptEnvoyer.this, JerameeFrapper.class);

            startActivity(intent);
        } else if (menu_id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Night");
            }

            // Any stored value other than MODE_NIGHT_NO switches to night off, and only night off
            // switches to night on.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES || modType != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;

            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;

            }

            // The new mode is saved before recreate, because onCreate reads modType from prefs and
            // applies it again.
            prefs.edit().putInt("modType", modType).apply();
            if (hostActivity != null && !hostActivity.isFinishing())
                hostActivity.recreate();

            return true;
        } else if (menu_id == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Rate Us");
            }
            // Returns at once, like the night item, without reaching the shared return at the end.
            appUtils.rateApp(appContext);
            return true;
        } else if (menu_id == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","More apps");
            }


            Intent k = new Intent(Intent.ACTION_VIEW);
            k.setData(Uri.parse(getResources().getString(R.string.icalomMange)));
            startActivity(k);
        } else if (menu_id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Feedback");
            }
            // The message/rfc822 type limits the chooser to mail apps; the subject is the
            // ysouveDtmox text followed by the package name.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.tncmeuDesorma)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ysouveDtmox) + ": " + getPackageName());
            i.setType("message/rfc822");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.zprostitLespe)));
        } else if (menu_id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Settings");
            }
            Intent settings = new Intent(LacceptEnvoyer.this, DangereDixneuf.class);
            startActivity(settings);
        } else if (menu_id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Remove ads");
            }
            // If either of the two string resources is empty, the item returns without opening
            // RuisseProphet.
            if (getResources().getString(R.string.zyproeVillage).equals("") || getResources().getString(R.string.idopprobReside).equals(""))
                return true;

            Intent settings = new Intent(LacceptEnvoyer.this, RuisseProphet.class);
            startActivity(settings);
        }  else if (menu_id == R.id.menu_share) {
            // analytics measuring
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Share app");
            }
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            // The shared text is the morgueiPrecip string followed by a Play Store link built from
            // this app's package name.
            String shareText = getResources().getString(R.string.morgueiPrecip) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.peventreDhabit));
            i.putExtra(Intent.EXTRA_TEXT, shareText);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.mheritaLecarla)));
        } else if (menu_id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Store");
            }
            appUtils.openFeature(appContext,"str");
        }
        else if (menu_id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Home menu","Click","Video");
            }
            appUtils.openFeature(appContext,"vid");
        }

        return true;

    }

    //-----------------on pause--------------
    @Override
    public void onPause() {
        super.onPause();
        // Drops the delayed scroll so it cannot run while the activity is in the background.
        if (bookGrid!=null&&scrollRunnable!=null) bookGrid.removeCallbacks(scrollRunnable);


    }


    /////////////////------------------ on resume  ---------------
    @Override
    public void onResume() {
        super.onResume();
        // finish() does not stop this method, so the font and ExtraData steps below still run.
        if (appUtils.shouldFinish(this)) finish();

        // The font setting becomes the fractional digits of a scale. For example, fontSize 2 gives
        // "1.2f" and a scale of 1.2, and fontSize 15 gives "1.15f" and 1.15. fontSize 10 gives
        // 1.10, the same scale as fontSize 1.
        String fontScale = "1." + String.valueOf(fontSize) + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));


        // Runs once per creation: a recognized destination clears both the field and the stored
        // pref before starting. An unknown value leaves intent null and extraData unchanged, so it
        // is checked again on every resume.
        if (extraData != null && !extraData.equals("")) {


            Intent intent = null;

            switch (extraData) {
                case ("Daily"):
                    intent = new Intent(appContext, JerameeFrapper.class);
                    ArrayList<String> dailyTxt = appUtils.getDailyVerse(appContext);
                    // Same index layout as the daily menu item: an empty list opens JerameeFrapper
                    // with no extras.
                    if (dailyTxt.size() > 0) {
                        String c_num = dailyTxt.get(0);
                        String v_t = dailyTxt.get(1);
                        String b_id = dailyTxt.get(2);
                        String b_name = dailyTxt.get(3);
                        String v_num = dailyTxt.get(4);
                        String ch_num = dailyTxt.get(5);
                        String img = dailyTxt.get(7);

                        int c_num_int = Integer.parseInt(c_num);
                        int b_id_int = Integer.parseInt(b_id);
                        int v_number = Integer.parseInt(v_num);
                        int ch_number = Integer.parseInt(ch_num);
                        int bgImg = Integer.parseInt(img);
                        intent.putExtra("ChapQuant", c_num_int);
                        intent.putExtra("v_text", v_t);
                        intent.putExtra("b_name", b_name);
                        intent.putExtra("v_number", v_number);
                        intent.putExtra("c_number", ch_number);
                        intent.putExtra("b_id", b_id_int);
                        intent.putExtra("imgBg", bgImg);
                        intent.putExtra("from", "daily");
                    }

                    break;

                case ("Random"):
                    intent = new Intent(appContext, JerameeFrapper.class);

                    break;

                case ("Favorites"):
                    intent = new Intent(appContext, SuperbeAttenti.class);
                    break;

                case ("Notes"):
                    intent = new Intent(appContext, HommesMiserab.class);
                    break;

                case ("Settings"):
                    intent = new Intent(appContext, DangereDixneuf.class);
                    break;
            }


            if (intent != null) {
                extraData = null;
                prefs.edit().putString("ExtraData","").apply();
                // NEW_TASK is added because the intent is built with the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);


            }
        }


    }


    @Override
    public void onStart() {
        super.onStart();
        // Same check as in onResume, run when the activity becomes visible.
        if (appUtils.shouldFinish(this)) finish();

    }

    /////////////
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns a CursorLoader for booksUriCurrent with no projection, selection or sort order, so
     * every column and row the provider returns reaches the adapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        //We only have 1 possible loader, so ignore the ID

        if (booksUriCurrent==null)booksUriCurrent = CommencIsrael.getInstance().booksUri;


        return new CursorLoader(hostActivity, booksUriCurrent, null, null, null, null);
    }


}
