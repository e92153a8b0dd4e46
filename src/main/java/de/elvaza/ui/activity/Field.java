/*
 * Edits a single column definition. Without a NAME extra it builds a new ColumnSpec; with one it
 * loads that column, locks the type spinner to its type and adds a delete button. Each type option
 * pairs a ColumnType with the view that holds its default value, so saving reads the default from
 * the selected option's view. Save, update and delete each write through DatabaseHelper, log an
 * analytics event, show a toast and finish.
 */
package de.elvaza.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.BoolFlags;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnSpec;

import java.util.ArrayList;

public class Field extends Activity {
	
	private DatabaseHelper dbHelper;
	private ColumnSpec column;
	private GoogleAnalyticsTracker tracker;
	Button saveButton;	
	ArrayList<FieldOption> fieldTypes;
	
	/**
	 * EditText gives its text and CheckBox gives the BoolFlags database flag. Any other view, such
	 * as the shared no-default view of image and timestamp, yields null.
	 */
	private String readValue(View view) {
		String value = null;
		
		if (view instanceof EditText)
			value = ((EditText)view).getText().toString();
		else if (view instanceof CheckBox)
			value = BoolFlags.toDbFlag(((CheckBox)view).isChecked());
		
		return value;
	}
	
	private void setupTypeSpinner() {
		fieldTypes = new ArrayList<FieldOption>();
		
		// The order of this list is the spinner order; populateForm finds the stored type's index
		// in it.
		fieldTypes.add(new FieldOption(this, getString(R.string.column_type_text), ColumnType.text, findViewById(R.id.field_defaultvalue_text)));
		fieldTypes.add(new FieldOption(this, getString(R.string.column_type_boolean), ColumnType.bool, findViewById(R.id.field_defaultvalue_bool)));
		fieldTypes.add(new FieldOption(this, getString(R.string.column_type_image), ColumnType.image, findViewById(R.id.field_defaultvalue_none)));
		fieldTypes.add(new FieldOption(this, getString(R.string.column_type_real), ColumnType.real, findViewById(R.id.field_defaultvalue_real)));
		fieldTypes.add(new FieldOption(this, getString(R.string.column_type_timestamp), ColumnType.timestamp, findViewById(R.id.field_defaultvalue_none)));
		
		ArrayAdapter<FieldOption> adapter = new ArrayAdapter<FieldOption>(this, android.R.layout.simple_spinner_item, fieldTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner typeSpinner = (Spinner)findViewById(R.id.field_type);
		
		typeSpinner.setAdapter(adapter);
		typeSpinner.setOnItemSelectedListener(new FieldTypeSelectedListener(this));
	}
	
	/**
	 * Inverse of readValue; a bool default is turned back into the checkbox state through
	 * BoolFlags.fromDbFlag.
	 */
	private void writeValue(View view, String value) {
		if (view instanceof EditText)
			((EditText)view).setText(value);
		else if (view instanceof CheckBox)
			((CheckBox)view).setChecked(BoolFlags.fromDbFlag(value));
	}

	/**
	 * The type and default come from the selected spinner option, and the label from the text
	 * field.
	 */
	private void saveNewField() {		
		ColumnSpec column = dbHelper.newColumn();		
		FieldOption opt = (FieldOption)((Spinner)findViewById(R.id.field_type)).getSelectedItem();

		column.type  = opt.type;
		column.defaultValue = readValue(opt.view);
		column.label = ((EditText)findViewById(R.id.field_label)).getText().toString();
		
		CheckBox cb = (CheckBox)findViewById(R.id.field_defaultvalue_retro);	
		
		//return the new field's name as result data
		Intent intent = new Intent();
		// The result carries column.name as newColumn set it, before addColumn runs.
		intent.setData(Uri.parse(column.name));
		setResult(RESULT_OK, intent);
		
		// The retroactive choice only counts while that checkbox is shown and checked; otherwise
		// false is passed.
		dbHelper.addColumn(column, cb.getVisibility() == View.VISIBLE && cb.isChecked());
		
		tracker.trackEvent("db_transaction", "new_field_added", getLocalClassName(), 0);
		
		AppUtils.showCenteredToast(this, getString(R.string.field_added));
		finish();
	}
	
	/**
	 * The type is not written, because the spinner is locked to the column's type while editing.
	 */
	private void updateField() {
		FieldOption opt = (FieldOption)((Spinner)findViewById(R.id.field_type)).getSelectedItem();		
		
		column.defaultValue = readValue(opt.view);
		column.label = ((EditText)findViewById(R.id.field_label)).getText().toString();
		
		dbHelper.updateColumn(column);
		
		tracker.trackEvent("db_transaction", "field_updated", getLocalClassName(), 0);
		
		AppUtils.showCenteredToast(this, getString(R.string.field_updated));
		finish();
	}
	
	final void removeColumn() {
		dbHelper.removeColumn(column);
		
		tracker.trackEvent("db_transaction", "field_deleted", getLocalClassName(), 0);
		
		AppUtils.showCenteredToast(this, getString(R.string.field_deleted));
		finish();
	}
	
	final boolean isEditing() {
		return column != null;
	}
	
	/**
	 * Runs only in the edit path. It fills the label, writes the stored default into its type's
	 * view, selects that type and disables the spinner. It also adds the delete button, which
	 * therefore exists only when editing.
	 */
	private void populateForm() {
		if (column != null) {			
			((EditText)findViewById(R.id.field_label)).setText(column.label);
			
			for (int i=0; i<fieldTypes.size(); i++) {
				FieldOption opt = fieldTypes.get(i);
				if (opt.type == column.type) {
					writeValue(opt.view, column.defaultValue);
					Spinner typeSpinner = (Spinner)findViewById(R.id.field_type);
					typeSpinner.setSelection(i);
					typeSpinner.setEnabled(false);
					break;
				}
			}
		}
		
		Button deleteButton = new Button(this);
		
		deleteButton.setText(R.string.button_delete);
		deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_delete, 0, 0, 0);
		deleteButton.setOnClickListener(new FieldDeleteClickListener(this));
	
		((TableRow)findViewById(R.id.field_action_tablerow)).addView(deleteButton);		
	}
	
	/**
	 * Shows the delete confirmation built as dialog 0 in onCreateDialog.
	 */
	public void deleteField(View view) {	
		showDialog(0, null);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.field);
		
		// Must run before populateForm, which searches fieldTypes for the column's type.
		setupTypeSpinner();
		
		tracker = AnalyticsManager.getTracker(this);
		dbHelper = new DatabaseHelper(this);
		saveButton = (Button)findViewById(R.id.field_save_button);	
		((EditText)findViewById(R.id.field_label)).addTextChangedListener(new LabelTextWatcher(this));
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			if (extras.containsKey("NAME")) {
				// The NAME extra is looked up in the column map.
				column = (ColumnSpec) dbHelper.getColumnMap().get(extras.get("NAME"));
				populateForm();
			}
		}
		
		// set after the column is loaded, so the edit title is chosen when editing
		setTitle(getTitle() + AppUtils.getTitleSeparator(this) + (isEditing() ? getString(R.string.title_edit_field) : getString(R.string.title_new_field)));
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch(id) {
		case 0:
			// Yes goes to FieldDialogClickListener; a null listener on No just dismisses the
			// dialog.
			builder.setMessage(getString(R.string.field_alert_delete_field))
		    .setPositiveButton(getString(android.R.string.yes), new FieldDialogClickListener(this))
		    .setNegativeButton(getString(android.R.string.no), null)
		    .setCancelable(false);
			dialog = builder.create();
			break;
		}
		
		return dialog;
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
	
	/**
	 * Save button target; isEditing decides between updating the loaded column and adding a new
	 * one.
	 */
	public void saveField(View view) {		
		if (isEditing()) {
			updateField();
		} else {
			saveNewField();
		}
	}	
	
}
