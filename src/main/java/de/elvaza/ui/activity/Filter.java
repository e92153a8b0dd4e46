/*
 * Lets the user build, enable, disable and delete filter rules over the database's visible
 * columns, and keeps the whole rule list as one serialized string in shared preferences. onCreate
 * looks up the input views, adds a header row to the list and then calls initSpinners and
 * initFilterList, both of which read the column map from the DatabaseHelper. Column and operator
 * spinners, together with the current value view, supply the parts that addFilter turns into a
 * FilterCondition. Each change to the shared filters list in addFilter, removeFilter and
 * onContextItemSelected is followed by notifyDataSetChanged and saveFilters, so the screen and the
 * stored string match. List positions are one higher than indexes into filters because of the
 * header row.
 */
package de.elvaza.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.BoolFlags;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.SqlOperator;
import de.elvaza.database.model.ColumnPositionComparator;
import de.elvaza.database.model.ColumnSpec;
import de.elvaza.database.model.FilterCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

public class Filter extends ListActivity {
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	private DatabaseHelper database;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private Toast toast;

	// Ids of the dialogs that show value suggestions
	HashSet dialogIds = new HashSet();
	/**
	 * Checked only after dialogIds in onCreateDialog, so if dialogIds also held this id, the
	 * suggestion dialog would be shown instead of the date picker.
	 */
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Preset date for the date picker; month is zero-based as Calendar.MONTH returns it, so
	 * January is 0.
	 */
	private int year;
	private int month;
	private int day;
	private void setTodayDate() {
		final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
	}

	private FilterRuleAdapter filterAdapter;
	/**
	 * Backing list of the rule adapter; list row i + 1 shows filters.get(i).
	 */
	LinkedList filters;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Subtracting one skips the header, so the first rule at list position 1 maps to index 0
		// and the header gives -1.
		int itemPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
		// The header row at position 0 is no rule and gets no menu.
		if (itemPosition < 0)
			return;
		FilterCondition filter = (FilterCondition) filters.get(itemPosition);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filter_contextmenu, menu);
		// Only the action that would change the rule's state is enabled.
		menu.findItem(R.id.filter_activate).setEnabled(!filter.enabled);
		menu.findItem(R.id.filter_deactivate).setEnabled(filter.enabled);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The same header offset applies; onCreateContextMenu builds this menu only for rule rows,
		// so the index is at least 0.
		int itemPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
		FilterCondition filter = (FilterCondition) filters.get(itemPosition);

		switch (item.getItemId()) {
		case R.id.filter_activate:
			filter.enabled = true;
			break;
		case R.id.filter_deactivate:
			filter.enabled = false;
			break;
		case R.id.filter_delete:
			filters.remove(itemPosition);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Only the three handled items reach this point; the default branch returns before
		// anything is refreshed or saved.
		filterAdapter.notifyDataSetChanged();
		saveFilters();

		return true;
	}

	private ArrayAdapter columnAdapter;
	ArrayList columnItems;
	/**
	 * operatorItems starts empty in initSpinners and is filled outside this class's shown methods.
	 */
	ArrayAdapter operatorAdapter;
	ArrayList operatorItems;

	View valueView;
	/**
	 * Maps each ColumnType to its input view; valueView holds the one currently used for the
	 * value.
	 */
	HashMap valueViews;

	private Spinner operatorSpinner;
	Spinner columnSpinner;
	Button suggestionButton;

	/**
	 * isNull and isNotNull compare against no value, so for them both the value input and the
	 * suggestion button are disabled.
	 */
	void setValueInputsEnabled(SqlOperator operator) {
		boolean enabled = (operator != SqlOperator.isNull && operator != SqlOperator.isNotNull);
		valueView.setEnabled(enabled);
		suggestionButton.setEnabled(enabled);
	}

	private void initSpinners() {
		columnItems = new ArrayList();
		// Put all visible column names into the spinner
		ColumnSpec[] entries = (ColumnSpec[]) database.getColumnMap().values().toArray(new ColumnSpec[0]);
		// Sorting by ColumnPositionComparator makes the spinner follow the columns' positions;
		// hidden columns are skipped below.
		Arrays.sort(entries, new ColumnPositionComparator());

		for (ColumnSpec specItem : entries) {
			if (specItem.visible)
				columnItems.add(new FilterColumnItem(this, specItem));
		}

		columnAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, columnItems);
		columnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		columnSpinner = (Spinner) findViewById(R.id.filter_column);
		columnSpinner.setAdapter(columnAdapter);
		columnSpinner.setOnItemSelectedListener(new FilterTypeSelectedListener(this));

		// The operator spinner starts with an empty item list
		operatorItems = new ArrayList();
		operatorAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operatorItems);
		operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operatorSpinner = (Spinner) findViewById(R.id.filter_operator);
		operatorSpinner.setAdapter(operatorAdapter);
		operatorSpinner.setOnItemSelectedListener(new FilterItemSelectedListener(this));
	}
	
	/**
	 * Returns null when the selected column has no recent distinct values; otherwise builds a list
	 * dialog whose clicks go to a listener that gets the same array.
	 */
	private AlertDialog createSuggestionDialog() {
		AlertDialog dialog = null;
		
		FilterColumnItem item = (FilterColumnItem) columnSpinner.getSelectedItem();
		String[] recentValues = database.getRecentDistinctValues(item.column.name);
		if (recentValues != null && recentValues.length != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.suggestions_menutitle));
			builder.setItems(recentValues, new FilterSuggestionDialogListener(this, recentValues));
			dialog = builder.create();
		}
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Any id in dialogIds opens a suggestion dialog; a null result shows a toast, and the
		// previous toast is cancelled first so the two don't queue.
		if (dialogIds.contains(id)) {
			Dialog dialog = createSuggestionDialog();
			if (dialog == null) {
				toast.cancel();
				toast = AppUtils.makeCenteredToast(Filter.this);
				toast.setText(R.string.suggestions_none_available);
				toast.show();
			}
			return dialog;
		}
		switch (id) {
		case DATE_DIALOG_ID:
			// Opens on the date stored in year, month and day.
			return new DatePickerDialog(this, new FilterDateSetListener(this), year, month, day);
		default:
		}
		return null;
	}

	private void initFilterList() {
		filters = new LinkedList();
		// Runs after the database is opened in onCreate, because deserializing needs its column
		// map.
		loadFilters();

		filterAdapter = new FilterRuleAdapter(this, this, R.layout.filter_row, filters);
		setListAdapter(filterAdapter);
	}

	final void saveFilters() {
		String serialize = FilterCondition.serializeList(filters);
		// A null serialization is stored as an empty string; commit writes it synchronously.
		if (serialize == null)
			serialize = "";
		preferencesEditor.putString(getString(R.string.prefkey_saved_filters), serialize);
		preferencesEditor.commit();
	}
	
	private void loadFilters() {
		// An absent key reads as the empty string; the column map ties each stored rule to its
		// ColumnSpec, and a null result leaves the list empty.
		ArrayList filterList = FilterCondition.deserializeList(preferences.getString(
				getString(R.string.prefkey_saved_filters), ""), database.getColumnMap());

		if (filterList != null)
			filters.addAll(filterList);
	}

	/**
	 * Takes a direct index into filters, with no header offset.
	 */
	void removeFilter(int position) {
		filters.remove(position);
		filterAdapter.notifyDataSetChanged();
		saveFilters();
	}

	public void addFilter(View view) {
		ColumnSpec column = ((FilterColumnItem) columnSpinner.getSelectedItem()).column;
		SqlOperator operator = ((FilterOperatorItem) operatorSpinner.getSelectedItem()).operator;
		// For isNull and isNotNull no value is needed, so value is null unless the value view is a
		// CheckBox.
		boolean valueLess = (operator == SqlOperator.isNull || operator == SqlOperator.isNotNull);
		String value;
		if (valueView instanceof CheckBox) {
			value = BoolFlags.toDbFlag(((CheckBox) valueView).isChecked());
		} else {
			// Text is trimmed, so "  12 " is stored as "12".
			value = (valueLess) ? null : ((EditText) valueView).getText().toString().trim();
		}
		FilterCondition rule = new FilterCondition(column, operator, value, true);
		// A rule is added only if no equal rule exists and it has a non-empty value or is
		// value-less; input of only spaces trims to "" and is rejected.
		if (!filters.contains(rule) && (valueLess || !TextUtils.isEmpty(value))) {
			filters.add(new FilterCondition(column, operator, value, true));
			filterAdapter.notifyDataSetChanged();
			saveFilters();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filter_menu, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitle() + AppUtils.getTitleSeparator(this) + getString(R.string.title_filter));
		setContentView(R.layout.filter);
		tracker = AnalyticsManager.getTracker(this);
		database = new DatabaseHelper(this);
		preferences = AppUtils.getDefaultPreferences(this);
		preferencesEditor = preferences.edit();
		toast = AppUtils.makeCenteredToast(this);

		// The five column types each have their own input view in the layout.
		valueViews = new HashMap();
		valueViews.put(ColumnType.text, findViewById(R.id.filter_value_text));
		valueViews.put(ColumnType.real, findViewById(R.id.filter_value_real));
		valueViews.put(ColumnType.timestamp, findViewById(R.id.filter_value_timestamp));
		valueViews.put(ColumnType.bool, findViewById(R.id.filter_value_bool));
		valueViews.put(ColumnType.image, findViewById(R.id.filter_value_image));

		// The timestamp field opens the date picker, which starts on today's date.
		findViewById(R.id.filter_value_timestamp).setOnClickListener(new FilterDateClickListener(this));
		setTodayDate();

		TextView header = new TextView(this);
		header.setText(R.string.filter_created_filters);
		header.setBackgroundResource(R.color.black);
		getListView().setBackgroundResource(R.color.black);
		// The header is added before initFilterList sets the list adapter, the order ListView
		// required on older platform versions.
		getListView().addHeaderView(header);
		getListView().setSelectionAfterHeaderView();
		getListView().setOnCreateContextMenuListener(this);

		suggestionButton = (Button) findViewById(R.id.filter_value_suggestion);
		suggestionButton.setOnClickListener(new FilterSuggestionClickListener(this));

		// Both init steps read from the database opened above.
		initSpinners();
		initFilterList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.filter_clear_all:
			filters.removeAll(filters);
			// The stored key is removed; the commit after the switch writes that removal.
			preferencesEditor.remove(getString(R.string.prefkey_saved_filters));
			break;
		case R.id.filter_activate_all:
			FilterCondition.setAllEnabled(filters, true);
			saveFilters();
			break;
		case R.id.filter_deactivate_all:
			FilterCondition.setAllEnabled(filters, false);
			saveFilters();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		// For activate and deactivate all, saveFilters has already committed; this commit matters
		// for clear all.
		preferencesEditor.commit();
		filterAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With 3 rules and 1 enabled, all three items show; with 3 of 3 enabled, activate all is
		// hidden.
		boolean hasFilters = (filters != null && filters.size() > 0);
		int enabledFilters = FilterCondition.countEnabled(filters);

		menu.findItem(R.id.filter_clear_all).setVisible(hasFilters);
		menu.findItem(R.id.filter_activate_all).setVisible(hasFilters && enabledFilters < filters.size());
		menu.findItem(R.id.filter_deactivate_all).setVisible(hasFilters && enabledFilters > 0);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
		tracker.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.trackPageView("/" + getLocalClassName());
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Counts enabled rules when the screen stops; with 2 of 5 enabled, the toast is formatted
		// with 2, and none enabled shows nothing.
		if (filters != null && filters.size() > 0) {
			int active = 0;
			for (Object fRule : filters)
				if (((FilterCondition) fRule).enabled)
					active++;
			if (active > 0)
				AppUtils.showCenteredToast(this, String.format(getString(R.string.filter_set), active));
		}
	}
}
