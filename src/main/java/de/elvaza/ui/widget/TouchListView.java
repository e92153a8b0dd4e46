package de.elvaza.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows can be dragged: a row pressed, moved and released over another row is
 * reported to the drop listener as a move from its position to that row's. A tap stays a tap.
 */
public class TouchListView extends ListView {
	private ItemMoveCallback dropListener;
	private int dragFrom = INVALID_POSITION;
	private float downY;
	private boolean dragging;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(ItemMoveCallback listener) {
		dropListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The row under the finger is found for every event; on ACTION_UP it is the drop target.
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragFrom = position;
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only after a vertical move beyond the touch slop. Small jitter during
			// a tap stays a tap, so clicks still work.
			if (!dragging && dragFrom != INVALID_POSITION
					&& Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
				// ListView gets a cancel, so the long press it posted on ACTION_DOWN never fires.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (dragging) {
				// While dragging, moves are consumed and never reach ListView, so the list does
				// not scroll.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// A release outside any row, or back on the starting row, reports nothing.
				if (dropListener != null && position != INVALID_POSITION && position != dragFrom) {
					dropListener.onItemMoved(dragFrom, position);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
