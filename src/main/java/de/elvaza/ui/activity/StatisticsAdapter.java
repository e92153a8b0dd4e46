package de.elvaza.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvaza.R;
import de.elvaza.database.model.ColumnSpec;

/**
 * Lists column specifications by label with alternating row backgrounds.
 */
class StatisticsAdapter extends ArrayAdapter<ColumnSpec> {

	final Statistics statistics;
	private int rowLayout;
	private LayoutInflater inflater;

	/**
	 * Creates a new adapter for the given data set.
	 */
	public StatisticsAdapter(final Statistics statistics, Context context,
			int textViewResourceId, java.util.List<ColumnSpec> objects) {
		super(context, textViewResourceId, objects);
		this.statistics = statistics;
		this.rowLayout = textViewResourceId;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns a view for a row. This method caches the layout references for
	 * recycling.
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final StatisticsViewHolder holder;
		final ColumnSpec item;

		if (convertView == null) {
			// textViewResourceId is a whole row layout here, not just a text view.
			convertView = inflater.inflate(rowLayout, null);

			// use view holder pattern
			holder = new StatisticsViewHolder(this);
			holder.label = (TextView) convertView
					.findViewById(R.id.statistics_columnrow_label);
			convertView.setTag(holder);
		} else {
			holder = (StatisticsViewHolder) convertView.getTag();
		}

		// apply alternating row colors/backgrounds
		convertView
				.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_even
						: R.drawable.list_selector_odd);

		item = getItem(position);

		holder.label.setText(item.label);

		return convertView;
	}

}
