/*
 * Shows the rows of a content-provider query as a scrolling list of verses, and lets the user
 * colour-mark, flag, annotate, copy and share each one. A CursorLoader with id 112 feeds
 * onLoadFinished, which swaps the cursor into a VerseCursorAdapter. The adapter's getView finishes
 * each row from the cursor and from database lookups. Every action that changes stored data
 * restarts that loader, so the rows are redrawn from fresh values. Actions come from the per-row
 * buttons, the context menu and a bottom sheet of colours. showMarkSheet hands the chosen verse to
 * psuscitaFecond through SharedPreferences, so it must run before psuscitaFecond acts on a colour;
 * otherwise that method reads the defaults.
 */
package bible.catholique.fillion.serasbatit;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.catholique.fillion.BaseActivity;
import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.CommencIsrael;
import bible.catholique.fillion.contenaverra.DangereDixneuf;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import dialogs.MarkManager;

/**
 * The activity is its own loader callback, so onCreateLoader, onLoadFinished and onLoaderReset all
 * serve loader id 112. Calling restartLoader with that same id drops the running query and starts
 * a fresh one against the same callbacks.
 */
public class SuperbeAttenti extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Font preference read once in onCreate. onResume turns it into a scale factor by building
     * text, so a value of 2 becomes a scale of 1.2.
     */
    private int fontSize;
    private VerseCursorAdapter verseAdapter;
    /**
     * Column names and view ids are passed side by side to the adapter. Both arrays have three
     * entries in matching order, so a change to one needs the same change at the same index in the
     * other.
     */
    String[] columnNames = new String[]{"texto", "numero", "capitulo"};
    int[] viewIds = new int[]{R.id.idelivrPouva, R.id.eartaxeQuaupa, R.id.yajouterAmertum};
    private ListView verseList;
    /**
     * The adapter's cursor as last read by getView or onContextItemSelected, not a separate query.
     * onDestroy closes it after the adapter has let go of it.
     */
    private Cursor currentCursor;
    private TextView headerText;
    /**
     * Row to select after the first load, taken from the "Ver" extra. 0 means no jump, and
     * onLoadFinished resets it to 0 once used.
     */
    private int scrollToVerse;
    /**
     * Holder of the row most recently built in getView; every call overwrites it.
     */
    private VerseCursorAdapter.VerseViewHolder lastBoundHolder;
    /**
     * Full-screen layer with a spinner, laid over the content until the first load finishes.
     */
    private RelativeLayout loadingOverlay;
    /**
     * Set whenever the note editor is opened from either menu, so onDestroy knows to close
     * MarkManager.
     */
    private boolean notesChanged;
    /**
     * This activity, kept for LoaderManager calls made inside listeners and for the isFinishing
     * check before the sheet is shown.
     */
    private AppCompatActivity hostActivity;
    /**
     * Window content frame: the parent of the overlay and the anchor for every message shown here.
     */
    private ViewGroup rootView;
    /**
     * Background colour of an unmarked row. onCreateContextMenu compares a row's background to it
     * to pick the mark title, and psuscitaFecond falls back to it as the previous colour.
     */
    private int defaultColor;
    /**
     * Colour sheet shown by showMarkSheet. It is set to null whenever it is dismissed, so later
     * code can tell that none is open.
     */
    private BottomSheetDialog bottomSheet;


    /**
     * Builds the action-bar header, starts the load, sets up the overlay and list header, and
     * installs the adapter. The loader is started before the adapter is set; the results only
     * reach the list later, through onLoadFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toute_orgueil);

        // Resets a static counter shared with other screens each time this screen is created.
        EmbrasRompue.pageCounter = 0;
        hostActivity = this;

        appUtils.setupWindow(appContext, getWindow());

        ActionBar actionBar = getSupportActionBar();

        // The custom title view is inflated only when an action bar exists. headerText comes from
        // it and is used a few steps below.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View customHeader = inflater.inflate(R.layout.taure_mzxna, null);
            headerText = customHeader.findViewById(R.id.sdetouPensee);
            actionBar.setCustomView(customHeader);

            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null) analytics.logScreen(this, "Favorites");

        headerText.setText(getResources().getString(R.string.faofmqEpous));

        // The default font size comes from a string resource parsed as an int. The text style is
        // stored in a static field so every row reads the same value through convertText.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.sparcouVerrez)));
        EmbrasRompue.textStyle = prefs.getString("eplantePubliq", "DEFAULT");

        // forceLoad starts the query at once instead of waiting for the loader to be started.
        // Every restartLoader call in this class reuses id 112, so they all refresh this same
        // loader.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        defaultColor = getResources().getColor(R.color.nderaciDhnrv);

        //Import intent data
        Bundle extras = getIntent().getExtras();
        rootView = findViewById(android.R.id.content);

        if (extras != null) {
            // getInt returns 0 when "Ver" is missing, and onLoadFinished reads 0 as no row to jump
            // to.
            scrollToVerse = (extras.getInt("Ver"));

        }

        verseList = findViewById(R.id.hextremiDonna);
        // Single-choice mode lets at most one row be checked at a time.
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Covers the content with the list background colour and a centred spinner until
        // onLoadFinished hides it.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.nderaciDhnrv));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same spinner is the list's empty view and the overlay's child. setEmptyView only
        // toggles its visibility, so it stays inside the overlay.
        verseList.setEmptyView(progressBar);
        // 100 by 100 is in pixels, not dp, so the spinner's on-screen size varies with screen
        // density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progressBar,params);
        rootView.addView(loadingOverlay);

        // Large title placed as the first list row, using the same string as the action-bar title.
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.faofmqEpous));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.xnecouteLivres));
        // 15 dp of padding on the start, top and bottom, and none on the end.
        headerView.setPadding(
                appUtils.dpToPx(appContext, 15), appUtils.dpToPx(appContext, 15),
                0, appUtils.dpToPx(appContext, 15));

        headerView.setGravity(Gravity.START);

// Fix the width to MATCH_PARENT in the existing LayoutParams
        android.widget.AbsListView.LayoutParams layoutParams = (android.widget.AbsListView.LayoutParams) headerView.getLayoutParams();
        // A TextView built in code has no layout params until it is added to a parent, so in
        // practice the else branch creates them.
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new android.widget.AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(layoutParams);

        // Added as not selectable and with no data, the header takes list position 0. Every verse
        // row therefore sits one position after its cursor row, and onContextItemSelected
        // subtracts one to match.
        verseList.addHeaderView(headerView, null, false);
        // Anonymous subclass, so each row can be finished with database lookups and listeners
        // after the base class binds the cursor columns. The cursor starts as null and arrives in
        // onLoadFinished.
        verseAdapter = new VerseCursorAdapter(this, R.layout.terre_impuret, null, columnNames, viewIds, 0, 0) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Stored for onContextItemSelected and onDestroy. The mark and libro columns below
                // are read from the cursor's current row, which must be the row for this position.
                currentCursor = getCursor();
                View view = super.getView(position, convertView, parent);
                // Relies on each row view carrying a VerseViewHolder as its tag.
                lastBoundHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                final TextView verseTextView = lastBoundHolder.verseText;
                // verseNumberView shows the verse number and chapterNumberView the chapter number.
                final TextView verseNumberView = lastBoundHolder.verseNumber;
                final TextView chapterNumberView = lastBoundHolder.chapterNumber;
                final TextView verseBookView = lastBoundHolder.bookName;
                final TextView verseCommentView = lastBoundHolder.commentText;
                final TextView verseNoteView = lastBoundHolder.noteText;
                final ImageView verseMenuView = lastBoundHolder.menuButton;
                final ImageView verseShareView = lastBoundHolder.shareButton;

                // Chapter and verse are read back from the views just bound, so here they are
                // plain numbers; the colon is added to the chapter view only below.
                // Integer.parseInt throws if either view holds anything else.
                final String chapterNum = chapterNumberView.getText().toString();
                final String verseNum = verseNumberView.getText().toString();
                // The raw text is converted with the static style chosen in onCreate before it is
                // parsed as HTML.
                final String verseText = appUtils.convertText(
                        verseTextView.getText().toString(),
                        EmbrasRompue.textStyle
                        );
                // mark is read as a string: "0" means unmarked, and any other value is parsed to
                // an int to choose the colour.
                String currentMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final int chapterNumberInt = Integer.parseInt(chapterNum);
                final int verseNumberInt = Integer.parseInt(verseNum);

                // libro holds the book id. The database maps it to the book number used for the
                // comment and note lookups, and to the display name.
                final int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                final int bookNumber = database.getBookNumber(bookId);
                final String bookName = database.getBookName(bookId);

                verseTextView.setText(Html.fromHtml(verseText));
                verseBookView.setText(bookName);
                chapterNumberView.setText(String.format("%s:", chapterNum));

                // Every branch sets a plain colour background. This is what lets
                // onCreateContextMenu and the mark action cast the row background to
                // ColorDrawable.
                int markId = Integer.parseInt(currentMark);
                if (!currentMark.equals("0")) {
                    view.setBackgroundColor(appUtils.resolveColor(appContext, appUtils.colorNameForMark(markId)));
                    // Only in night mode are a marked row's icons and labels recoloured to stand
                    // out against the mark background.
                    int modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
                    if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                        verseShareView.setColorFilter(appContext.getResources().getColor(R.color.dsiegeDebiteu));
                        verseMenuView.setColorFilter(appContext.getResources().getColor(R.color.xnetanSoule));
                        chapterNumberView.setTextColor(appContext.getResources().getColor(R.color.xnetanSoule));
                        verseNumberView.setTextColor(appContext.getResources().getColor(R.color.xnetanSoule));
                        verseBookView.setTextColor(appContext.getResources().getColor(R.color.xnetanSoule));
                    }
                }else{
                    // Unmarked rows reset background, icons and labels, undoing colours a marked
                    // row left on a recycled view.
                    view.setBackgroundColor(defaultColor);
                    verseShareView.setColorFilter(appContext.getResources().getColor(R.color.fnathanaRedoute));
                    verseMenuView.setColorFilter(appContext.getResources().getColor(R.color.xnecouteLivres));
                    chapterNumberView.setTextColor(appContext.getResources().getColor(R.color.dsiegeDebiteu));
                    verseNumberView.setTextColor(appContext.getResources().getColor(R.color.dsiegeDebiteu));
                    verseBookView.setTextColor(appContext.getResources().getColor(R.color.dsiegeDebiteu));
                }

                // Comments show only when this string resource is "1". Otherwise the view is
                // hidden and cleared, so a recycled row never keeps an earlier row's comment.
                String commentPref = getResources().getString(R.string.umourrCombien);
                if (commentPref.equals("1")) {
                    String commentText = database.getComment(bookNumber,chapterNumberInt,verseNumberInt);
                    if (commentText != null){
                        verseCommentView.setVisibility(View.VISIBLE);
                        verseCommentView.setText(Html.fromHtml(commentText));
                    }else {
                        verseCommentView.setVisibility(View.GONE);
                        verseCommentView.setText("");
                    }
                }else {
                    verseCommentView.setVisibility(View.GONE);
                    verseCommentView.setText("");
                }
                // Notes follow the same switch. Only the text before the first "|" is shown: "Pray
                // daily|x" shows "Pray daily", and a note with no "|" is shown whole.
                String notePref = getResources().getString(R.string.uwmuqhHautes);
                if (notePref.equals("1")) {
                    String noteText = database.getNote(bookNumber,chapterNumberInt,verseNumberInt);
                    if (noteText != null){
                        verseNoteView.setVisibility(View.VISIBLE);
                        verseNoteView.setText(noteText.split("\\|")[0]);
                    }else {
                        verseNoteView.setVisibility(View.GONE);
                        verseNoteView.setText("");
                    }
                }else {
                    verseNoteView.setVisibility(View.GONE);
                    verseNoteView.setText("");
                }

                // The listener captures this row's final values. Rebinding a recycled view
                // installs a new listener, so taps always open the verse currently shown.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // call chapter to display clicked verse
                        //with parameter to scroll chapter to clicked verse position
                        appUtils.openChapter(
                                appContext,
                                bookName,
                                chapterNumberInt,
                                bookId,
                                verseNumberInt,
                                database.getChapterCount(bookId),
                                0
                        );
                    }
                });
                // The list finds the row that contains the button, so the menu gets that row's
                // AdapterContextMenuInfo, just as on a long press.
                verseMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                // Opens the Facebook share dialog with the reference-formatted text as the quote
                // and the app's store page, with referrer parameters, as the link.
                verseShareView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        String share = appUtils.buildShareText(appContext, "FB", bookName, chapterNum, verseNum, verseText);
                        if (analytics != null) analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName();
                        Uri storeUri = Uri.parse(storeUrl);
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(share)
                                .setContentUrl(storeUri)
                                .build();
                        new ShareDialog(SuperbeAttenti.this).show(linkContent);
                    }
                });
                return view;
            }

        };
        // Registering the list routes long presses and openContextMenu calls to
        // onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(verseList);
        verseList.setAdapter(verseAdapter);
        // Choosing a row marks it selected and restarts the loader, so the list is queried again.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                view.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, SuperbeAttenti.this);
            }
        });
    }

    /**
     * The scale is built by joining text: fontSize 2 gives "1.2f", which parses as 1.2, and 15
     * gives 1.15. parseFloat accepts the trailing f. ExtraData is cleared on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        String fontSizeValue = "1."+fontSize+"f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeValue));

        prefs.edit().putString("ExtraData", "").apply();
    }


    /**
     * The sheet is closed when the screen leaves the foreground so it does not outlive it.
     * Clearing the field makes later code treat it as gone.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * No projection, selection or sort is given, so the provider decides columns and order.
     * getView and the menus then need texto, numero, capitulo, mark and libro, plus the row id,
     * among them.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = CommencIsrael.getInstance().favsUri;
        return new CursorLoader(appContext, baseUri, null, null, null, null);
    }

    /**
     * Runs after the first load and after every restart. A null or closed cursor still hides the
     * overlay but leaves the old rows in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingOverlay.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            verseAdapter.swapCursor(data);
            // The asked row is there only once the rows are in, and the jump is made once, so
            // later reloads keep the place.
            if (scrollToVerse != 0) {
                appUtils.selectAfterLayout(verseList, scrollToVerse);
                scrollToVerse = 0;
            }
            // An empty result shows a long message explaining that the list is empty.
            if(data.getCount() == 0){
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.ugardeBonheur)),
                        "LONG",
                        0
                );
            }
        }
    }

    /**
     * When the loader drops its data, detaches the cursor from the adapter and closes it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null); // Remove the reference to the old cursor
            if (oldCursor != null) {
                oldCursor.close(); // Close the old cursor
            }
        }
    }
    /**
     * Saves the verse's id, list position, current background colour, chapter, book id, verse
     * number, text and book name, then shows the colour sheet. psuscitaFecond reads these keys
     * back, so the keys must match in both places. runOnUiThread makes this callable from any
     * thread.
     */
    public void showMarkSheet(final String verseId, final int position, final int priorColor, final String verseNum, final String verseText, final String bookName, final int chapNumber, final int bookId){
        runOnUiThread(new Runnable() {
            public void run() {
                // save ver id, position and color to shared preferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapNumber);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("eartaxeQuaupaber", verseNum);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                // Two sheet layouts, chosen by platform version: LOLLIPOP (API 21) and later get
                // respec_armee, older versions get abraha_celui.
                int layoutId;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    layoutId = R.layout.respec_armee;
                else
                    layoutId = R.layout.abraha_celui;

                View rootBottomSheet = getLayoutInflater().inflate(layoutId, null);
                bottomSheet = new BottomSheetDialog(SuperbeAttenti.this);
                bottomSheet.setContentView(rootBottomSheet);

                // Showing a dialog for a finishing activity throws, so the sheet is shown only
                // while the activity is alive.
                if (hostActivity != null && !hostActivity.isFinishing())
                    bottomSheet.show();
            }
        });
    }
    /**
     * Handles a press on a view, dispatching on its id: colour ids toggle that mark, and the
     * others flag, open notes, copy, share or share as image. The sheet is closed first, then the
     * verse is read from the preferences saved by showMarkSheet. If nothing was saved, the
     * defaults apply: "1" for id and number, empty text, and position 0.
     */
    public void psuscitaFecond(View v) {

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        SharedPreferences sharedPreferences = prefs;
        String verse = sharedPreferences.getString("ver_id_color", "1");
        String verseNum = sharedPreferences.getString("eartaxeQuaupaber", "1");
        String verseText = sharedPreferences.getString("ver_text", "");
        String bookName = sharedPreferences.getString("ver_nombre_libro", "");
        int priorPosition = sharedPreferences.getInt("ver_position_color", 0);
        int previousColor = sharedPreferences.getInt("ver_prior_color", defaultColor);
        int chapNumber = sharedPreferences.getInt("ver_capitulo", 0);
        int bookId = sharedPreferences.getInt("ver_id_libro", 0);

        // priorPosition is the list position saved from the context menu, header row included.
        View view = appUtils.getViewAt(priorPosition, verseList);

        int markId = 0;
        // Built before the branches but used only by the plain share button.
        final String shareText = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapNumber), verseNum, verseText);

        //update the database and change the mark color in the background
        int id = v.getId();
        // Every colour branch has this shape. toggleMark returns true when the mark is now set:
        // the row animates from the previous colour to the new one over 300 and a message is
        // shown. Otherwise it animates back from the colour to the previous one. Marking an
        // unmarked row grey, for example, fades from defaultColor to SoftGray.
        if (id == R.id.gray) {
            markId = appUtils.markIdForColor("SoftGray");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftGray"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftGray"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.blue) {
            markId = appUtils.markIdForColor("SoftBlue");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftBlue"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftBlue"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.pink) {
            markId = appUtils.markIdForColor("SoftPink");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftPink"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftPink"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.skyblue) {
            markId = appUtils.markIdForColor("SoftSkyblue");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftSkyblue"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftSkyblue"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.marineblue) {
            markId = appUtils.markIdForColor("SoftMarineblue");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftMarineblue"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftMarineblue"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.yellow) {
            markId = appUtils.markIdForColor("SoftYellow");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftYellow"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftYellow"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.orange) {
            markId = appUtils.markIdForColor("SoftOrange");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftOrange"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftOrange"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.violet) {
            markId = appUtils.markIdForColor("SoftViolet");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftViolet"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftViolet"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.green) {
            markId = appUtils.markIdForColor("SoftGreen");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftGreen"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftGreen"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.brown) {
            markId = appUtils.markIdForColor("SoftBrown");
            if (database.toggleMark(verse, markId)) {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        previousColor,
                        appUtils.resolveColor(appContext, "SoftBrown"),
                        300,
                        0
                );
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.dsecretAngoi)),
                        "SHORT",
                        3
                );
            } else {
                appUtils.animateHighlight(
                        appContext,
                        view,
                        appUtils.resolveColor(appContext, "SoftBrown"),
                        previousColor,
                        300,
                        0
                );
            }
        } else if (id == R.id.xinvceArtisan) {
            // toggleBis returns the new state, which picks the message shown. The list is
            // refreshed at the end, as in every branch.
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            boolean isFav = database.toggleBis(verse);
            if (isFav) {
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.jservaieSelah)),
                        "SHORT",
                        1
                );
            } else {
                appUtils.showMessage(
                        appContext,
                        rootView,
                        String.valueOf(getResources().getText(R.string.ocitadeCinqu)),
                        "SHORT",
                        1
                );
            }
        } else if (id == R.id.ssimplemRouss) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            // The row id string is parsed to an int for the note editor, and notesChanged makes
            // onDestroy close MarkManager.
            MarkManager.INSTANCE.openNotes(appContext, Integer.parseInt(verse), 1);
            notesChanged = true;

        }else if (id == R.id.qhommwaAppela) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
            // Copies the raw verse text, whereas the context-menu copy puts the formatted share
            // text on the clipboard.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.cmorceauCompre)), "SHORT", 0);
            }
        }  else if (id == R.id.xjointuMoque) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share");
            // Plain-text ACTION_SEND through a chooser, carrying the formatted reference text.
            Intent otherShareIntent = new Intent();
            otherShareIntent.setAction(Intent.ACTION_SEND);
            otherShareIntent .putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vreblathDarge));
            otherShareIntent .putExtra(Intent.EXTRA_TEXT, shareText);
            otherShareIntent .setType("text/plain");
            startActivity(Intent.createChooser(otherShareIntent , getResources().getString(R.string.uceluiciSterili)));
        } else if (id == R.id.vconfianBwdvg) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
            // Passes the verse and a random background to the image screen. The action built from
            // the current time gives each launch a distinct intent.
            Intent imgIntent = new Intent(appContext, JerameeFrapper.class);
            imgIntent.putExtra("ChapQuant", database.getChapterCount(bookId));
            imgIntent.putExtra("v_text", verseText);
            imgIntent.putExtra("b_name", bookName);
            imgIntent.putExtra("v_number", Integer.parseInt(verseNum));
            imgIntent.putExtra("c_number", chapNumber);
            imgIntent.putExtra("b_id", bookId);
            imgIntent.putExtra("imgBg", appUtils.getRandomBackgroundId(appContext));
            imgIntent.putExtra("ref", "Verses");
            imgIntent.putExtra("from", "verse");
            imgIntent.setAction(Long.toString(System.currentTimeMillis()));
            this.startActivity(imgIntent);
        }

        // Every path ends here: the pressed view is marked selected and the loader restarted, so
        // the rows show the new mark or flag.
        v.setSelected(true);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Adjusts the inflated menu to the pressed row. Which entries show, and their titles, depend
     * on the row's visible comment and note text, network state, the flag stored in the database
     * and the row background.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.plaie_dernier, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem comment = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        // menuInfo is an AdapterContextMenuInfo because the menu is registered on the list. The
        // row root must be a LinearLayout tagged with its holder.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout selectedView = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder selectedHolder = (VerseCursorAdapter.VerseViewHolder) selectedView.getTag();
        final TextView commentText = selectedHolder.commentText;
        final TextView noteText = selectedHolder.noteText;

        // For a cursor adapter, info.id is the row's _id. It is passed to database as the verse key
        // and later parsed as an int for the note editor.
        final String verse = String.valueOf(info.id);
        final String comText = String.valueOf(commentText.getText());
        final String notText = String.valueOf(noteText.getText());

        // The listen entry is always hidden on this screen.
        listen.setVisible(false);
        
        String showComm = getResources().getString(R.string.umourrCombien);
        if (showComm.equals("0"))
            comment.setVisible(false);
        // Comment copy is hidden when comments are switched off, or when the row shows no comment
        // or only the cmorceauCompre text.
        if (comText.equals("") || comText.contentEquals(appContext.getResources().getText(R.string.cmorceauCompre)))
            comment.setVisible(false);

        String showNote = getResources().getString(R.string.uwmuqhHautes);
        if (showNote.equals("0"))
            note.setVisible(false);
        else if (!notText.equals("") && !notText.contentEquals(appContext.getResources().getText(R.string.ysecheSoleil))){
            note.setTitle(getResources().getText(R.string.sportraiEgarera));
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.mrebelFondr));
        }

        // This sharing entry appears only while a network connection is available.
        whats.setVisible(appUtils.isNetworkAvailable(appContext));

        // isVerseBis looks the verse up by row id; a flagged verse gets the other title.
        if(database.isVerseBis(verse))
            fav.setTitle(getResources().getText(R.string.rdivisaSiloni));

        // The cast holds because getView always sets a colour background, and an unmarked row has
        // exactly defaultColor.
        Drawable background = selectedView.getBackground();
        int bgColor = ((ColorDrawable) background).getColor();
        if (bgColor == defaultColor)
            mark.setTitle(getResources().getText(R.string.nretirMyste));
        else
            mark.setTitle(getResources().getText(R.string.eplainAdorezl));
    }

    /**
     * Moves the adapter's cursor to the pressed row, reads the row's shown values and runs the
     * chosen action. Ids not handled here go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        currentCursor = verseAdapter.getCursor();
        // position-1 skips the header row: the first verse, at list position 1, maps to cursor row
        // 0.
        currentCursor.moveToPosition(position-1);

        if(currentCursor.getCount()!= 0){
            if (currentCursor != null) {
                LinearLayout selectedView = (LinearLayout) info.targetView;
                VerseCursorAdapter.VerseViewHolder selectedHolder = (VerseCursorAdapter.VerseViewHolder) selectedView.getTag();
                final TextView verseNumberView = selectedHolder.verseNumber;
                final TextView verseView = selectedHolder.verseText;
                final TextView commentText = selectedHolder.commentText;
                final TextView noteText = selectedHolder.noteText;
                final TextView chapterNumberView = selectedHolder.chapterNumber;
                final TextView bookName = selectedHolder.bookName;

                final String verse = String.valueOf(info.id);
                final String verNr = String.valueOf(verseNumberView.getText());
                // verNr is the verse number. chapNr is the chapter number, with the colon added in
                // getView removed. The share builders and showMarkSheet below take them in the
                // order shown, so any swap must change every call together.
                final String chapNr = String.valueOf(chapterNumberView.getText()).replace(":","");
                final String verText = String.valueOf(verseView.getText());
                final String bokName = String.valueOf(bookName.getText());
                final String comText = String.valueOf(commentText.getText());
                final String notText = String.valueOf(noteText.getText());

                // Three formats of the same reference: one for the Facebook quote, one for the
                // plain share and copy, and one for the package-targeted share.
                final String shareFBText = appUtils.buildShareText(appContext, "FB", bokName, chapNr, verNr, verText);
                final String shareOtherText = appUtils.buildShareText(appContext, "Other", bokName, chapNr, verNr, verText);
                final String shareWaText = appUtils.buildShareText(appContext, "WA", bokName, chapNr, verNr, verText);

                int id = item.getItemId();
                if (id == R.id.fav){
                    boolean isFav = database.toggleBis(verse);
                    if(isFav){
                        appUtils.showMessage(
                                appContext,
                                rootView,
                                String.valueOf(getResources().getText(R.string.jservaieSelah)),
                                "SHORT",
                                1
                        );
                    }else{
                        appUtils.showMessage(
                                appContext,
                                rootView,
                                String.valueOf(getResources().getText(R.string.ocitadeCinqu)),
                                "SHORT",
                                1
                        );
                    }

                    LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                    return true;
                }else if (id == R.id.mark) {
                    Drawable background = selectedView.getBackground();
                    int priorColor = ((ColorDrawable) background).getColor();
                    String currentMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

                    if (currentMark.equals("0")) {
                        showMarkSheet(verse, position, priorColor,verNr,verText,bokName,Integer.parseInt(chapNr),bookId);
                    }else{
                        database.toggleMark(verse,0);
                        appUtils.animateHighlight(
                                appContext,
                                selectedView,
                                priorColor,
                                defaultColor,
                                300,
                                0
                        );

                        appUtils.showMessage(
                                appContext,
                                rootView,
                                String.valueOf(getResources().getText(R.string.fmarchGqomb)),
                                "SHORT",
                                3
                        );
                    }

                    // Restarted in both cases. While the sheet is open this only redraws the list,
                    // and psuscitaFecond restarts it again once a colour is picked.
                    LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                    return true;
                }else if (id == R.id.share) {
                    Intent otherShareIntent = new Intent();
                    otherShareIntent.setAction(Intent.ACTION_SEND);
                    otherShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vreblathDarge));
                    otherShareIntent.putExtra(Intent.EXTRA_TEXT, shareOtherText);
                    otherShareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(otherShareIntent, getResources().getString(R.string.uceluiciSterili)));
                    return true;
                }else if (id == R.id.whats) {
                    // Sends only when a network is present. If no app handles the target package,
                    // the exception is caught and nothing else happens; the item still counts as
                    // handled.
                    if (appUtils.isNetworkAvailable(appContext)) {
                        try {
                            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                            Intent waIntent = new Intent();
                            waIntent.setAction(Intent.ACTION_SEND);
                            waIntent.setPackage("com.whatsapp");
                            waIntent.putExtra(Intent.EXTRA_TEXT, shareWaText);
                            waIntent.setType("text/plain");
                            startActivity(waIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    return true;
                } else if (id == R.id.face) {
                    if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                    String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName();
                    Uri storeUri = Uri.parse(storeUrl);
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(shareFBText)
                            .setContentUrl(storeUri)
                            .build();
                    new ShareDialog(this).show(linkContent);
                    return true;
                } else if (id == R.id.note) {
                    MarkManager.INSTANCE.openNotes(appContext, Integer.parseInt(verse), 1);

                    notesChanged = true;

                    return true;
                }else if (id == R.id.copy) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareOtherText));
                        appUtils.showMessage(
                                appContext,
                                rootView,
                                String.valueOf(getResources().getText(R.string.cmorceauCompre)),
                                "SHORT",
                                0
                        );
                    }
                    return true;
                }else if (id == R.id.copycom)  {
                    // Nothing is copied when the row shows no comment, but the item still returns
                    // true.
                    if(!comText.equals("")) {
                        ClipboardManager commentClip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (commentClip != null) {
                            commentClip.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comText));
                            appUtils.showMessage(
                                    appContext,
                                    rootView,
                                    String.valueOf(getResources().getText(R.string.cmorceauCompre)),
                                    "SHORT",
                                    0
                            );
                        }
                    }
                    return true;
                }else if (id == 7777)  {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), notText));
                        appUtils.showMessage(
                                appContext,
                                rootView,
                                String.valueOf(getResources().getText(R.string.cmorceauCompre)),
                                "SHORT",
                                0
                        );
                    }
                    return true;
                }else if (id == R.id.share_as_img){
                    if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                    // The book id comes from the cursor row; the other values come from the row's
                    // views.
                    int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

                    Intent imgIntent = new Intent(appContext, JerameeFrapper.class);
                    imgIntent.putExtra("ChapQuant", database.getChapterCount(bookId));
                    imgIntent.putExtra("v_text", verText);
                    imgIntent.putExtra("b_name", bokName);
                    imgIntent.putExtra("v_number", Integer.parseInt(verNr));
                    imgIntent.putExtra("c_number", Integer.parseInt(chapNr));
                    imgIntent.putExtra("b_id", bookId);
                    imgIntent.putExtra("imgBg", appUtils.getRandomBackgroundId(appContext));
                    imgIntent.putExtra("ref", "Verses");
                    imgIntent.putExtra("from", "verse");
                    imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                    this.startActivity(imgIntent);

                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Group dividers are enabled before inflating. Store and video entries hide when their
     * features are off, and the fav entry is always hidden here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.miseri_injus, menu);


        MenuItem fav = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        if(!appUtils.isFeatureEnabled(appContext, "str"))
            store.setVisible(false);
        if(!appUtils.isFeatureEnabled(appContext, "vid"))
            video.setVisible(false);
        fav.setVisible(false);

        return true;
    }

    /**
     * Each branch either returns at once or sets intent, which is started at the end. Ids not
     * listed go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            if (analytics != null) analytics.logEvent(appContext, "Fav menu", "Click", "Settings");
            intent = new Intent(this, DangereDixneuf.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null) analytics.logEvent(appContext, "Fav menu", "Click", "Notes");
            intent = new Intent(this, HommesMiserab.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) analytics.logEvent(appContext, "Fav menu", "Click", "Marked");
            intent = new Intent(this, HighlightsActivity.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null) analytics.logEvent(appContext, "Fav menu", "Click", "Store");
            appUtils.openFeature(appContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) analytics.logEvent(appContext, "Fav menu", "Click", "Video");
            appUtils.openFeature(appContext, "vid");
            return true;
        }else if (id == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(appContext, "Fav menu", "Click", "Remove ads");
            // The ads screen opens only when both resource strings are non-empty; otherwise the
            // click is consumed with no action.
            if (!appContext.getResources().getString(R.string.zyproeVillage).equals("") && !appContext.getResources().getString(R.string.idopprobReside).equals("")) {
                intent = new Intent(this, RuisseProphet.class);
            }else
                return true;
        }else if (id == R.id.menu_feedback) {
            if (analytics != null) analytics.logEvent(appContext, "Fav menu", "Click", "Feedback");
            // Opens a mail chooser addressed to the resource address, with the package name
            // appended to the subject; the message/rfc822 type asks for apps that handle mail.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.tncmeuDesorma)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.ysouveDtmox) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.zprostitLespe));
        } else if (id == R.id.menu_home) {
            if (analytics != null) analytics.logEvent(appContext, "Fav menu", "Click", "Home");
            intent = new Intent(this, LacceptEnvoyer.class);
        } else if (id == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Releases what the screen holds. The adapter drops its cursor before currentCursor is closed,
     * and the list loses its adapter. MarkManager is closed only if notes were opened, and an open
     * sheet is dismissed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        // If notes changed, release the resources
        if (notesChanged) {
            MarkManager.INSTANCE.close();
        }

        if (lastBoundHolder != null) {
            lastBoundHolder = null;
        }

        if (bottomSheet != null) {
            // Dismiss and release the bottom sheet resources
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }
}
