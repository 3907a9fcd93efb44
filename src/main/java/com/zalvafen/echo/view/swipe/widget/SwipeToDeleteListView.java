package com.zalvafen.echo.view.swipe.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose rows slide to the left: a row dragged past a third of its width stays open and shows,
 * under the adapter's row, the row the swipe factory builds for that position (its action buttons).
 * One row is open at a time; a touch on another row closes it.
 */
public class SwipeToDeleteListView extends ListView {

	public interface SwipeItemFactory {
		View getItemView(int position, View contentView, ViewGroup parent);
	}

	public interface ItemSwipeListener {
		void onItemSwipe(SwipeToDeleteListView listView, int position);
	}

	public interface ItemDeleteListener {
		void onItemDelete(SwipeToDeleteListView listView, int position);
	}

	private SwipeItemFactory factory;
	private ItemSwipeListener swipeListener;
	private boolean swipeEnabled;
	private ListAdapter contentAdapter;
	private BaseAdapter rowAdapter;
	private int openPosition = -1;
	private int touchPosition = -1;
	private float downX;
	private float downY;
	private boolean swiping;
	private final int touchSlop;

	public SwipeToDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public void setSwipeFactory(SwipeItemFactory factory) {
		this.factory = factory;
	}

	public void setMenuCreator(SwipeItemFactory factory) {
		setSwipeFactory(factory);
	}

	public void setOnItemSwipeListener(ItemSwipeListener listener) {
		swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		contentAdapter = adapter;
		openPosition = -1;
		rowAdapter = adapter == null ? null : new RowAdapter(adapter);
		super.setAdapter(rowAdapter);
	}

	/** The adapter the caller set, not the wrapper that adds the swipe rows. */
	@Override
	public ListAdapter getAdapter() {
		return contentAdapter;
	}

	/** Slides the row at position back over its swipe row. */
	public void closeItem(int position) {
		if (openPosition == position) {
			openPosition = -1;
		}
		SwipeRow row = rowAt(position);
		if (row != null) {
			row.slide(0);
		}
	}

	/** Closes any open row and redraws the list from the adapter's current data. */
	public void refreshList() {
		openPosition = -1;
		if (rowAdapter != null) {
			rowAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || factory == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchPosition = pointToPosition((int) downX, (int) downY);
			if (openPosition != -1 && openPosition != touchPosition) {
				closeItem(openPosition);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && touchPosition != -1 && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// The list stops treating the gesture as a click or a scroll.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				SwipeRow row = rowAt(touchPosition);
				if (row != null) {
					row.slide(Math.min(0, dx + (touchPosition == openPosition ? -row.getWidth() : 0)));
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				SwipeRow row = rowAt(touchPosition);
				if (row != null && ev.getX() - downX < -row.getWidth() / 3f) {
					openPosition = touchPosition;
					row.slide(-row.getWidth());
					if (swipeListener != null) {
						swipeListener.onItemSwipe(this, touchPosition);
					}
				} else {
					closeItem(touchPosition);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private SwipeRow rowAt(int position) {
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeRow ? (SwipeRow) child : null;
	}

	/** Hands every row of the caller's adapter out inside a SwipeRow. */
	private class RowAdapter extends BaseAdapter {

		RowAdapter(ListAdapter adapter) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return contentAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return contentAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return contentAdapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
			row.bind(position);
			return row;
		}
	}

	/** The swipe factory's row underneath, the adapter's row on top. */
	private class SwipeRow extends FrameLayout {
		private View menu;
		private View content;

		SwipeRow(Context context) {
			super(context);
		}

		void bind(int position) {
			content = contentAdapter.getView(position, content, this);
			menu = factory == null ? null : factory.getItemView(position, menu, this);
			removeAllViews();
			if (menu != null) {
				addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			slide(position == openPosition ? -getWidth() : 0);
		}

		void slide(float x) {
			if (menu != null) {
				menu.setVisibility(x == 0 ? View.INVISIBLE : View.VISIBLE);
			}
			content.setTranslationX(x);
		}
	}
}
