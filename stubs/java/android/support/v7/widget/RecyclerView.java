// Stands in for android.support.v7.widget.RecyclerView (recyclerview-v7): a scrolling view that
// shows one view per adapter position in rows of the layout manager's column count, spaced by the
// item decorations' offsets. Holders are reused by position when the adapter reports a change.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library class extends ViewGroup and binds only the items on screen. This stub scrolls one
 * grid child and keeps a bound view for every item.
 */
public class RecyclerView extends ScrollView {
	private final ItemGrid mGrid;
	private final List<ItemDecoration> mDecorations = new ArrayList<ItemDecoration>();
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	private final State mState = new State();
	private Adapter mAdapter;
	private LayoutManager mLayout;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGrid = new ItemGrid(context);
		addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		mGrid.requestLayout();
	}

	public void addItemDecoration(ItemDecoration decor) {
		mDecorations.add(decor);
		mGrid.requestLayout();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mRecyclerView = null;
		}
		mGrid.removeAllViews();
		mHolders.clear();
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mRecyclerView = this;
			bindAll();
		}
	}

	@SuppressWarnings("unchecked")
	void bindAll() {
		int count = mAdapter.getItemCount();
		while (mHolders.size() > count) {
			ViewHolder holder = mHolders.remove(mHolders.size() - 1);
			mGrid.removeView(holder.itemView);
		}
		while (mHolders.size() < count) {
			// The view type passed is always 0. The library passes getItemViewType(position).
			ViewHolder holder = mAdapter.onCreateViewHolder(mGrid, 0);
			mHolders.add(holder);
			mGrid.addView(holder.itemView);
		}
		for (int i = 0; i < count; i++) {
			mAdapter.onBindViewHolder(mHolders.get(i), i);
		}
		mGrid.requestLayout();
	}

	/**
	 * Lays the item views out left to right in rows of the layout manager's column count.
	 */
	private class ItemGrid extends ViewGroup {
		private final Rect mOffsets = new Rect();
		private final Rect mDecorOffsets = new Rect();

		ItemGrid(Context context) {
			super(context);
		}

		/**
		 * Sums the offsets every item decoration asks for around the child into mOffsets.
		 */
		private void offsetsOf(View child) {
			mOffsets.set(0, 0, 0, 0);
			for (ItemDecoration decor : mDecorations) {
				decor.getItemOffsets(mDecorOffsets, child, RecyclerView.this, mState);
				mOffsets.left += mDecorOffsets.left;
				mOffsets.top += mDecorOffsets.top;
				mOffsets.right += mDecorOffsets.right;
				mOffsets.bottom += mDecorOffsets.bottom;
			}
		}

		private int columns() {
			// With no layout manager this stub lays items out in one column. The library lays out
			// nothing until a layout manager is set.
			return mLayout == null ? 1 : mLayout.getColumnCount();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int columns = columns();
			int cellWidth = width / columns;
			int height = 0;
			int rowHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				offsetsOf(child);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				int childWidth = Math.max(0, cellWidth - mOffsets.left - mOffsets.right);
				int widthSpec = lp.width >= 0
						? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(childWidth,
								lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
				int heightSpec = lp.height >= 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(widthSpec, heightSpec);
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + mOffsets.top + mOffsets.bottom);
				if (i % columns == columns - 1 || i == getChildCount() - 1) {
					height += rowHeight;
					rowHeight = 0;
				}
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int columns = columns();
			int cellWidth = (r - l) / columns;
			int top = 0;
			int rowHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				offsetsOf(child);
				int left = (i % columns) * cellWidth + mOffsets.left;
				int childTop = top + mOffsets.top;
				child.layout(left, childTop, left + child.getMeasuredWidth(),
						childTop + child.getMeasuredHeight());
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + mOffsets.top + mOffsets.bottom);
				if (i % columns == columns - 1) {
					top += rowHeight;
					rowHeight = 0;
				}
			}
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		public LayoutParams generateLayoutParams(AttributeSet attrs) {
			return new MarginLayoutParams(getContext(), attrs);
		}
	}

	public static abstract class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		RecyclerView mRecyclerView;

		public abstract int getItemCount();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		/**
		 * Rebinds every position; views are added or dropped when the count changed.
		 */
		public final void notifyDataSetChanged() {
			if (mRecyclerView != null) {
				mRecyclerView.bindAll();
			}
		}
	}

	public static abstract class LayoutManager {
		/**
		 * A plain layout manager lists one item per row.
		 */
		int getColumnCount() {
			return 1;
		}
	}

	public static abstract class ItemDecoration {
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.set(0, 0, 0, 0);
		}
	}

	/**
	 * Passed to the item decorations; it carries no data in this stand-in.
	 */
	public static class State {
	}
}
