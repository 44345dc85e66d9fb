// Stands in for android.support.v7.widget.GridLayoutManager (recyclerview-v7): tells the
// RecyclerView stand-in how many columns to lay its items out in.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
	private final int mSpanCount;

	public GridLayoutManager(Context context, int spanCount) {
		// Not checked here; the support class rejects a span count below 1.
		mSpanCount = spanCount;
	}

	@Override
	int getColumnCount() {
		return mSpanCount;
	}
}
