/*
 * addHeaderView wraps each header in a FullWidthLayout and stores it. setAdapter then wraps the
 * given adapter in a HeaderAdapter, which reserves columns() cells per header ahead of the real
 * items. It hands out the header for the first cell of each reserved row and a PlaceholderView for
 * the rest, and shifts every later position back to the wrapped adapter. setNumColumns is
 * overridden to record the count, because that cell arithmetic needs it.
 */
package com.ellaro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView whose header views each span a whole row above the grid items. Headers must be added
 * before setAdapter; the adapter is then wrapped so that every header takes the first cell of its
 * own row (stretched over the grid's width) and the row's other cells stay empty. Item positions
 * reported by the grid count those header cells too.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final ArrayList<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
	private int mNumColumns = 1;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	public void addHeaderView(View v) {
		FrameLayout row = new FullWidthLayout(getContext());
		row.addView(v);
		mHeaders.add(row);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With no headers or a null adapter the grid gets the adapter unwrapped, so grid positions
		// equal adapter positions.
		if (mHeaders.isEmpty() || adapter == null) {
			super.setAdapter(adapter);
		} else {
			super.setAdapter(new HeaderAdapter(adapter));
		}
	}

	/**
	 * A column count of zero or below, such as GridView.AUTO_FIT (-1), counts as one column.
	 */
	private int columns() {
		return mNumColumns > 0 ? mNumColumns : 1;
	}

	/** The header's row: as wide as the grid's content. */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Reads the grid's last measured width minus its padding: a grid 1080 wide with 20
			// padding on each side gives 1040.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			// EXACTLY forces that width even though the grid offers only one column's width to a
			// cell.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** An empty cell beside a header, as tall as the header. */
	private static class PlaceholderView extends View {
		private final View mHeader;

		PlaceholderView(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		private int headerCells() {
			// For example, 2 headers in 3 columns reserve 6 cells, so grid position 6 is adapter
			// item 0.
			return mHeaders.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Taps on header and placeholder cells are therefore not reported as item clicks.
			return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// AbsListView does not recycle views of ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so headers
			// are never handed out as convertView and need no extra view type.
			return position < headerCells() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				// With 3 columns, position 4 belongs to header 1 (4 / 3), and 4 % 3 = 1 makes it a
				// placeholder.
				FrameLayout header = mHeaders.get(position / columns());
				if (position % columns() == 0) {
					return header;
				}
				return new PlaceholderView(getContext(), header);
			}
			return mAdapter.getView(position - headerCells(), convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are passed to the wrapped adapter, so its notifyDataSetChanged reaches the
			// grid.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
