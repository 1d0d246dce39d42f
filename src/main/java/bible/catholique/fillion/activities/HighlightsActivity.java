/*
 * Shows a list of verse rows read through a CursorLoader from a content URI, under a title header
 * that cannot be selected. onCreate builds the action bar, a progress overlay over the whole
 * content, the header, and an anonymous VerseCursorAdapter. For each row, getView sets the
 * background from the row's mark, sets italic text, fills in the comment and note, and wires the
 * row, menu-icon and share clicks. Loader 112 hands its cursor to onLoadFinished, which hides the
 * overlay and swaps the cursor into the adapter. The context menu is shaped from the row's view
 * holder, and most of its actions restart the loader so the rows redraw. The options menu opens
 * other screens.
 */
package bible.catholique.fillion.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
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

import adapters.VerseCursorAdapter;
import bible.catholique.fillion.BaseActivity;
import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.LacceptEnvoyer;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.CommencIsrael;
import bible.catholique.fillion.contenaverra.DangereDixneuf;
import bible.catholique.fillion.serasbatit.HommesMiserab;
import bible.catholique.fillion.serasbatit.JerameeFrapper;
import bible.catholique.fillion.serasbatit.RuisseProphet;
import bible.catholique.fillion.serasbatit.SuperbeAttenti;
import dialogs.MarkManager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class HighlightsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Paired by index with viewIds, so "texto" fills the first view id, "numero" the second and
     * "capitulo" the third; both arrays must keep the same length and order.
     */
    String [] columnNames = new String[] {"texto", "numero", "capitulo"};
    int [] viewIds = new int[] {R.id.idelivrPouva, R.id.eartaxeQuaupa, R.id.yajouterAmertum};

    private VerseCursorAdapter verseAdapter;
    private int initialVerse;
    private TextView headerText;
    private int fontSize;
    /**
     * The loader queries this URI, and the recolor action notifies it after a change.
     */
    private final Uri dataUri = CommencIsrael.getInstance().highUri;
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    private int rowColor;
    private boolean noteDialogOpened;
    private AppCompatActivity loaderHost;
    private ListView listView;
    private ViewGroup rootView;
    private RelativeLayout loadingView;
    private Cursor cursor;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With a null projection, selection and sort order, the loader asks for every column of
        // every row in the provider's default order.
        return new CursorLoader(context, dataUri, null, null,null,null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden on every finished load, even when data is null or closed.
        loadingView.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()){
            // swapCursor, unlike changeCursor, hands back the old cursor without closing it, which
            // leaves the loader in charge of the cursors it delivers.
            verseAdapter.swapCursor(data);
            // initialVerse is a list position, and position 0 is the header. The asked row is
            // there only once the rows are in, and the jump is made once, so later reloads keep
            // the place.
            if (initialVerse != 0) {
                utils.selectAfterLayout(listView, initialVerse);
                initialVerse = 0;
            }
            // An empty result leaves the list holding only its header, so a long message is shown
            // instead; it is shown again on each reload that returns no rows.
            if (data.getCount() == 0)
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.nentraUsmt)), "LONG", 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            // On reset the adapter drops its cursor, and the returned old cursor is closed here.
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) oldCursor.close();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.salmana_nourri);

        // Kept so the anonymous click listener can hand the activity to LoaderManager.getInstance.
        loaderHost = this;
        utils.setupWindow(context, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            View customNav = LayoutInflater.from(this).inflate(R.layout.taure_mzxna, null);
            headerText = customNav.findViewById(R.id.sdetouPensee);

            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        EmbrasRompue.currentChapter = 0;

        if (analytics != null) analytics.logScreen(this, "Highlighted");

        headerText.setText(getResources().getString(R.string.dlibreLouvrie));

        // The default comes from a string resource, which must hold integer text or parseInt
        // throws; onResume turns this value into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sparcouVerrez)));
        // Set before the loader starts, because getView reads it when converting each verse text.
        EmbrasRompue.bibleVersion = prefs.getString("eplantePubliq", "DEFAULT");
        // Id 112 is also used by every restartLoader call in this class. initLoader reuses an
        // existing loader with that id, for example after a configuration change, and forceLoad
        // starts the query at once.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Rows without a mark get this background in getView, and onCreateContextMenu compares a
        // row's background with it to pick the title of the mark action.
        rowColor = getResources().getColor(R.color.nderaciDhnrv);
        rootView = findViewById(android.R.id.content);
        Bundle bundle = getIntent().getExtras();

        // The "Ver" extra is a list position, header included; when it is absent, getInt returns
        // 0, which onLoadFinished treats as no jump.
        if (bundle != null) initialVerse = bundle.getInt("Ver");

        listView = findViewById(R.id.hextremiDonna);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A full-size overlay with the content's background color, so nothing below it shows until
        // the first load finishes.
        loadingView = new RelativeLayout(this);
        loadingView.setBackgroundColor(getResources().getColor(R.color.nderaciDhnrv));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(true);
        // The same progress bar is also the list's empty view, so the list switches its visibility
        // with the adapter's row count.
        listView.setEmptyView(progressBar);
        // The bar is drawn at 100 by 100 pixels in the middle of the overlay; these params replace
        // the ones set on it earlier.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(progressBar, progressParams);
        // Added last to the content root, so it sits above the list.
        rootView.addView(loadingView);

        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.dlibreLouvrie));
        headerTextView.setTextSize(34);
        headerTextView.setTextColor(getResources().getColor(R.color.xnecouteLivres));
        // Padding of 15 dp converted to pixels for the start, top and bottom; the end side has
        // none.
        int headerPadding = utils.dpToPx(context, 15);
        headerTextView.setPadding(headerPadding, headerPadding, 0, headerPadding);
        headerTextView.setGravity(Gravity.START);
        // A TextView that was just made has no layout params yet, so the else branch builds params
        // that fill the list's width and wrap the text's height.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (params != null) {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerTextView.setLayoutParams(params);
        // Added as not selectable. Since it occupies position 0, every adapter position in the
        // list is one higher than the matching cursor row.
        listView.addHeaderView(headerTextView, null, false);

        // Built with no cursor, because the loader supplies one in onLoadFinished. The observer
        // flag makes CursorAdapter listen for changes on each cursor it is given.
        verseAdapter = new VerseCursorAdapter(this, R.layout.terre_impuret, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            @Override
            @SuppressLint({"SetTextI18n", "ResourceAsColor"})
            public View getView(final int position, View convertView, ViewGroup parent) {
                // CursorAdapter.getView moves the cursor to this row before binding, so the mark,
                // bis and libro values read below belong to the row just bound.
                View v = super.getView(position, convertView, parent);
                // Overwritten on every call, so it always refers to the last row drawn; onDestroy
                // clears it.
                currentHolder = (VerseViewHolder) v.getTag();
                // Shared with onContextItemSelected and onDestroy, which read or close the same
                // field.
                cursor = getCursor();

                TextView verseText = currentHolder.verseText;
                TextView verseNumberText = currentHolder.verseNumber;
                TextView chapterText = currentHolder.chapterNumber;
                TextView bookNameText = currentHolder.bookName;
                TextView commentText = currentHolder.commentText;
                TextView noteText = currentHolder.noteText;
                ImageView menuIcon = currentHolder.menuButton;
                ImageView facebookIcon = currentHolder.shareButton;

                // Chapter and verse are read back from the text the base adapter bound, before the
                // chapter view is changed below.
                final String chapterString = chapterText.getText().toString();
                final String verseString = verseNumberText.getText().toString();
                String text = verseText.getText().toString();
                // Kept final so the share listener can use the converted text of this row.
                final String format = utils.convertText(text, EmbrasRompue.bibleVersion);
                // A mark of "0" means no mark; any other value must parse as an int and picks the
                // background color through colorNameForMark.
                String marker = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String isItalic = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // The bound chapter and verse texts must be plain integers or parseInt throws
                // NumberFormatException while drawing.
                final int chapterNumber = Integer.parseInt(chapterString);
                final int verseNumber = Integer.parseInt(verseString);
                // The book id is stored as text in the "libro" column and parsed here; it is then
                // used to look up the book number and name.
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int bookNumber = db.getBookNumber(bookId);
                final String bookName = db.getBookName(bookId);

                verseText.setText(Html.fromHtml(format));
                bookNameText.setText(bookName);
                // A chapter of "3" is shown as "3:"; onContextItemSelected removes the colon again
                // before parsing it.
                chapterText.setText(String.format("%s:", chapterString));

                // Text and icon colors are changed for marked rows only in night mode, while rows
                // with no mark always get the day colors and the plain row background.
                if (!marker.equals("0")) {
                    v.setBackgroundColor(utils.resolveColor(context, utils.colorNameForMark(Integer.parseInt(marker))));
                    int modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

                    if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                        facebookIcon.setColorFilter(context.getResources().getColor(R.color.dsiegeDebiteu));
                        menuIcon.setColorFilter(context.getResources().getColor(R.color.xnetanSoule));
                        chapterText.setTextColor(context.getResources().getColor(R.color.xnetanSoule));
                        verseNumberText.setTextColor(context.getResources().getColor(R.color.xnetanSoule));
                        bookNameText.setTextColor(context.getResources().getColor(R.color.xnetanSoule));
                    }
                } else {
                    v.setBackgroundColor(rowColor);
                    facebookIcon.setColorFilter(context.getResources().getColor(R.color.fnathanaRedoute));
                    menuIcon.setColorFilter(context.getResources().getColor(R.color.xnecouteLivres));
                    chapterText.setTextColor(context.getResources().getColor(R.color.dsiegeDebiteu));
                    verseNumberText.setTextColor(context.getResources().getColor(R.color.dsiegeDebiteu));
                    bookNameText.setTextColor(context.getResources().getColor(R.color.dsiegeDebiteu));
                }

                // A "bis" value of "1" sets italic; any other value sets normal style, which also
                // resets recycled views.
                verseText.setTypeface(null, isItalic.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                String comment = null;
                // Comments are looked up only when this string resource holds "1"; otherwise
                // comment stays null and the view is hidden.
                if (getResources().getString(R.string.umourrCombien).equals("1")) {
                    comment = db.getComment(bookNumber, chapterNumber, verseNumber);
                }
                if (comment != null) {
                    commentText.setVisibility(View.VISIBLE);
                    commentText.setText(Html.fromHtml(comment));
                } else {
                    // The text is cleared as well as hidden, because onCreateContextMenu reads
                    // this text and offers "copy comment" only when it is non-empty.
                    commentText.setVisibility(View.GONE);
                    commentText.setText("");
                }

                String note = null;
                if (getResources().getString(R.string.uwmuqhHautes).equals("1")) {
                    note = db.getNote(bookNumber, chapterNumber, verseNumber);
                }
                if (note != null) {
                    noteText.setVisibility(View.VISIBLE);
                    // Only the part before the first "|" is shown: a note "Pray|more" shows
                    // "Pray", and a note with no "|" is shown whole.
                    noteText.setText(note.split("\\|")[0]);
                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }

                // Tapping the row opens its chapter at this verse, passing the book's chapter
                // count.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        utils.openChapter(context, bookName, chapterNumber, bookId, verseNumber, db.getChapterCount(bookId), 0);
                    }
                });

                // showContextMenu bubbles up to the ListView registered for context menus, so the
                // menu gets the AdapterContextMenuInfo of the row that holds this icon.
                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                // Shares this row through the Facebook share dialog, using the "FB" share text as
                // the quote and a store link built from the package name.
                facebookIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shareText = utils.buildShareText(context, "FB", bookName, chapterString, verseString, format);

                        if (analytics != null) analytics.logEvent(context, "Verse", "Menu", "Facebook");

                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +  getPackageName()))
                                .build();

                        new ShareDialog(HighlightsActivity.this).show(shareLinkContent);
                    }
                });

                return v;
            }
        };

        // The ListView wraps this adapter together with its header, which is where the offset of
        // one in positions comes from.
        listView.setAdapter(verseAdapter);
        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Restarting loader 112 runs a fresh query, which reaches onLoadFinished again and
                // rebinds every row.
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, HighlightsActivity.this);
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This position counts the header, so row 0 of the cursor is at position 1.
        int index = menuInfo.position;
        cursor = verseAdapter.getCursor();
        // The list has a header row, so adapter positions are shifted by one
        cursor.moveToPosition(index - 1);

        if (cursor.getCount() != 0 && cursor != null) {

            LinearLayout layout = (LinearLayout) menuInfo.targetView;
            VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) layout.getTag();

            TextView verseNumberText = viewHolder.verseNumber;
            TextView contentText = viewHolder.verseText;
            TextView commentText = viewHolder.commentText;
            TextView noteText = viewHolder.noteText;
            TextView chapterText = viewHolder.chapterNumber;
            TextView bookText = viewHolder.bookName;

            // For a CursorAdapter the item id is the row's "_id" value, which the toggle, note and
            // mark actions below use as the key.
            String rowId = String.valueOf(menuInfo.id);
            String verseNumber = String.valueOf(verseNumberText.getText());
            // Reverses the colon added in getView: "3:" becomes "3".
            String chapter = String.valueOf(chapterText.getText()).replace(":", "");
            String content = String.valueOf(contentText.getText());
            String book = String.valueOf(bookText.getText());
            String comment = String.valueOf(commentText.getText());
            String note = String.valueOf(noteText.getText());

            // All three share texts are built first, whichever action was chosen; they differ only
            // in the variant passed: "FB", "Other" or "WA".
            String shareWithText = utils.buildShareText(context, "FB", book, chapter, verseNumber, content);
            String shareWithOther = utils.buildShareText(context, "Other", book, chapter, verseNumber, content);
            String shareWithWhatsApp = utils.buildShareText(context, "WA", book, chapter, verseNumber, content);

            int ID = item.getItemId();

            if (ID == R.id.fav) {
                // The message shown depends on the boolean returned by the toggle call.
                if (db.toggleBis(rowId)) {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.jservaieSelah)), "SHORT", 1);
                } else {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ocitadeCinqu)), "SHORT", 1);
                }
                // Reloads so the row's italic style follows the new state.
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, this);
                return true;

            } else if (ID == R.id.share) {
                // A plain-text ACTION_SEND offered through a chooser, carrying the "Other" share
                // text.
                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_SEND);
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.vreblathDarge));
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareWithOther);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, getResources().getString(R.string.uceluiciSterili)));
                return true;

            } else if (ID == R.id.whats) {
                // Nothing is sent when WhatsApp is absent, and an ActivityNotFoundException is
                // swallowed; the action counts as handled in both cases.
                if (utils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsAppIntent = new Intent();
                        whatsAppIntent.setAction(Intent.ACTION_SEND);
                        whatsAppIntent.setPackage("com.whatsapp");
                        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, shareWithWhatsApp);
                        whatsAppIntent.setType("text/plain");
                        startActivity(whatsAppIntent);
                    }
                    catch(ActivityNotFoundException ignored){}
                }
                return true;

            } else if (ID == R.id.face) {
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");

                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setQuote(shareWithText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +  getPackageName()))
                        .build();

                new ShareDialog(this).show(shareLinkContent);
                return true;

            } else if (ID == R.id.note) {
                // The flag set next makes onDestroy close MarkManager only when notes were opened
                // from this screen.
                MarkManager.INSTANCE.openNotes(context, Integer.parseInt(rowId), 3);
                noteDialogOpened = true;
                return true;

            } else if (ID == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The clip is labeled with the app name and holds the same text as the
                    // plain-text share.
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareWithOther));
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cmorceauCompre)), "SHORT", 0);
                }
                return true;

            } else if (ID == R.id.copycom) {

                // The comment is copied only when the row shows a non-empty comment.
                if (!comment.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comment));
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cmorceauCompre)), "SHORT", 0);
                    }
                }
                return true;

            } else if (ID == 7777) {
                // 7777 is the id of the copy-note item that onCreateContextMenu adds. The note
                // copied is the text shown in the row, which is the part before the first "|".
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), note));
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cmorceauCompre)), "SHORT", 0);
                }
                return true;

            } else if (ID == R.id.mark) {
                db.toggleMark(rowId, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fmarchGqomb)), "SHORT", 0);
                // Observers registered on dataUri are told of the change, and the loader is then
                // restarted so this list redraws with the new background.
                context.getContentResolver().notifyChange(dataUri, null);
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, this);
                return true;

            } else if (ID == R.id.share_as_img) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");

                // The cursor was moved to index - 1 above, so this reads the book id of the chosen
                // row.
                int b_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                Intent img = new Intent(context, JerameeFrapper.class);
                img.putExtra("ChapQuant", db.getChapterCount(b_id));
                img.putExtra("v_text", content);
                img.putExtra("b_name", book);
                img.putExtra("v_number", Integer.parseInt(verseNumber));
                img.putExtra("c_number", Integer.parseInt(chapter));
                img.putExtra("b_id", b_id);
                img.putExtra("imgBg", utils.getRandomBackgroundId(context));
                img.putExtra("ref", "Verses");
                img.putExtra("from", "verse");
                // A unique action string built from the current time keeps this intent from
                // comparing equal, under Intent.filterEquals, to earlier launches.
                img.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(img);
                return true;
            }

        }
        // Reached when no item matched, or the cursor is empty.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.plaie_dernier, menu);

        MenuItem favIcon = menu.findItem(R.id.fav);
        MenuItem recolorAction = menu.findItem(R.id.mark);
        MenuItem shareWithWhatsAppAction = menu.findItem(R.id.whats);
        MenuItem noteAction = menu.findItem(R.id.note);
        MenuItem copyCommentAction = menu.findItem(R.id.copycom);
        MenuItem audioPlayerAction = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout layout = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) layout.getTag();

        TextView commentText = viewHolder.commentText;
        TextView noteText = viewHolder.noteText;

        String rowId = String.valueOf(info.id);
        String comment = String.valueOf(commentText.getText());
        String note = String.valueOf(noteText.getText());

        // The listen action is hidden on this screen in every case.
        audioPlayerAction.setVisible(false);

        // Comments turned off by this resource hide the copy-comment action whatever the row
        // shows.
        if (getResources().getString(R.string.umourrCombien).equals("0")) {
            copyCommentAction.setVisible(false);
        }

        // The copy-comment action is also hidden when the comment text equals the
        // copy-confirmation string.
        if (comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.cmorceauCompre))) {
            copyCommentAction.setVisible(false);
        }

        // With notes disabled the note action is hidden. Otherwise, when a note is present, the
        // note action is renamed and a copy-note item is added.
        if (getResources().getString(R.string.uwmuqhHautes).equals("0")) {
            noteAction.setVisible(false);
        } else {
            // A note whose text is empty or equals this string resource counts as no note.
            if (!(note.equals("") || note.contentEquals(context.getResources().getText(R.string.ysecheSoleil)))) {
                noteAction.setTitle(getResources().getText(R.string.sportraiEgarera));
                // Group 0, id 7777 (matched in onContextItemSelected) and order 9, which sets its
                // place among the inflated items.
                menu.add(0, 7777, 9, context.getResources().getText(R.string.mrebelFondr));
            }
        }

        // Shown only when the check for WhatsApp succeeds when the menu is built.
        shareWithWhatsAppAction.setVisible(utils.isWhatsAppInstalled(context));

        // The favorite action gets a different title when the row's id is reported by isVerseBis.
        if (db.isVerseBis(rowId)) {
            favIcon.setTitle(getResources().getText(R.string.rdivisaSiloni));
        }

        // getView gives rowColor only to rows with a mark of "0", so a match here means no mark.
        if (((ColorDrawable) layout.getBackground()).getColor() == rowColor) {
            recolorAction.setTitle(getResources().getText(R.string.nretirMyste));
        } else {
            recolorAction.setTitle(getResources().getText(R.string.eplainAdorezl));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows dividers between the item groups of the inflated menu.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.miseri_injus, menu);

        MenuItem highlightsItem = menu.findItem(R.id.menu_high);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!utils.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!utils.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // The highlights item is hidden on this screen.
        highlightsItem.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter lets go of its cursor before the shared cursor field is closed.
        if (verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        // MarkManager is closed only when the note action ran during this activity's life.
        if (noteDialogOpened) {
            MarkManager.INSTANCE.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        // Each branch logs a click when analytics exist. Branches that set i fall through to the
        // startActivity at the end, while branches that act directly return true.
        if (item.getItemId() == R.id.menu_fav) {
            if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Favorites");
            i = new Intent(this, SuperbeAttenti.class);
        } else if (item.getItemId() == R.id.menu_notes) {
            if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Notes");
            i = new Intent(this, HommesMiserab.class);
        } else if (item.getItemId() == R.id.menu_feedback) {
            if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Feedback");
            Intent feedbackIntent = new Intent(android.content.Intent.ACTION_SEND);
            feedbackIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.tncmeuDesorma) });
            feedbackIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.ysouveDtmox)+": "+getPackageName());
            // The "message/rfc822" type steers the chooser toward email apps; the address and
            // subject come from string resources, with the package name added to the subject.
            feedbackIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(feedbackIntent, getResources().getString(R.string.zprostitLespe)));
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Settings");
            i = new Intent(this, DangereDixneuf.class);
        } else if (item.getItemId() == R.id.menu_store) {
            if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Store");
            utils.openFeature(context, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Video");
            utils.openFeature(context, "vid");
            return true;
        } else if (item.getItemId() == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Remove ads");
            // The screen is opened only when both string resources are non-empty; otherwise i
            // stays null and the click is still consumed.
            if (!context.getResources().getString(R.string.zyproeVillage).equals("") && !context.getResources().getString(R.string.idopprobReside).equals(""))
                i = new Intent(this, RuisseProphet.class);
        } else if (item.getItemId() == R.id.menu_home) {
            if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Home");
            i = new Intent(this, LacceptEnvoyer.class);
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back, and the item is then also passed to super.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // i is null only for the remove-ads case when its resources are empty.
        if(i != null){
            startActivity(i);
        }
        return true;
    }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is built as text: a fontSize of 5 gives "1.5f", read as 1.5, and a fontSize of
        // 12 gives "1.12f", read as 1.12.
        String scale =  "1." + fontSize+"f";
        utils.applyFontScale(this, getResources().getConfiguration(),Float.parseFloat(scale));
        // The "ExtraData" preference is reset to an empty string each time this screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
