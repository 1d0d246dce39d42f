/*
 * Shows one book's chapters as a grid of numbers and opens the tapped chapter in AspimAbdenag.
 * onCreate reads the book id, book name and daily flag from the launching intent and starts loader
 * 112. Its CursorLoader queries the chapters URI from CommencIsrael, and onLoadFinished hands the
 * cursor to a ChapterAdapter and keeps the row count as the chapter count. The book's last chapter
 * is highlighted and scrolled to, and a tap stores the new chapter under "last" plus the book name
 * before launching. The options menu opens other screens or toggles night mode, and visits
 * recorded by tapping the title are flushed when the screen stops or is destroyed.
 */
package bible.catholique.fillion.serasbatit;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.catholique.fillion.BaseActivity;
import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.contenaverra.CommencIsrael;
import bible.catholique.fillion.contenaverra.DangereDixneuf;
import reading.ReadingTracker;

import java.util.ArrayList;

import adapters.ChapterAdapter;

public class JmwehDavan extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Passed to ChapterAdapter together with columns, one entry each; the click handler reads the
     * chapter number back from this same view id.
     */
    int[] viewIds = {bible.catholique.fillion.R.id.wmeprisaDehors};

    private Integer bookId;
    private ChapterAdapter adapter;
    private String bookName;
    private GridView gridView;
    private TextView titleView;
    /**
     * Nonzero only when the intent carried a nonzero "Daily" extra, since getInt gives 0 for a
     * missing key; a chapter tap then finishes this screen before opening the chapter.
     */
    private Integer daily;
    /**
     * Row count of the last finished load, forwarded as ChapQuant; it stays null until
     * onLoadFinished has run once.
     */
    private Integer chapterCount;
    /**
     * Chapter number as text, compared with each cell's text to pick the highlighted cell and
     * parsed for the initial scroll; when it is null the scroll is skipped.
     */
    private String selectedChapter;
    private TextView selectedText;
    String[] columns = {"capitulo"};
    private AppCompatActivity activity;
    private int modType;
    private int fontSize;
    /**
     * Reassigned on every getView call, so it holds the holder of the most recently bound cell,
     * not necessarily the highlighted one.
     */
    private ChapterAdapter.ViewHolder selectedHolder;
    /**
     * Set by a title tap and never cleared, so from then on each stop and the final destroy flush
     * ReadingTracker.
     */
    private boolean needsRefresh;
    /**
     * Assigned only when the rate dialog is shown, so onDestroy closes a dialog that is still
     * open.
     */
    private Dialog dialog;


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter exists only when onCreate found extras. swapCursor hands back the old cursor
        // without closing it, so it is closed here.
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A cursor that was closed in the meantime is ignored, so the adapter is never bound to it
        // and the previous chapter count stays.
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            chapterCount = data.getCount();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bible.catholique.fillion.R.layout.lequit_conte);
        activity = this;
        appUtils.setupWindow(appContext, this.getWindow());
        EmbrasRompue.currentPage = 0;
        ActionBar actionBarHelper = this.getSupportActionBar();
        if (this.analytics != null) {
            this.analytics.logScreen(this, "Chapters");
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The loader, adapter, grid and tap handling are set up only when the launching intent has
        // extras; without them the grid gets no adapter and stays empty.
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            // Id 112 reaches onCreateLoader, and forceLoad asks for the query to run right away.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            selectedChapter = appUtils.getLastChapter(appContext, bookName);
            modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            // The default size is the integer held in a string resource; parseInt throws if that
            // resource is not numeric.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(bible.catholique.fillion.R.string.sparcouVerrez)));
            int shortCut = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCalled = prefs.getInt("rateMeCall", 0);

            // Prompts start from the second run. An even run count with no earlier rate call shows
            // the rate dialog, and every other case falls to the shortcut check. Example: numRun 4
            // with rateMeCall 0 shows the dialog, while numRun 3, or numRun 4 after a rate call,
            // goes to the shortcut branch.
            if (numRun >= 2) {
                if ((numRun % 2 == 0) && (rateMeCalled == 0)) {
                    dialog = appUtils.showRateDialog(appContext, this);
                } else {
                    // A shortcut is created only when the stored count differs from appUtils'
                    // current count and appUtils allows a dialog at this moment.
                    if ((shortCut != appUtils.getShortcutCount(appContext)) && appUtils.canShowDialog(appContext)) {
                        appUtils.createShortcut(appContext);
                    }
                }
            }
            // The built-in title is hidden and the book name is shown in an inflated custom view,
            // which also serves as the tap target for recording a visit.
            if (actionBarHelper != null) {
                actionBarHelper.setDisplayHomeAsUpEnabled(true);
                actionBarHelper.setDisplayShowHomeEnabled(true);
                actionBarHelper.setDisplayShowTitleEnabled(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View container = inflater.inflate(bible.catholique.fillion.R.layout.taure_mzxna, null);
                titleView = container.findViewById(bible.catholique.fillion.R.id.sdetouPensee);
                actionBarHelper.setCustomView(container);
                actionBarHelper.setDisplayShowCustomEnabled(true);
                titleView.setText(bookName);
            }
            gridView = findViewById(bible.catholique.fillion.R.id.irappoMangi);
            // Single choice mode makes setItemChecked in getView leave exactly one cell checked.
            gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            adapter = new ChapterAdapter(this, bible.catholique.fillion.R.layout.flatte_pierre, null, columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Highlight the last read chapter
                    View view = super.getView(position, convertView, parent);
                    selectedHolder = (ChapterAdapter.ViewHolder) view.getTag();
                    if(selectedHolder != null) {
                        TextView textView = selectedHolder.textView;
                        // The match is on text, so selectedChapter must equal the cell's text
                        // exactly, e.g. "3" and not "03". Both branches set a style because
                        // recycled views would otherwise keep an earlier cell's highlight.
                        if (textView.getText().toString().equals(selectedChapter)) {
                            gridView.setItemChecked(position, true);
                            textView.setBackground(ContextCompat.getDrawable(appContext, bible.catholique.fillion.R.drawable.droite_obscurs));
                            textView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            textView.setBackground(ContextCompat.getDrawable(appContext, bible.catholique.fillion.R.drawable.deuil_galgala));
                            textView.setTextColor(getResources().getColor(bible.catholique.fillion.R.color.dsiegeDebiteu));
                        }
                    }
                    return view;
                }

            };

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {

                        selectedText = view.findViewById(bible.catholique.fillion.R.id.wmeprisaDehors);
                        // Integer.valueOf throws if the cell text is not a plain number.
                        Integer chapterNumber = Integer.valueOf(selectedText.getText().toString());
                        view.setSelected(true);
                        selectedText.setBackgroundResource(bible.catholique.fillion.R.drawable.quelqu_samvp);
                        selectedText.setTextColor(getResources().getColor(android.R.color.white));
                        SharedPreferences.Editor editor = prefs.edit();
                        // One chapter is stored per book name; apply updates the in-memory value
                        // at once and writes to disk later.
                        editor.putString("last"+ bookName, String.valueOf(chapterNumber));
                        editor.apply();
                        Intent chapIntent = new Intent(JmwehDavan.this, AspimAbdenag.class);
                        chapIntent.putExtra("Book", bookId);
                        chapIntent.putExtra("Chap", chapterNumber);
                        // This is null if the tap comes before the first load finishes.
                        chapIntent.putExtra("ChapQuant", chapterCount);
                        chapIntent.putExtra("BookName", bookName);

                        // In daily mode this screen leaves the back stack, so going back from the
                        // chapter skips it; startActivity still runs after finish.
                        if (daily != 0) {
                            finish();
                        }

                    startActivity(chapIntent);
                }

            });


        }
        // Without extras or an action bar there is no title view.
        if (titleView != null) titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // bookId can only be null without extras, but then titleView is never created and
                // this listener is never set.
                ReadingTracker.instance.recordVisit(appContext, bookId);
                needsRefresh = true;
            }
        });

        // Posting defers the scroll until after the grid's current layout pass. parseInt throws if
        // the stored string is not numeric. The stored chapter counts from 1, grid positions from 0.
        if (selectedChapter != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(selectedChapter) - 1);
                }
            });

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

            MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(bible.catholique.fillion.R.menu.celebre_couleu, menu);
        MenuItem nightDay = menu.findItem(bible.catholique.fillion.R.id.menu_night);
        MenuItem home = menu.findItem(bible.catholique.fillion.R.id.menu_home);
        MenuItem store = menu.findItem(bible.catholique.fillion.R.id.menu_store);
        MenuItem video = menu.findItem(bible.catholique.fillion.R.id.menu_video);
        // Home is always shown, and store and video stay visible only while their feature flags
        // are on.
        home.setVisible(true);
        if(!appUtils.isFeatureEnabled(appContext, "str")){
            store.setVisible(false);
        }
        if(!appUtils.isFeatureEnabled(appContext, "vid")){
            video.setVisible(false);
        }
        // Only the item's title reflects the current mode here; the switch itself is decided in
        // onOptionsItemSelected.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            nightDay.setTitle(this.getResources().getString(bible.catholique.fillion.R.string.kconsoConna));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the cursor and the adapter drops the grid's references to them as the activity
        // is torn down.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if(selectedHolder != null){
            selectedHolder = null;
        }
        if (needsRefresh) {
            ReadingTracker.instance.flush();
        }
        if(dialog != null){
            dialog.dismiss();
            dialog.cancel();
        }
    }



    /**
     * Items that open a screen set foundIntent and fall through to the single startActivity at the
     * end. Items that act in place (night mode, rate, store, video, and ads when a key string is
     * empty) return early. Unknown ids and Up go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();


        Intent foundIntent = null;
        if (id == bible.catholique.fillion.R.id.menu_home) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Home");
            }
            foundIntent = new Intent(this, LacceptEnvoyer.class);
        } else if (id == bible.catholique.fillion.R.id.menu_fav) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Favorites");
            }
            foundIntent = new Intent(this, SuperbeAttenti.class);
        } else if (id == bible.catholique.fillion.R.id.menu_notes) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Notes");
            }
            foundIntent = new Intent(this, HommesMiserab.class);
        } else if (id == bible.catholique.fillion.R.id.menu_high) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Marked");
            }
            foundIntent = new Intent(this, HighlightsActivity.class);
        } else if (id == bible.catholique.fillion.R.id.menu_daily) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
            foundIntent = new Intent(this, JerameeFrapper.class);
            // The daily verse comes back as strings read by position: 0 chapter count, 1 verse
            // text, 2 book number, 3 book name, 4 verse number, 5 chapter number and 7 background
            // image; index 6 is not read. With an empty list the screen opens with no extras, and
            // any non-numeric field makes parseInt throw.
            ArrayList<String> dailyArray = appUtils.getDailyVerse(appContext);
            if (dailyArray.size() > 0) {
                int chapterCount = Integer.parseInt(dailyArray.get(0));
                String verseText = dailyArray.get(1);
                int bookNumber = Integer.parseInt(dailyArray.get(2));
                String bookName = dailyArray.get(3);
                int verseNumber = Integer.parseInt(dailyArray.get(4));
                int chapterNumber = Integer.parseInt(dailyArray.get(5));
                int imgBg = Integer.parseInt(dailyArray.get(7));
                foundIntent.putExtra("ChapQuant", chapterCount);
                foundIntent.putExtra("v_text", verseText);
                foundIntent.putExtra("b_name", bookName);
                foundIntent.putExtra("v_number", verseNumber);
                foundIntent.putExtra("c_number", chapterNumber);
                foundIntent.putExtra("b_id", bookNumber);
                foundIntent.putExtra("imgBg", imgBg);
                foundIntent.putExtra("from", "daily");

            }
        } else if (id == bible.catholique.fillion.R.id.menu_random) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            // Opens the same screen class as the daily item, but without any extras.
            foundIntent = new Intent(this, JerameeFrapper.class);
        } else if (id == bible.catholique.fillion.R.id.menu_night) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Night");
            }
            // Every mode other than NO, including MODE_NIGHT_FOLLOW_SYSTEM, switches to day; only
            // NO switches to night.
            if ((modType == AppCompatDelegate.MODE_NIGHT_YES) || (modType != AppCompatDelegate.MODE_NIGHT_NO)) {
                //switch to day
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                //switch to night
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // The mode is stored first so that onCreate reads it back after recreate rebuilds the
            // screen in the new theme.
            prefs.edit().putInt("modType", modType).apply();
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }

            return true;
        } else if (id == bible.catholique.fillion.R.id.menu_rateus) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
            }
            appUtils.rateApp(appContext);
            return true;
        } else if (id == bible.catholique.fillion.R.id.menu_more) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "More apps");
            }
            Intent intentMore = new Intent(Intent.ACTION_VIEW);
            intentMore.setData(Uri.parse(this.getResources().getString(bible.catholique.fillion.R.string.icalomMange)));

            foundIntent = intentMore;
        } else if (id == bible.catholique.fillion.R.id.menu_feedback) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Feedback");
            }
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getResources().getString(bible.catholique.fillion.R.string.tncmeuDesorma)});
            i.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(bible.catholique.fillion.R.string.ysouveDtmox) + ": " + this.getPackageName());
            i.setType("message/rfc822");

            foundIntent = Intent.createChooser(i, (this.getResources().getString(bible.catholique.fillion.R.string.zprostitLespe)));
        } else if (id == bible.catholique.fillion.R.id.menu_settings) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Settings");
            }
            foundIntent = new Intent(this, DangereDixneuf.class);
        } else if (id == bible.catholique.fillion.R.id.menu_ads) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
            }
            String productkey = appContext.getResources().getString(bible.catholique.fillion.R.string.zyproeVillage);
            String androidkey = appContext.getResources().getString(bible.catholique.fillion.R.string.idopprobReside);
            // If either key string is empty the item does nothing and no screen opens.
            if(productkey.equals("") || androidkey.equals("")){
                return true;
            }
            foundIntent = new Intent(this, RuisseProphet.class);
        } else if (id == bible.catholique.fillion.R.id.menu_share) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Share app");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(bible.catholique.fillion.R.string.peventreDhabit));
            shareIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(bible.catholique.fillion.R.string.morgueiPrecip) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");

            foundIntent = Intent.createChooser(shareIntent, (this.getResources().getString(bible.catholique.fillion.R.string.mheritaLecarla)));
        } else if (id == bible.catholique.fillion.R.id.menu_store) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Store");
            }
            appUtils.openFeature(appContext, "str");
            return true;
        } else if (id == bible.catholique.fillion.R.id.menu_video) {
            if(this.analytics != null) {
                this.analytics.logEvent(appContext, "Chapter menu", "Click", "Video");
            }
            appUtils.openFeature(appContext, "vid");
            return true;
        }else if (id == android.R.id.home) {
            // Up behaves like the back button, and the item is then also passed to the superclass.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

            startActivity(foundIntent);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Each return from the stopped state replaces this instance with a fresh one started from
        // the same intent. onCreate therefore runs again, rereads the last chapter, night mode and
        // font size, and reloads the chapters.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Font scale is built as "1.<fontSize>"
        String fontScaleText = "1." + fontSize + "f";
        // parseFloat accepts the trailing f. Example: fontSize 5 gives "1.5f", a scale of 1.5,
        // while fontSize 15 gives "1.15f", a scale of 1.15, which is smaller than for 5. A
        // negative size yields text that cannot be parsed, so parseFloat throws.
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScaleText));
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (needsRefresh) {
            ReadingTracker.instance.flush();
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Uri uri = CommencIsrael.getInstance().chapsUri;
        // bookId goes into the sort-order argument of the query, not into a selection; the loader
        // only starts when onCreate found extras, so bookId is set by then.
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookId));

    }
}
