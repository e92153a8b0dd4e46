package de.elvaza.ui.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnPositionComparator;
import de.elvaza.database.model.ColumnSpec;
import de.elvaza.ui.widget.TouchListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Screen for reordering the visible fields and opening their editors; the new order reaches the
 * database only when the user presses save.
 */
public class Customize extends ListActivity
{
	private String newFieldUri; // Will have a uri if we just added something

	private ArrayList columns; // This one is used for the adapter.

	private ArrayList baseColumns; // Holds the base list

	private DatabaseHelper database;

	private Toast toast;

	boolean listOrderChanged = false;

	// Tracking
	private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	CustomizeAdapter adapter;

	/**
	 * Rebuilds the adapter list from fresh database specs in the order of baseColumns, so unsaved
	 * moves and an order kept across a restart survive. Names no longer in the map are dropped.
	 * Without a base list, all visible columns are loaded in stored position order.
	 */
	private void buildColumnList()
	{
		HashMap map = database.getColumnMap();

		// Unsaved moves are kept: the list on screen becomes the base.
		if (listOrderChanged && columns != null)
		{
			baseColumns = columns;
		}
		columns = new ArrayList();

		if (baseColumns != null)
		{
			Iterator baseIter = baseColumns.iterator();

			while (baseIter.hasNext())
			{
				ColumnSpec spec = (ColumnSpec) baseIter.next();

				if (map.containsKey(spec.name))
				{
					columns.add(map.get(spec.name));
				}
			}

			// The new field goes at the end unless the base holds it already or it was deleted
			// since.
			if (map.containsKey(newFieldUri) && !columns.contains(map.get(newFieldUri)))
			{
				columns.add(map.get(newFieldUri));
			}
		}else{
			columns = loadVisibleColumns();
		}
	}

	private void openFieldEditor(String uri)
	{
		Intent intent = new Intent(this, Field.class);
		intent.putExtra("NAME", uri);
		startActivity(intent);
	}

	void setSaveEnabled(boolean enabled)
	{
		Button save_button = (Button) findViewById(R.id.customize_save_button);
		save_button.setEnabled(enabled);
	}

	private void setupList()
	{
		// Setup-up list
		adapter = new CustomizeAdapter(this, this, R.layout.customize_row,
				columns);

		setListAdapter(adapter);

		// Setup drop action
		ItemMoveListener dropper = new ItemMoveListener(this);
		TouchListView listview = (TouchListView) getListView();
		listview.setDropListener(dropper);

		// Context menu
		this.getListView().setOnCreateContextMenuListener(this);
	}

	/**
	 * Finds the entry whose name equals newFieldUri and scrolls to its index; stops at the first
	 * match.
	 */
	private void scrollToNewField()
	{
		Iterator iter = columns.iterator();
		while (iter.hasNext())
		{
			ColumnSpec col = (ColumnSpec) iter.next();
			if (col.name.equals(newFieldUri))
			{
				getListView().smoothScrollToPosition(
					columns.indexOf(col));
				break;
			}		
		}
		
	}

	private ArrayList loadVisibleColumns()
	{
		// Build a column list
		HashMap columns = database.getColumnMap();

		// Build a list from the hashmap
		ArrayList list = new ArrayList();
		Iterator iter = columns.values().iterator();
		while (iter.hasNext())
		{
			ColumnSpec col = (ColumnSpec) iter.next();
			if (col.visible)
			{
				list.add(col);
			}
		}

		// Sort by column position
		Collections.sort(list, new ColumnPositionComparator());

		return list;
	}

	/**
	 * Writes positions 0, 1, 2 and so on in list order, so three fields become 0, 1, 2 whatever
	 * they held before, then closes the screen.
	 */
	private void saveFields()
	{
		// Level column positions according to our fields
		if (columns != null)
		{
			int pos = 0;
			Iterator iter = columns.iterator();
			while (iter.hasNext())
			{
				ColumnSpec col = (ColumnSpec) iter.next();
				col.position = pos;
				database.updateColumn(col);
				pos++;
			}

		}

		AppUtils.showCenteredToast(Customize.this, getString(R.string.customize_field_order_saved));

		finish();
	}

	public void addNewColumn(View button)
	{
		Intent intent = new Intent(this, Field.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cleared on every result so a canceled add does not scroll to an earlier field.
		newFieldUri = null;

		// Set a reminder to scroll to the new field in the activity "onResume"
		switch (requestCode)
		{
			// Request code 0 is the one sent by addNewColumn.
			case 0:
				if ((data != null) && (data.getData() != null))
				{
					newFieldUri = data.getData().toString();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		int pos = info.position;
		// Up and down swap neighbours in the adapter list only; nothing is stored until save. The
		// bounds hold because the menu disables up on the first row and down on the last.
		ColumnSpec col = (ColumnSpec) columns.get(pos);

		switch (item.getItemId())
		{
			case R.id.customize_move_up:
				columns.set(pos, columns.get(pos - 1));
				columns.set((pos - 1), col);
				break;
			case R.id.customize_move_down:
				columns.set(pos, columns.get(pos + 1));
				columns.set((pos + 1), col);
				break;
			case R.id.customize_edit:
				openFieldEditor(col.name);
				return true;
			default:
				return super.onContextItemSelected(item);
		}

		// Any move marks the order changed, and the save button stays enabled from then on.
		listOrderChanged = true;

		// Enable saving
		setSaveEnabled(listOrderChanged);

		// Update the adapter
		adapter.notifyDataSetChanged();

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Add formatted title
		this.setTitle(getTitle() + AppUtils.getTitleSeparator(this)
				+ getString(R.string.title_customize));

		// Fill screen
		setContentView(R.layout.customize);

		// Set up google analytics
		tracker = AnalyticsManager.getTracker(this);

		database = new DatabaseHelper(Customize.this);

		// Set up toast
		toast = AppUtils.makeCenteredToast(this);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo aInfo = (AdapterContextMenuInfo) menuInfo;

		int pos = aInfo.position;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.customize_contextmenu, menu);

		// Disable up option for first item
		MenuItem up = menu.findItem(R.id.customize_move_up);
		// Row 0 has no neighbour above; moving it would read index -1.
		if (pos == 0)
		{
			up.setEnabled(false);
		}else{
			up.setEnabled(true);
		}

		// Disable edit option if the field is not user editable
		ColumnSpec col = (ColumnSpec) columns.get(pos);

		MenuItem edit = menu.findItem(R.id.customize_edit);
		if (col.editable)
		{
			edit.setEnabled(true);
		}else{
			edit.setEnabled(false);
		}

		// Disable down option for last item
		MenuItem down = menu.findItem(R.id.customize_move_down);
		// The last row has no neighbour below; moving it would read past the end.
		if (pos == (this.getListAdapter().getCount() - 1))
		{
			down.setEnabled(false);
		}else{
			down.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Close database
		database.close();

		// Close tracker
		tracker.dispatch();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		ColumnSpec col = (ColumnSpec) getListAdapter().getItem(position);
		if (col.editable)
		{
			openFieldEditor(col.name);
		}else{
			// Cancels the earlier toast so repeated taps do not queue messages.
			toast.cancel();
			toast = AppUtils.makeCenteredToast(this);
			toast.setText(R.string.customize_non_editable_field);
			toast.show();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		// Restores the flag and the saved order; onResume then rebuilds the list from baseColumns
		// instead of the stored positions.
		listOrderChanged = state.getBoolean("listOrderHasChanged");

		// Alter save button state
		setSaveEnabled(listOrderChanged);

		// Recover original list order
		byte[] bytedata = state.getByteArray("baseColums");
		// A missing or unreadable array is ignored, leaving baseColumns as it was.
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytedata);
			ObjectInputStream ois = new ObjectInputStream(bais);
			baseColumns = (ArrayList) ois.readObject();
		}
		catch (Exception e)
		{}

		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Post to analytics
		tracker.trackPageView("/" + getLocalClassName());

		// Set up view
		buildColumnList();
		// Runs on every resume, so edits made in the field editor appear when the user comes back.
		setupList();

		// If we have a new field uri, scroll to it after setting up the
		// adapter
		if (newFieldUri != null)
		{
			scrollToNewField();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle state)
	{
		try
		{
			// Store status
			state.putBoolean("listOrderHasChanged", listOrderChanged);

			// Store base column list order
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutput out = new ObjectOutputStream(bos);
			// Saves the current, possibly reordered list, which becomes baseColumns after a
			// restart, so unsaved moves survive.
			out.writeObject(this.columns);
			out.close();

			state.putByteArray("baseColums", bos.toByteArray());
		}
		catch (IOException e)
		{}
		super.onSaveInstanceState(state);
	}

	public void saveFields(View button)
	{
		tracker.trackEvent("ui_interaction", "field_order_saved",
				getLocalClassName(), 0);

		saveFields();
	}
}
