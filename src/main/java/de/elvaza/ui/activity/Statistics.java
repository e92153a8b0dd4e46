/*
 * Statistics screen with a table of totals and a list of fields that can be tapped. fillInfoTable
 * turns the label/value pairs from buildSummaryRows into table rows: record count, database size
 * in kilobytes, image folder size in megabytes, and the oldest and newest entry. setupFieldList
 * shows the visible non-image columns sorted by position. A header view sits at list position 0,
 * so onListItemClick subtracts one before indexing fields, and it starts FieldStatistic with the
 * column's label, name and type. The database helper is closed in onDestroy.
 */
package de.elvaza.ui.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnPositionComparator;
import de.elvaza.database.model.ColumnSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class Statistics extends ListActivity {
  private DatabaseHelper database;
  private ArrayList fields;
  private StatisticsAdapter statisticsAdapter;
  private com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getTitle() + AppUtils.getTitleSeparator(this) + getString(R.string.title_statistics));
    setContentView(R.layout.statistics);
    
    analytics = AnalyticsManager.getTracker(this);

    database = new DatabaseHelper(this);

    // Kopfzeile
    TextView header = new TextView(this);
    header.setText(R.string.statistics_fields);
    header.setBackgroundResource(R.color.black);
    this.getListView().setBackgroundResource(R.color.black);
    // The header takes list position 0 and shifts every field one position down; onListItemClick
    // relies on this offset.
    this.getListView().addHeaderView(header);
    this.getListView().setSelectionAfterHeaderView();
    
    fillInfoTable();
    setupFieldList();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    database.close();
    analytics.dispatch();
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // Position 0 is the header and is ignored; position 3, for example, opens fields.get(2).
    if (position > 0) {
      ColumnSpec column = (ColumnSpec)fields.get(position - 1);
      Intent intent = new Intent( this, FieldStatistic.class );
      intent.putExtra("LABEL", column.label);
      intent.putExtra("NAME", column.name);
      // The column type is passed as its enum name string.
      intent.putExtra("TYPE", column.type.toString());
      startActivity(intent);
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    analytics.trackPageView("/" + this.getLocalClassName());
  }

  private void fillInfoTable() {
    java.util.List rows = buildSummaryRows();
    TableLayout table = (TableLayout)findViewById(R.id.statistics_infotable);
    // Each row is a String array of cells; null cells are skipped, so a row may hold fewer cells.
    for (String[] rowData : (java.util.List<String[]>) rows) {
      TableRow row = new TableRow(this);
      for (String cellData : rowData) {
        if (cellData == null) {
          continue;
        }
        // Cells ending in ":" are laid out as labels, right-aligned with 15 px padding on the left
        // and 10 px on the right; other cells are left-aligned with 15 px on the right.
        boolean isHeader = cellData.endsWith(":");
        TextView cell = new TextView(this);
        cell.setTextColor(getResources().getColor(R.color.black));
        cell.setText(cellData);
        cell.setGravity(Gravity.CENTER_VERTICAL
            | (isHeader ? Gravity.RIGHT : Gravity.LEFT));
        cell.setPadding(isHeader ? 15 : 0, 0, isHeader ? 10 : 15, 5);
        row.addView(cell);
      }
      table.addView(row, new TableLayout.LayoutParams(
          TableLayout.LayoutParams.WRAP_CONTENT,
          TableLayout.LayoutParams.WRAP_CONTENT));
    }
  }

  private void setupFieldList() {
    // Copied into an ArrayList because the adapter and onListItemClick index this list.
    fields = new ArrayList(Arrays.asList(loadFieldDescriptors()));
    statisticsAdapter = new StatisticsAdapter(this, this, R.layout.statistics_columnrow, fields);
    setListAdapter(statisticsAdapter);
  }

  private java.util.List buildSummaryRows() {
    ArrayList rows = new ArrayList();
    rows.add(new String[] {
        getString(R.string.statistics_games_total),
        Integer.toString(database.count()) });
    rows.add(new String[] {
        getString(R.string.statistics_database_size),
        database.getDatabaseSize() / 1024L + " "
            + getString(R.string.statistics_kilobytes) });
    rows.add(new String[] {
        getString(R.string.statistics_used_image_space),
        AppUtils.getDirectorySize(getDir("images", MODE_PRIVATE))
            / (1024 * 1024) + " " + getString(R.string.statistics_megabytes) });
    rows.add(new String[] {
        getString(R.string.statistics_oldest_entry),
        database.getMinAddedOn() });
    rows.add(new String[] {
        getString(R.string.statistics_latest_entry),
        database.getMaxAddedOn() });

    return rows;
  }

  /**
   * Lädt die sichtbaren Feldbeschreibungen ohne Bildfelder aus der Datenbank
   * @return Die sortierten Spaltenbeschreibungen
   */
  private ColumnSpec[] loadFieldDescriptors() {
    // Keeps columns that are visible and not of image type, then sorts them with
    // ColumnPositionComparator, which fixes their order in the list.
    HashMap columns = database.getColumnMap();
    ArrayList fields = new ArrayList();
    for (Object column : columns.values()) {
      if (((ColumnSpec) column).visible && ((ColumnSpec) column).type != ColumnType.image) {
        fields.add(column);
      }
    }
    Collections.sort( fields, new ColumnPositionComparator() );
    
    return (ColumnSpec[])fields.toArray(new ColumnSpec[fields.size()]);
  }
}
