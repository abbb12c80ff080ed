/*
 * Lays out every adapter row as a child at once, each at its own measured width, and shifts them
 * all by one pixel offset. A data change or a new adapter sets mDataChanged. The next onMeasure or
 * onLayout then rebuilds the children, and measuring sums their widths into mContentWidth.
 * positionChildren clamps the offset and places the rows. Touch handling changes only the offset
 * and calls positionChildren directly, with no new measure.
 */
package kr.cyberel.projectA.alist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal list: every adapter row is a child laid out left to right. A horizontal drag scrolls
 * it and a tap on a row goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set when the rows must be rebuilt from the adapter; rebuildChildren clears it.
	 */
	private boolean mDataChanged = false;
	/** Horizontal scroll offset in pixels, kept within 0..content width - view width. */
	private int mOffsetX = 0;
	/**
	 * Sum of the children's measured widths without padding. onMeasure writes it and getMaxOffset
	 * reads it.
	 */
	private int mContentWidth = 0;

	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	private boolean mIsDragging = false;

	/**
	 * Both callbacks only flag the change and ask for layout. The children are rebuilt in the next
	 * measure or layout pass, not here.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops changes in the old adapter from triggering layout of this
		// view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// The old children are dropped rather than handed to the new adapter as convertView, and
		// the scroll goes back to the left edge.
		removeAllViewsInLayout();
		mOffsetX = 0;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Sets the horizontal scroll offset and lays the rows out again.
	 */
	public void scrollTo(int x) {
		// Not clamped here because getMaxOffset needs the laid-out width. The layout this requests
		// clamps it: 500 on content 600 wide in a 400-pixel view ends up as 200.
		mOffsetX = x;
		requestLayout();
		invalidate();
	}

	/**
	 * Replaces the children with the adapter's rows, handing each old child back as convertView.
	 */
	private void rebuildChildren() {
		// The old children are copied before removal so the adapter can reuse the one at the same
		// position. If the list grows, the extra rows get null.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// The adapter must return a non-null view, because its layout params are read at
				// once.
				View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// With preventRequestLayout true, adding a child here doesn't start another layout
				// pass while this one is running.
				addViewInLayout(child, -1, params, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			rebuildChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		// Rows may be as tall as the height left after padding but are not forced to it. The
		// unbounded width spec lets each row take its natural width.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.AT_MOST);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		mContentWidth = contentWidth;

		// Asks for the whole content width, and resolveSize limits it to the parent's spec. For
		// example, 600 of content under AT_MOST 400 measures 400, which leaves 200 to scroll.
		int width = Math.max(contentWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		int height = Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			// Data changed after the last measure; measure the new rows at the current size.
			rebuildChildren();
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		positionChildren();
	}

	private int getMaxOffset() {
		// With content 600, a 400-pixel view and 10 padding on each side, visible is 380 and the
		// maximum offset is 220. Content narrower than the view gives 0.
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		return Math.max(0, mContentWidth - visible);
	}

	/**
	 * Clamps the offset and places the rows left to right, shifted left by the offset.
	 */
	private void positionChildren() {
		mOffsetX = Math.max(0, Math.min(mOffsetX, getMaxOffset()));
		// Rows start at the left padding minus the offset. An offset of 50 puts the first row's
		// left edge 50 pixels left of the padding.
		int x = getPaddingLeft() - mOffsetX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, top, x + w, top + child.getMeasuredHeight());
			x += w;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mLastX = mDownX;
				mIsDragging = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// Only horizontal movement past the touch slop starts a drag. The parent is then
				// told not to intercept, so it can't take over the gesture as its own scroll.
				if (!mIsDragging && (Math.abs(event.getX() - mDownX) > mTouchSlop)) {
					mIsDragging = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (mIsDragging) {
					// A finger moving right by 30 lowers the offset by 30 and brings earlier rows
					// into view; positionChildren clamps the result.
					mOffsetX -= (int) (event.getX() - mLastX);
					positionChildren();
				}
				mLastX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				// A tap is an up event with no drag and no more vertical movement from the down
				// point than the slop.
				if (!mIsDragging && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
					performTap((int) event.getX(), (int) event.getY());
				}
				mIsDragging = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				mIsDragging = false;
				break;
		}
		// Always true, so this view receives the whole gesture after its down event.
		return true;
	}

	private void performTap(int x, int y) {
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds and event coordinates are both relative to this view, so no conversion
			// is needed. The first row containing the point gets the click.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
