/*
 * Lists verses read through a CursorLoader and lets the user act on each one: marking with a
 * color, bookmarking, opening a notes editor, copying and sharing. onCreate builds the action bar
 * title, a loading overlay, a header row and the adapter, then starts loader 112. onLoadFinished
 * hands the cursor to the adapter and jumps once to the verse asked for in the intent.
 * Context-menu and bottom-sheet actions write through the database and then restart loader 112 so
 * the rows redraw. Color marking takes two steps: saveAndShowMark stores the verse in preferences
 * and opens the sheet, and psuscitaFecond reads those values back when a sheet button is pressed.
 */
package bible.catholique.fillion.serasbatit;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import bible.catholique.fillion.activities.HighlightsActivity;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.CommencIsrael;
import bible.catholique.fillion.contenaverra.DangereDixneuf;
import dialogs.MarkManager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

/**
 * The activity is also its own loader callback, so every initLoader or restartLoader call with id
 * 112 comes back to onCreateLoader and onLoadFinished here.
 */
public class HommesMiserab extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Created while the activity is constructed on the main thread, so it posts to the main
	 * looper. Its only job is to delay pendingToast.
	 */
	private final WeakHandler handler = new WeakHandler(this);
	/**
	 * Created by saveAndShowMark. psuscitaFecond, onPause and onDestroy each dismiss it and set it
	 * back to null.
	 */
	private BottomSheetDialog bottomSheet;
	private AppCompatActivity activity;
	/**
	 * Holds whichever cursor was last read, either in getView or in onContextItemSelected.
	 * onDestroy closes it.
	 */
	private Cursor cursor;
	/**
	 * Row to select after the first load, taken from the "Ver" extra. onLoadFinished sets it back
	 * to 0 after using it once.
	 */
	private int verseNumber;
	/**
	 * defaultColor is the background of unmarked rows, and the context menu compares row
	 * backgrounds against it. fontSize is turned into a scale factor in onResume.
	 */
	private int defaultColor, fontSize;
	private ViewGroup rootView;
	private VerseCursorAdapter verseAdapter;
	private ListView listView;
	/**
	 * Holder of the row bound most recently by getView. onDestroy clears it.
	 */
	private VerseCursorAdapter.VerseViewHolder currentHolder;
	private TextView titleView;
	/**
	 * Overlay placed over the whole content view until the first cursor arrives.
	 */
	private RelativeLayout loadingLayout;
	/**
	 * Set when a note editor is opened. onDestroy reads it to decide whether MarkManager needs
	 * closing.
	 */
	private boolean notesChanged=false;

	/**
	 * Handed to VerseCursorAdapter as two parallel arrays of five entries each, with columns and
	 * view ids paired by index: "texto" goes with the first id, "numero" with the second, and so
	 * on.
	 */
	String[] fromColumns = {"texto", "numero", "capitulo", "notas", "date"};
	int[] toViews = {R.id.idelivrPouva, R.id.eartaxeQuaupa, R.id.yajouterAmertum,
					R.id.jretabliDispers, R.id.aeclaterVierg};
	/**
	 * Message posted 300 ms after onNewIntent. onPause and onDestroy remove it so it does not fire
	 * once the screen has left.
	 */
	private Runnable pendingToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.souill_ladul );
		activity = this;
		// Sets up the window through appUtils before the action bar and the views below are
		// configured.
		appUtils.setupWindow(appContext, getWindow());
		ActionBar actionBar = getSupportActionBar();
		// Replaces the plain title with a custom view. titleView is assigned from that view here.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View customView = LayoutInflater.from(this).inflate(R.layout.taure_mzxna, null);
			titleView = customView.findViewById(R.id.sdetouPensee);
			actionBar.setCustomView(customView);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Resets the static currentChapter held in EmbrasRompue to 0 while this list is open.
		EmbrasRompue.currentChapter = 0;
		if (analytics != null) {
			analytics.logScreen(this, "Notes");
		}
		titleView.setText(getResources().getString(R.string.mcommandEntend));
		// The default comes from a string resource parsed as an int. A value that is not numeric
		// throws NumberFormatException here.
		fontSize = prefs.getInt("fontSize",
				Integer.parseInt(appContext.getString(R.string.sparcouVerrez)));
		// Stored in a static field that getView reads later when it converts verse text.
		EmbrasRompue.bibleVersion = prefs.getString("eplantePubliq", "DEFAULT");

		// initialise the loader and force the first load
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

		// Loader results arrive only after the activity has started, so the adapter and overlay
		// built below already exist when onLoadFinished runs. This is the same color as the
		// overlay background.
		defaultColor=getResources().getColor(R.color.nderaciDhnrv);

		rootView = findViewById(android.R.id.content);
		// getInt returns 0 when the "Ver" extra is missing, and 0 means no jump after loading.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			verseNumber=extras.getInt("Ver");
		}

		listView = findViewById(R.id.hextremiDonna);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.nderaciDhnrv));
		// The same ProgressBar serves as the list's empty view and sits centred in a 100×100 box
		// inside the overlay.
		ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progress.setIndeterminate(true);
		listView.setEmptyView(progress);
		RelativeLayout.LayoutParams paramsT = new RelativeLayout.LayoutParams(100, 100);
		paramsT.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progress, paramsT);
		// Added last to android.R.id.content, so it draws above the list until onLoadFinished
		// hides it.
		rootView.addView(loadingLayout);

		// The header is added as a non-selectable row at position 0. Every verse row therefore has
		// a list position one higher than its cursor row, and onContextItemSelected subtracts 1 to
		// compensate.
		TextView headerTitle = new TextView(this);
		headerTitle.setText(getResources().getString(R.string.mcommandEntend));
		headerTitle.setTextSize(34);
		headerTitle.setTextColor(getResources().getColor(R.color.xnecouteLivres));
		headerTitle.setPadding(
			appUtils.dpToPx(appContext, 15.0F), appUtils.dpToPx(appContext, 15.0F),
				0, appUtils.dpToPx(appContext, 15.0F)
		);
		headerTitle.setGravity(Gravity.START);

		// A new TextView has no layout params yet, so the else branch normally runs. ListView
		// headers need AbsListView.LayoutParams.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerTitle.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);}
		headerTitle.setLayoutParams(layoutParams);
		listView.addHeaderView(headerTitle, null, false);

		// The adapter starts with no cursor. onLoadFinished supplies one through swapCursor.
		verseAdapter = new VerseCursorAdapter(this,
							R.layout.seront_grand, null,
									fromColumns, toViews, 2, 2) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// The cursor is read after super.getView has bound the row. The "mark", "bis" and
				// "libro" reads below rely on the cursor already sitting at this row.
				cursor = getCursor();
				final View v = super.getView(position, convertView, parent);
				VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
				currentHolder = holder;
				TextView verseText = holder.verseText;
				// verseNumberText shows the verse number and chapterNumberText the chapter number,
				// with the same mapping in onContextItemSelected.
				TextView verseNumberText = holder.verseNumber;
				TextView chapterNumberText = holder.chapterNumber;
				TextView bookName = holder.bookName;
				TextView commentText = holder.commentText;
				TextView subheadingText = holder.noteText;
				ImageView overflow = holder.menuButton;
				ImageView share = holder.shareButton;

				// Chapter and verse come from the texts that super.getView put into the views,
				// then get parsed to int. A non-numeric value throws here.
				final String chapterNum = chapterNumberText.getText().toString();
				final String verseNum = verseNumberText.getText().toString();
				final String vertext = appUtils.convertText(verseText.getText().toString(), EmbrasRompue.bibleVersion);
				// A mark of "0" means unmarked. Any other value is a mark id that appUtils turns
				// into a color name.
				String markId = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				String verseBookmarked = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
				final int chapter = Integer.parseInt(chapterNum);
				final int verse = Integer.parseInt(verseNum);
				// The "libro" id gives the display name, and getBookNumber gives the number used
				// for the comment and note lookups below.
				final int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				final int bookNumber = database.getBookNumber(book);
				final String vbook = database.getBookName(book);

				verseText.setText(Html.fromHtml(vertext));
				bookName.setText(vbook);
				// The trailing colon added here is stripped again in onContextItemSelected before
				// the chapter is parsed.
				chapterNumberText.setText(String.format("%s:", chapterNum));
				// Marked rows take the mark's color as their background. In night mode the icon
				// and number colors are also switched so they stay readable on that background.
				if (!markId.equals("0")) {
					v.setBackgroundColor(appUtils.resolveColor(appContext, appUtils.colorNameForMark(Integer.parseInt(markId))));
					if(prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO)==AppCompatDelegate.MODE_NIGHT_YES){
						share.setColorFilter(appContext.getResources().getColor(R.color.dsiegeDebiteu));
						overflow.setColorFilter(appContext.getResources().getColor(R.color.xnetanSoule));
						chapterNumberText.setTextColor(appContext.getResources().getColor(R.color.xnetanSoule));
						verseNumberText.setTextColor(appContext.getResources().getColor(R.color.xnetanSoule));
						bookName.setTextColor(appContext.getResources().getColor(R.color.xnetanSoule));
					}
				} else {
					v.setBackgroundColor(defaultColor);
					share.setColorFilter(appContext.getResources().getColor(R.color.fnathanaRedoute));
					overflow.setColorFilter(appContext.getResources().getColor(R.color.xnecouteLivres));
					chapterNumberText.setTextColor(appContext.getResources().getColor(R.color.dsiegeDebiteu));
					verseNumberText.setTextColor(appContext.getResources().getColor(R.color.dsiegeDebiteu));
					bookName.setTextColor(appContext.getResources().getColor(R.color.dsiegeDebiteu));
				}
				// A "bis" value of "1" shows the verse in italics. Any other value, including "0",
				// shows it upright.
				verseText.setTypeface(null, verseBookmarked.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

				// comments are only shown when enabled in the resources
				String text = getResources().getString(R.string.umourrCombien).equals("1")
						? database.getComment(bookNumber, chapter, verse) : null;
				// When there is no comment the text is cleared as well as hidden.
				// onCreateContextMenu then sees an empty string and hides the copy-comment item.
				if( text != null ) {
					commentText.setVisibility (View.VISIBLE);
					commentText.setText(Html.fromHtml(text));
				} else{
					commentText.setVisibility (View.GONE);
					commentText.setText ("");
				}
				// subheading notes are only shown when enabled in the resources
				String note = getResources().getString(R.string.uwmuqhHautes).equals("1")
						? database.getNote(bookNumber, chapter, verse) : null;
				// Only the part before the first "|" is shown, wrapped in quotes. For example,
				// "A|B" is shown as "A" in quotation marks.
				if( note != null ) {
					subheadingText.setVisibility (View.VISIBLE);
					String textHead[] = note.split ("\\|");
					subheadingText.setText(String.format("\"%s\"", textHead[ 0 ]));
				} else {
					subheadingText.setVisibility (View.GONE);
				}

				// clicking a row opens its chapter
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v2) {
						// Opens the chapter through appUtils, passing the verse so the reader can
						// go to it and the book's chapter count.
						appUtils.openChapter(appContext, vbook, chapter, book, verse, database.getChapterCount(book), 0);
					}
				});

				/**
				 * The overflow button opens the context menu
				 * */
				overflow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Shows the list's context menu for this row, the same menu a long press
						// builds in onCreateContextMenu.
						openContextMenu(v);
					}

				});


				/**
				 * Quick sharing (on the facebook)
				 * */
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						// The quote uses the "FB" text format. The link points to this app's own
						// store page, built from getPackageName() with a referrer tag.
						String finalText = appUtils.buildShareText(appContext, "FB", vbook, chapterNum, verseNum, vertext);

						if (analytics != null) {
							analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
						}

						ShareLinkContent shareContent =
								new ShareLinkContent.Builder()
										.setQuote(finalText)
										.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
										.build();

						new ShareDialog(HommesMiserab.this).show(shareContent);

					}

				});
				return v;
			}
		};

		// The list gets the adapter here. Rows stay empty until the loader delivers a cursor.
		listView.setAdapter(verseAdapter);

		// Creating a context menu (on long click)
		registerForContextMenu(listView);
		// Only marks the tapped view as selected. Opening a chapter is handled by each row's own
		// click listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Selection event handler

			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				v.setSelected(true);
			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	/**
	 * A plain Handler subclass created on the main thread. In this activity it only posts and
	 * removes pendingToast.
	 */
	private static class WeakHandler extends Handler {
		public WeakHandler(HommesMiserab activity) {
			new WeakReference<>(activity);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		// Inflates the menu, then adjusts items according to what the long-pressed row currently
		// shows.
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.plaie_dernier, menu);

		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem notes = menu.findItem(R.id.note);
		MenuItem copyCom = menu.findItem(R.id.copycom);

		MenuItem listen = menu.findItem(R.id.listen);
		// The row's root must be a LinearLayout whose tag is the holder set by the adapter. Both
		// casts fail otherwise.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout selectedView = (LinearLayout) info.targetView;
		VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) selectedView.getTag();
		TextView commentText = holder.commentText;
		TextView noteText = holder.noteText;
		// info.id is the adapter's row id. It serves as the verse id string for the database
		// calls.
		final String id = String.valueOf(info.id);
		final String comText = String.valueOf(commentText.getText());
		final String noText = String.valueOf(noteText.getText());
		// The listen item is always hidden on this screen.
		listen.setVisible(false);
        // Copy-comment is hidden when comments are turned off in resources, when the row has no
        // comment, or when the comment text equals the copied-confirmation string.
        if (getResources().getString(R.string.umourrCombien).equals("0")) {
            copyCom.setVisible(false);
        }
				if(comText.equals("")||comText.contentEquals (appContext.getResources().getText(R.string.cmorceauCompre))){
					copyCom.setVisible(false);
				}

        // When subheading notes are enabled and the row shows one, the note item gets a new title
        // and item 7777 is added. onContextItemSelected handles 7777 by copying that note.
        if (getResources().getString(R.string.uwmuqhHautes).equals("0")) {
            notes.setVisible(false);
        } else {
			if(noText.equals("")){
			}else{
				// Subheading notes
				notes.setTitle (getResources ().getText (R.string.sportraiEgarera));
				menu.add(0, 7777, 9, appContext.getResources().getText(R.string.mrebelFondr));
			}
        }

		// The WhatsApp item is visible only when appUtils finds the app installed.
		whats.setVisible(appUtils.isWhatsAppInstalled(appContext));
		// The favorite item is retitled when the database reports the verse as already bookmarked.
		if(database.isVerseBis(id)){
			fav.setTitle(getResources().getText(R.string.rdivisaSiloni));
		}
		// getView always sets a plain background color, so the background is a ColorDrawable. One
		// title is used when that color equals defaultColor (unmarked), the other when the row is
		// marked.
		int selectedColor=((ColorDrawable) selectedView.getBackground()).getColor();
		mark.setTitle(selectedColor == defaultColor ? getResources().getText(R.string.nretirMyste) : getResources().getText(R.string.eplainAdorezl));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group dividers are switched on before inflating so the menu's groups are drawn apart.
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.miseri_injus, menu);

		MenuItem notes = menu.findItem(R.id.menu_notes);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);
		// Store and video entries appear only when appUtils reports those features as enabled. The
		// notes entry is always hidden here.
		if (!appUtils.isFeatureEnabled(appContext, "str")) {
			store.setVisible(false);
		}
		if (!appUtils.isFeatureEnabled(appContext, "vid")) {
			video.setVisible(false);
		}
		notes.setVisible(false);

		return true;
	}
	
	@Override
	public void onDestroy() {
		// The pending message is removed first. The cursor is then detached from the adapter
		// before it is closed, and the list drops its adapter.
		super.onDestroy();
		if (handler != null && pendingToast != null) {
			handler.removeCallbacks(pendingToast);
		}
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

		// The close runs only if a note editor was opened from this screen.
		if (notesChanged) {
			MarkManager.INSTANCE.close();
		}

		// Calling both dismiss and cancel then dropping the reference leaves no sheet attached to
		// the destroyed window.
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see these extras instead of the ones from the
        // first launch.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int from = extras.getInt("From");
            // Any non-zero "From" reloads the list and queues a message. From equal to 1 picks the
            // first string. Any other non-zero value, such as 2, picks the second. Each new intent
            // replaces pendingToast with a new runnable.
            if (from != 0) {
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int msg = (from == 1) ? R.string.iauparQuico : R.string.zravageMappl;
				pendingToast = new Runnable() {
                    public void run() {
                        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(msg)), "LONG", 0);
                    }
                };
				// The 300 ms delay lets the message appear after the reload has started, not in
				// the middle of the intent handling.
				handler.postDelayed(pendingToast, 300);
            }
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Branches that set intent fall through to the single startActivity at the end. Store,
		// video, the empty-resource ads case and the home button return early instead.
		int id = item.getItemId();
		Intent intent;
		if (id == R.id.menu_home) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Note menu", "Click", "Home");
			}
			intent = new Intent(this, LacceptEnvoyer.class);
		} else if (id == R.id.menu_settings) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Note menu", "Click", "Settings");
			}
			intent = new Intent(this, DangereDixneuf.class);
		} else if (id == R.id.menu_fav) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Note menu", "Click", "Favorites");
			}
			intent = new Intent(this, SuperbeAttenti.class);
		} else if (id == R.id.menu_store) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Note menu", "Click", "Store");
			}
			appUtils.openFeature(appContext, "str");
			return true;
		} else if (id == R.id.menu_video) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Note menu", "Click", "Video");
			}
			appUtils.openFeature(appContext, "vid");
			return true;
		} else if (id == R.id.menu_high) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Note menu", "Click", "Marked");
			}
			intent = new Intent(this, HighlightsActivity.class);
		} else if (id == R.id.menu_ads) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Note menu", "Click", "Remove ads");
			}
			// When either resource string is empty, the remove-ads screen is not opened and the
			// tap is simply consumed.
			if (appContext.getResources().getString(R.string.zyproeVillage).equals("")
					|| appContext.getResources().getString(R.string.idopprobReside).equals("")) {
				return true;
			} else {
				intent = new Intent(this, RuisseProphet.class);
			}
		} else if (id == R.id.menu_feedback) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Note menu", "Click", "Feedback");
			}
			// The chooser offers only apps that handle the message/rfc822 type, with the recipient
			// and subject taken from resources.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.tncmeuDesorma)});
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ysouveDtmox) + ": " + getPackageName());
			i.setType("message/rfc822");
			intent = Intent.createChooser(i, getResources().getString(R.string.zprostitLespe));

		} else if (id == android.R.id.home) {
			// The up button acts like the system back button, then the superclass still gets the
			// item.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;
	}

	@Override
	public void onPause() {
		// The sheet and the delayed message do not survive a pause. The verse values saved by
		// saveAndShowMark stay in preferences.
		super.onPause();
		if (handler != null && pendingToast != null) {
			handler.removeCallbacks(pendingToast);
		}
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// We get the index of the selected item of the context menu
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The header row holds position 0, so the cursor row is position minus 1. The first verse
		// has position 1 and cursor row 0.
		final int position = info.position;

		// Using an adapter the cursor
		cursor = verseAdapter.getCursor();
		cursor.moveToPosition(position - 1);
		if (cursor.getCount() == 0 || cursor == null) {
			return super.onContextItemSelected(item);
		}

		LinearLayout selectedView = (LinearLayout) info.targetView;
		VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) selectedView.getTag();
		TextView verseNumberView = holder.verseNumber;
		TextView verseText = holder.verseText;
		TextView commentText = holder.commentText;
		TextView noteText = holder.noteText;
		TextView chapterNumberView = holder.chapterNumber;
		TextView bookName = holder.bookName;

		final String id = String.valueOf(info.id);
		// Values are taken from the row's views, not the cursor. The chapter text has its colon
		// removed, so "12:" becomes "12".
		final String verseNum = String.valueOf(verseNumberView.getText());
		final String chapterNum = String.valueOf(chapterNumberView.getText()).replace(":", "");
		final String vertext = String.valueOf(verseText.getText());
		final String vbook = String.valueOf(bookName.getText());
		final String comText = String.valueOf(commentText.getText());
		final String noText = String.valueOf(noteText.getText());

		// All three share texts are built up front. Each branch below uses at most one of them.
		final String finalTextFB = appUtils.buildShareText(appContext, "FB", vbook, chapterNum, verseNum, vertext);
		final String finalTextOther = appUtils.buildShareText(appContext, "Other", vbook, chapterNum, verseNum, vertext);
		final String finalTextWA = appUtils.buildShareText(appContext, "WA", vbook, chapterNum, verseNum, vertext);

		int i = item.getItemId();
        if (i == R.id.fav) {
			// toggleBis returns the new bookmark state, which chooses the message. The reload then
			// redraws the row with or without italics.
			boolean cur = database.toggleBis(id);
			if (cur) {
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jservaieSelah)), "SHORT", 1);
			} else {
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ocitadeCinqu)), "SHORT", 1);
			}
			LoaderManager.getInstance(activity).restartLoader(112, null, this);
			return true;

		} else if (i == R.id.share) {
            // Sends the "Other" text as plain text through a chooser, with a subject taken from
            // resources.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vreblathDarge));
            sendIntent.putExtra(Intent.EXTRA_TEXT, finalTextOther);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.uceluiciSterili)));
		    return true;

        } else if (i == R.id.whats) {
            //WhatsApp
			if (appUtils.isWhatsAppInstalled(appContext)) {
				try {
					if (analytics != null) {
						analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
					}
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setPackage("com.whatsapp");
					sendIntent.putExtra(Intent.EXTRA_TEXT, finalTextWA);
					sendIntent.setType("text/plain");
					startActivity(sendIntent);

				} catch (ActivityNotFoundException ex) {
					// no activity can handle the WhatsApp intent
				}
			}
			return true;
        } else if (i == R.id.face) {
           /*
             * Sharing in the Facebook
             * */
			if (analytics != null) {
				analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
			}
			// The Facebook content here matches the row's share button, but uses the values read
			// back from the row's views.
			ShareLinkContent shareContent =
					new ShareLinkContent.Builder()
							.setQuote(finalTextFB)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
							.build();

			new ShareDialog(HommesMiserab.this).show(shareContent);

			return true;

        } else if (i == R.id.note) {
			// Opening a note sets notesChanged, so MarkManager is closed once when the activity is
			// destroyed.
			MarkManager.INSTANCE.openNotes(appContext, Integer.parseInt(id), 2);
            notesChanged = true;
			return true;
        } else if (i == R.id.copy) {
			// Copies the full "Other" share text, not just the verse text.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), finalTextOther);
	            clipboard.setPrimaryClip(clip);
		        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.cmorceauCompre)), "SHORT", 0);
            }
    	    return true;
        } else if (i == R.id.copycom) {
			// An empty comment copies nothing but still consumes the item.
			if (comText.equals("")) return true;
			ClipboardManager clipboardC = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboardC != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comText);
	            clipboardC.setPrimaryClip(clip);
		        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.cmorceauCompre)), "SHORT", 0);
            }
    	    return true;
        } else if (i == 7777) {
		    // Copies the note exactly as the row shows it, so the copy includes the surrounding
		    // quotes added in getView.
		    ClipboardManager clipboardC = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboardC != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noText);
	            clipboardC.setPrimaryClip(clip);
		        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.cmorceauCompre)), "SHORT", 0);
    	    }
			return true;
        } else if (i == R.id.mark) {
		    // The mark and book come from the cursor row placed at position minus 1. An unmarked
		    // verse goes to the color sheet. A marked one is cleared with toggleMark(id, 0) and
		    // animates back to defaultColor over 300 ms. Both paths reload.
		    int priorColor = ((ColorDrawable) selectedView.getBackground()).getColor();
		    String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
			int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            if(mark.equals("0")){
                saveAndShowMark(id, position, priorColor, verseNum, vertext, vbook, Integer.parseInt(chapterNum), book);
            }else{
                database.toggleMark(id, 0);
		        appUtils.animateHighlight(appContext, selectedView, priorColor, defaultColor, 300, 0);
		        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.fmarchGqomb)), "SHORT", 3);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
		    return true;
        } else if (i == R.id.share_as_img) {
            if (analytics != null) {
				analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
			}
			// Builds the same extras that the bottom sheet's share-as-image button sends. Setting
			// the action to the current time gives each launch its own action string, so no two of
			// these intents compare equal.
			int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            Intent imgShare = new Intent(appContext, JerameeFrapper.class);
            imgShare.putExtra("ChapQuant", database.getChapterCount(book));
            imgShare.putExtra("v_text", vertext);
            imgShare.putExtra("b_name", vbook);
	        // v_number gets verseNum and c_number gets chapterNum. The bottom-sheet path fills the
	        // same keys from the values saved in saveAndShowMark, so both routes send identical extras.
	        imgShare.putExtra("v_number", Integer.parseInt(verseNum));
	        imgShare.putExtra("c_number", Integer.parseInt(chapterNum));
	        imgShare.putExtra("b_id", book);
			imgShare.putExtra("imgBg", appUtils.getRandomBackgroundId(appContext));
            imgShare.putExtra("ref", "Verses");
			imgShare.putExtra("from", "verse");
			imgShare.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(imgShare);
            return true;
        } else {
			return super.onContextItemSelected(item);
		}

	}

	/**
	 * Saves the selected verse in preferences so the bottom-sheet click handler can read it back
	 * after the sheet opens. The verse number string goes under "eartaxeQuaupaber" and the chapter
	 * number under "ver_capitulo". Keep these keys in step with psuscitaFecond.
	 */
	public void saveAndShowMark(final String selId, final int selPos, final int priorCol, final String selVerse, final String selText, final String selBook, final int selChapter, final int selBookId) {
		// Runs on the UI thread because it creates and shows a dialog. apply() updates the
		// preferences in memory at once, so psuscitaFecond sees the values even before they reach
		// disk. selPos is the list position including the header, which getViewAt uses later.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("ver_id_color", selId);
				ed.putInt("ver_position_color", selPos);
				ed.putInt("ver_prior_color", priorCol);

				ed.putInt("ver_capitulo", selChapter);
				ed.putInt("ver_id_libro", selBookId);

				ed.putString("eartaxeQuaupaber", selVerse);
				ed.putString("ver_text", selText);
				ed.putString("ver_nombre_libro", selBook);
				ed.apply();

				// On API 21 or newer the first layout is used. Older versions get the second one.
				int bottomSheetId = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
								? R.layout.respec_armee : R.layout.abraha_celui;
				View view = getLayoutInflater().inflate(bottomSheetId, null);
				bottomSheet = new BottomSheetDialog(HommesMiserab.this);
				bottomSheet.setContentView(view);
				// The sheet is built either way, but it is shown only when the activity is not
				// finishing.
				if (activity != null && !activity.isFinishing()) {
					bottomSheet.show();
				}
			}
		});
	}
	
	/**
	 * Handles the bottom sheet's buttons by checking the clicked view's id. It closes the sheet
	 * first, then reads the verse saved by saveAndShowMark. The defaults apply when nothing was
	 * saved: id "1", verse "1", position 0, prior color defaultColor.
	 */
	public void psuscitaFecond(View v) {

		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
		String id = prefs.getString ("ver_id_color", "1");
		String verNum = prefs.getString ("eartaxeQuaupaber", "1");
		String verText = prefs.getString ("ver_text", "");
		String verBookName = prefs.getString ("ver_nombre_libro", "");
		int pos = prefs.getInt ("ver_position_color", 0);
		int priorCol = prefs.getInt ("ver_prior_color", defaultColor);
		int verChapter = prefs.getInt ("ver_capitulo", 0);
		int verBookId = prefs.getInt ("ver_id_libro", 0);
		// Finds the row view at the saved list position so the highlight can be animated on it
		// directly.
		View selectedView = appUtils.getViewAt (pos, listView);

		String finalText = appUtils.buildShareText(appContext, "Other", verBookName, String.valueOf(verChapter), verNum, verText);
		int idV = v.getId();
		// Every color branch follows the same pattern. When toggleMark returns true, the row
		// animates from the saved prior color to the new color and a message is shown. When it
		// returns false, the row animates from that color back to the prior color with no message.
		if (idV == R.id.gray) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftGray"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftGray"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftGray"), priorCol, 300, 0);
			}

		} else if (idV == R.id.blue) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftBlue"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftBlue"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftBlue"), priorCol, 300, 0);
			}

		} else if (idV == R.id.pink) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftPink"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftPink"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftPink"), priorCol, 300, 0);
			}

		} else if (idV == R.id.skyblue) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftSkyblue"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftSkyblue"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftSkyblue"), priorCol, 300, 0);
			}

		} else if (idV == R.id.marineblue) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftMarineblue"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftMarineblue"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftMarineblue"), priorCol, 300, 0);
			}

		} else if (idV == R.id.yellow) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftYellow"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftYellow"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftYellow"), priorCol, 300, 0);
			}

		} else if (idV == R.id.orange) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftOrange"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftOrange"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftOrange"), priorCol, 300, 0);
			}

		} else if (idV == R.id.violet) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftViolet"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftViolet"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftViolet"), priorCol, 300, 0);
			}

		} else if (idV == R.id.green) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftGreen"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftGreen"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftGreen"), priorCol, 300, 0);
			}

		} else if (idV == R.id.brown) {
			if (database.toggleMark(id, appUtils.markIdForColor("SoftBrown"))) {
				appUtils.animateHighlight(appContext, selectedView, priorCol, appUtils.resolveColor(appContext, "SoftBrown"), 300, 0);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dsecretAngoi)), "SHORT", 3);
			} else {
				appUtils.animateHighlight(appContext, selectedView, appUtils.resolveColor(appContext, "SoftBrown"), priorCol, 300, 0);
			}

		} else if (idV == R.id.xinvceArtisan) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
			}
			// Toggles the bookmark for the saved id and shows one of two messages depending on the
			// returned state.
			boolean cur = database.toggleBis(id);
			if (cur) {
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jservaieSelah)), "SHORT", 1);
			} else {
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ocitadeCinqu)), "SHORT", 1);
			}

		} else if (idV == R.id.ssimplemRouss) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
			}
			// Opens the notes editor for the saved id. notesChanged makes onDestroy close
			// MarkManager.
			MarkManager.INSTANCE.openNotes(appContext, Integer.parseInt(id), 2);
			notesChanged = true;
		} else if (idV == R.id.vconfianBwdvg) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
			}
			Intent imgShare = new Intent(appContext, JerameeFrapper.class);
			// The chapter number goes in as the saved int, while the verse number is parsed from
			// the saved string. A non-numeric verse throws.
			imgShare.putExtra("ChapQuant", database.getChapterCount(verBookId));
			imgShare.putExtra("v_text", verText);
			imgShare.putExtra("b_name", verBookName);
			imgShare.putExtra("v_number", Integer.parseInt(verNum));
			imgShare.putExtra("c_number", verChapter);
			imgShare.putExtra("b_id", verBookId);
			imgShare.putExtra("imgBg", appUtils.getRandomBackgroundId(appContext));
			imgShare.putExtra("ref", "Verses");
			imgShare.putExtra("from", "verse");
			imgShare.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(imgShare);

		} else if (idV == R.id.qhommwaAppela) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
			}
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			if (clipboard != null) {
				// Copies only the saved verse text, unlike the context-menu copy, which copies the
				// full share text.
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verText);
				clipboard.setPrimaryClip(clip);
				appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.cmorceauCompre)), "SHORT", 0);
			}

		} else if (idV == R.id.xjointuMoque) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Chapter", "Menu", "Share");
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vreblathDarge));
			// Shares the text built above from the saved book, chapter, verse and verse text.
			sendIntent.putExtra(Intent.EXTRA_TEXT, finalText);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.uceluiciSterili)));
		}
	    // Runs for every button, including ids not matched above, so each press ends with a reload
	    // of loader 112.
	    v.setSelected(true);
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle){
		// The id and bundle are ignored. With no projection or selection the loader queries all
		// columns and rows of the notes URI.
		return new CursorLoader (appContext, CommencIsrael.getInstance().notsUri, null, null, null, null);
	}

	// Called when the loader has delivered a new cursor

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// The overlay is hidden even when the cursor turns out to be null or closed.
		loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor == null || cursor.isClosed()) return;

		// swapCursor does not close the cursor it replaces. The CursorLoader releases its own
		// earlier cursors.
		verseAdapter.swapCursor(cursor);
		// A value of 0, or a missing "Ver" extra, keeps the list at the top. The asked row is there
		// only once the rows are in, and the jump is made once, so later reloads keep the place.
		if(verseNumber!=0) {
			appUtils.selectAfterLayout(listView, verseNumber);
			verseNumber = 0;
		}

		// An empty result still replaces the adapter's cursor, so the list empties and a long
		// message appears.
		if (cursor.getCount() == 0) {
			appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.kdaucuYotxp)), "LONG", 0);
		}

	}

	// Called when the Loader needs to be reset, thereby clearing
	// The last received data

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (verseAdapter != null) {
			// Unlike onLoadFinished, the cursor taken off the adapter is closed here.
			Cursor oldCursor = verseAdapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scale comes from string concatenation, not arithmetic. A fontSize of 5 gives "1.5f",
		// which is 1.5, while 12 gives "1.12f", which is 1.12. Float.parseFloat accepts the
		// trailing f. A negative value produces a string it cannot parse.
		String fontSizeValue = "1." + fontSize + "f";
		appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeValue));
		// "ExtraData" is cleared to an empty string every time the screen resumes.
		prefs.edit ().putString ("ExtraData", "").apply ();
	}
}
