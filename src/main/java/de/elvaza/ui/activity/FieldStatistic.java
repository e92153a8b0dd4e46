/*
 * Lists how often each value of one column occurs. It shows the value, its count and its
 * percentage, taken from dbHelper.queryGroupCounts. Nothing loads unless the LABEL, NAME and TYPE
 * extras are all present.
 */
package de.elvaza.ui.activity;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;

public class FieldStatistic extends ListActivity {
	
	private DatabaseHelper dbHelper;
	
	private GoogleAnalyticsTracker tracker;
	
	private ColumnType columnType;
	
	private String label;
	
	private String columnName;
	
	private void loadStatistics() {
		// The cursor's value, groupcount and percentage columns map onto the three text views of
		// each row. columnType is handed to FieldStatisticAdapter as well.
		Cursor c = dbHelper.queryGroupCounts(columnName);

		setListAdapter(new FieldStatisticAdapter(this, this, R.layout.field_statistic_row,
				c,
				new String[] { "value", "groupcount", "percentage" },
				new int[] { R.id.field_statistic_row_value, R.id.field_statistic_row_count, R.id.field_statistic_row_percentage },
				columnType
		));
		// Ties the cursor to the activity lifecycle, so it is deactivated and closed along with
		// the activity.
		startManagingCursor(c);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setTitle(getTitle() + AppUtils.getTitleSeparator(this) + getString(R.string.title_field_statistic));
		setContentView(R.layout.field_statistic);
		
		tracker = AnalyticsManager.getTracker(this);
		dbHelper = new DatabaseHelper(this);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			if (extras.containsKey("LABEL") && extras.containsKey("NAME") && extras.containsKey("TYPE")) {
				label = extras.getString("LABEL");
				columnName = extras.getString("NAME");
				// An unknown type name makes ColumnType.valueOf throw.
				columnType = ColumnType.valueOf(extras.getString("TYPE"));
				((TextView)findViewById(R.id.field_statistic_label)).setText(label);
				
				// The same row layout is inflated into the header container, so the captions line
				// up with the list columns.
				View headerView = getLayoutInflater().inflate(R.layout.field_statistic_row, (LinearLayout)findViewById(R.id.field_statistic_header), true);
				
				((TextView)headerView.findViewById(R.id.field_statistic_row_value)).setText(R.string.field_statistic_value);
				((TextView)headerView.findViewById(R.id.field_statistic_row_count)).setText(R.string.field_statistic_count);
				((TextView)headerView.findViewById(R.id.field_statistic_row_percentage)).setText(R.string.field_statistic_percent);
				
				loadStatistics();
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        dbHelper.close();
        tracker.dispatch();
    }    
	
	@Override
    protected void onResume() {
        super.onResume();
        tracker.trackPageView("/" + getLocalClassName());
    }	
	
}
