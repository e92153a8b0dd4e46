/*
 * Shows the database records as a list that can be searched, filtered and sorted, with a thumbnail
 * in each row. onCreate sets up the database helper, thumbnail cache, search watcher, scroll and
 * context-menu listeners, and a first adapter. onResume reads the preferences and calls
 * reloadGames, which rebuilds filters and sort order from them, runs a search or a plain query,
 * and swaps the result into the adapter through replaceCursor. Menu actions either open the sort
 * dialog or switch every filter on or off, store the filters, and reload. The helper classes of
 * this package work on the package-private fields (filters, sortOrder, rowImageKeys, needsRefresh,
 * column indexes), and preferences exists only once onResume has run.
 */
package de.elvaza.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.BitmapLruCache;
import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.SortOrder;
import de.elvaza.database.model.FilterCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class List extends ListActivity {
  private SharedPreferences preferences;
  private EditText searchField;
  private TextView infoView;
  DatabaseHelper database;
  com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
  ListCursorAdapter adapter;
  SharedPreferences.Editor preferencesEditor;
  // Aktive Filter und Sortierung, aus den Einstellungen geladen
  ArrayList filters;
  /**
   * Stays null until a valid stored name is read, and keeps its last valid value when a later
   * stored name does not parse.
   */
  SortOrder sortOrder;
  BitmapLruCache thumbnailCache;
  LayoutInflater layoutInflater;
  /**
   * Holds -1 until reloadGames looks up the "title" column in the cursor it has just built, and is
   * looked up again on every reload.
   */
  int titleColumnIndex;
  /**
   * thumbnailSize and thumbnailSide are both set in initThumbnails, so thumbnails are square;
   * imageColumnIndex stays -1 when the database has no image column.
   */
  int thumbnailSize, thumbnailSide, imageColumnIndex;
  // Name der ersten Bildspalte, null falls keine existiert
  String imageColumnName;
  // Wird nach jedem Laden neuer Daten gesetzt
  boolean needsRefresh;
  /**
   * The tasks may be touched from the scroll listener and the image loader tasks as well as the UI
   * thread, so the list is wrapped for synchronized access.
   */
  java.util.List<ListImageLoadTask> imageLoadTasks = Collections.synchronizedList(
      new ArrayList<ListImageLoadTask>()
  );
  // Bildpfade je Listenposition
  Map rowImageKeys = Collections.synchronizedMap(
      new HashMap()
  );

  protected void onCreate(Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);

    // -1 marks a column as absent, the same value Cursor.getColumnIndex returns for an unknown
    // name.
    titleColumnIndex = -1;
    imageColumnIndex = -1;


    setTitle(getTitle() + AppUtils.getTitleSeparator(this) + getString(R.string.title_list));
    
    setContentView(R.layout.list);
    
    analytics = AnalyticsManager.getTracker(this);

    database = new DatabaseHelper(this);

    layoutInflater = LayoutInflater.from(this);

    initThumbnails();

    searchField = (EditText) findViewById(R.id.list_search);
    searchField.addTextChangedListener(new ListSearchTextWatcher(this));

    infoView = (TextView) findViewById(R.id.list_info);

    ((ListView) findViewById(android.R.id.list)).setOnScrollListener( new ListScrollListener(this) );
    ((ListView) findViewById(android.R.id.list)).setOnCreateContextMenuListener( this );

    // Runs before any preferences are read, so this first query gets filters still null and no
    // sort order; the first onResume then replaces its cursor through reloadGames.
    setupAdapter();
  }

  @Override
  protected void onResume() {
    super.onResume();
    
    analytics.trackPageView("/" + this.getLocalClassName());

    TextView emptyText = ((TextView) findViewById(android.R.id.empty));
    // A non-zero total count means rows exist but the current filters or search hide them, so the
    // empty view picks its text on that basis.
    emptyText.setText(database.count() > 0
        ? getString(R.string.list_no_results)
        : getString(R.string.list_database_empty));

    // Has to come before reloadGames, which reads the stored filters and sort order from this
    // object.
    preferences = AppUtils.getDefaultPreferences(this);
    preferencesEditor = preferences.edit();

    reloadGames();
    // Runs after the cursor swap, which cleared rowImageKeys, so only positions filled in again
    // since then get an image task.
    loadVisibleImages(getListView());
    needsRefresh = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    database.close();
    analytics.dispatch();
  }

  public boolean onCreateOptionsMenu(Menu aMenu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.list_menu, aMenu);
    return true;
  }

  public boolean onPrepareOptionsMenu(Menu aMenu) {
    // With 3 filters of which 1 is enabled, both "activate all" and "deactivate all" are shown;
    // with all 3 enabled, only "deactivate all" is shown.
    boolean hasFilters = filters != null && filters.size() > 0;
    int enabledFilters = FilterCondition.countEnabled( filters );

    aMenu.findItem(R.id.list_filter_activate_all).setVisible(
        hasFilters && enabledFilters < filters.size());
    aMenu.findItem(R.id.list_filter_deactivate_all).setVisible(
        hasFilters && enabledFilters > 0);

    return super.onPrepareOptionsMenu( aMenu );
  }

  public boolean onOptionsItemSelected(MenuItem aMenuItem) {
    boolean actionTriggered = false;

    switch ( aMenuItem.getItemId() ) {
      case R.id.list_order:
        analytics.trackEvent("ui_interaction", "listorder_changed", this.getLocalClassName(), 0);

        // The dialog labels below are built from this array in the same order, so item i in the
        // dialog shows the label of sortOrders[i]; the same array goes to the listener.
        final SortOrder sortOrders[] = { SortOrder.title_asc, SortOrder.title_desc,
            SortOrder.added_on_asc, SortOrder.added_on_desc };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.list_order_by));
        builder.setItems(new CharSequence[] {
            getString(SortOrder.getLabelResId(sortOrders[0])),
            getString(SortOrder.getLabelResId(sortOrders[1])),
            getString(SortOrder.getLabelResId(sortOrders[2])),
            getString(SortOrder.getLabelResId(sortOrders[3])) }, new ListOrderDialogListener( this, sortOrders ) );

        AlertDialog alert = builder.create();
        alert.show();

        actionTriggered = true;
        break;
      case R.id.list_filter:
        startActivity(new Intent(this, Filter.class));
        actionTriggered = true;
        break;
      case R.id.list_filter_activate_all:
        // The change is written back under the same preference key that reloadGames reads, because
        // reloadGames rebuilds filters from the preferences and not from this in-memory list.
        FilterCondition.setAllEnabled( filters, true );
        preferencesEditor.putString( getString( R.string.prefkey_saved_filters ),
            FilterCondition.serializeList( filters ) );
        preferencesEditor.commit();
        reloadGames();

        actionTriggered = true;
        break;
      case R.id.list_filter_deactivate_all:
        FilterCondition.setAllEnabled( filters, false );
        preferencesEditor.putString( getString( R.string.prefkey_saved_filters ),
            FilterCondition.serializeList( filters ) );
        preferencesEditor.commit();
        reloadGames();

        actionTriggered = true;
        break;
      default:
        actionTriggered = super.onOptionsItemSelected( aMenuItem );
        break;
    }
    return actionTriggered;
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    getMenuInflater().inflate(R.menu.list_contextmenu, menu);
  }

  public boolean onContextItemSelected(MenuItem item) {
    // For a cursor-backed list, info.id is the row id of the pressed item, and it serves as the
    // record id for showing or deleting.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    long id = info.id;
    boolean actionTriggered = false;
    switch (item.getItemId()) {
      case R.id.list_show:
        startDetail(id);
        actionTriggered = true;
        break;
      case R.id.list_delete:
        Bundle args = new Bundle();
        args.putLong("id", id);
        // showDialog reuses a dialog that has already been created, so removing it first makes
        // onCreateDialog run again and build its listener with this new record id.
        removeDialog(0);
        showDialog(0, args);
        actionTriggered = true;
        break;
      default:
        actionTriggered = super.onContextItemSelected(item);
    }

    return actionTriggered;
  }

  protected void onListItemClick(ListView aListView, View aView, int aPosition, long aID) {
    super.onListItemClick(aListView, aView, aPosition, aID);

    startDetail(aID);
  }

  // Dialogs zum Löschen

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    Dialog dialog = null;

    AlertDialog.Builder builder = new AlertDialog.Builder( this );
    // Long.MIN_VALUE stands in when no id was passed.
    long recordId = Long.MIN_VALUE;
    if (args != null && args.containsKey("id")) {
      recordId = args.getLong("id");
    }

    // Only dialog id 0 is built; any other id returns null.
    switch (id) {
      case 0:
        builder.setMessage(getString(R.string.list_alert_delete_record));
        builder.setPositiveButton(getString(android.R.string.yes), new DeleteRecordDialogListener(this, recordId));
        builder.setNegativeButton(getString(android.R.string.no), null);
        builder.setCancelable(false);
        dialog = builder.create();
        break;
    }

    return dialog;
  }

  private void setupAdapter() {
    Cursor cursor = database.queryRecords(filters, null);

    // imageColumnIndex is looked up only here, against this first cursor; reloadGames updates
    // titleColumnIndex but leaves this index unchanged.
    imageColumnName = database.getFirstImageColumn();
    if (imageColumnName != null) {
      imageColumnIndex = cursor.getColumnIndex(imageColumnName);
    }

    adapter = new ListCursorAdapter(this, this, cursor);
    adapter.setFilterQueryProvider(new ListFilterQueryProvider(this));
    setListAdapter(adapter);
    // Hands the cursor's lifecycle to the activity until replaceCursor stops managing it.
    startManagingCursor(cursor);
  }

  final void reloadGames() {
    // Both keys default to an empty string when absent; for the sort order an absent or unknown
    // name makes valueOf throw, so sortOrder keeps its previous value.
    String serializedFilters = preferences.getString( getString(R.string.prefkey_saved_filters), "" );
    String serializedSortOrder = preferences.getString( getString(R.string.prefkey_saved_listorder), "" );

    filters = FilterCondition.deserializeList(serializedFilters, database.getColumnMap());
    try {
      sortOrder = SortOrder.valueOf(serializedSortOrder);
    } catch ( IllegalArgumentException e ) {
      // Ungültiger Sortiermodus
    }

    // The term is trimmed, so a whitespace-only search counts as empty and falls through to the
    // plain filtered query.
    String searchTerm = searchField.getText() != null ? searchField.getText().toString().trim() : "";
    Cursor cursor = !TextUtils.isEmpty( searchTerm )
        ? database.searchRecords( filters, searchTerm, sortOrder )
        : database.queryRecords( filters, sortOrder );
    // Looked up again for each new cursor, because a search query and a plain query may place the
    // title column differently.
    titleColumnIndex = cursor.getColumnIndex("title");

    replaceCursor(cursor);
  }

  private void replaceCursor(Cursor cursor) {
    // The old cursor is released from activity management before it is closed, so the activity no
    // longer handles a cursor that has already been closed.
    Cursor oldCursor = adapter.getCursor();
    stopManagingCursor(oldCursor);
    // Image paths are keyed by list position and refer to the old rows, so they are cleared before
    // the new rows arrive.
    rowImageKeys.clear();

    adapter.changeCursor(cursor);
    needsRefresh = true;
    startManagingCursor(cursor);

    oldCursor.close();
  }

  final void updateInfoText() {
    // R.string.list_games is used as a format string whose single argument is the row count of the
    // current cursor; the "filtered" suffix is added only while at least one filter is enabled.
    infoView.setText(String.format(getString( R.string.list_games ), adapter.getCursor().getCount() )
        + ( FilterCondition.countEnabled( filters ) > 0 ? " " + getString(R.string.list_filtered) : "" ));
  }

  void loadVisibleImages(AbsListView aList) {
    int firstPosition = aList.getFirstVisiblePosition();
    int lastPosition = aList.getLastVisiblePosition();
    // i counts child views from 0 while position counts adapter positions: with positions 10 to 14
    // visible, children 0 to 4 are paired with keys 10 to 14.
    for (int i = 0, position = firstPosition; position <= lastPosition; ++i, ++position) {
      View view = aList.getChildAt(i);
      if (view != null) {
        // The int position is boxed to an Integer for the lookup, so it matches only entries that
        // were stored with Integer keys.
        String path = (String) rowImageKeys.get(position);
        if (!TextUtils.isEmpty(path)) {
          try {
            (new ListImageLoadTask(this)).execute(path, view.findViewById(R.id.list_row_image));
          } catch (RejectedExecutionException ree) {
            // Zu viele Ladeaufgaben auf einmal, dieses Bild wird übersprungen
          }
        } else {
          ((ImageView) view.findViewById(R.id.list_row_image)).setImageResource(R.drawable.ic_menu_gallery);
        }
      }
    }
  }

  private void initThumbnails() {
    // The side length is 10% of the display height, rounded; an 800-pixel-high display gives 80×80
    // thumbnails, and the cache capacity is derived from that size.
    thumbnailSize = (int) Math.round(getWindowManager().getDefaultDisplay().getHeight() * .1);
    thumbnailSide = thumbnailSize;
    thumbnailCache = new BitmapLruCache(AppUtils.getMaxBitmapCount( this, thumbnailSize, thumbnailSide ));
  }

  private void startDetail(long aID) {
    Intent intent = new Intent( this, Detail.class );
    // The record id travels to Detail under the extra key "ID".
    intent.putExtra( "ID", aID );
    startActivity( intent );
  }

  /**
   * Takes a View so it can serve as an onClick handler from the layout; setting the text fires the
   * search watcher attached in onCreate.
   */
  public void clearSearchField(View aButton) {
    searchField.setText( "" );
  }
}
