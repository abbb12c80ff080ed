/*
 * Keeps one index into a WheelAdapter and draws the adapter's texts around it. onMeasure sizes the
 * view for three rows, each one font spacing high and as wide as a string of zeros as long as the
 * longest item. A drag adds up in dragOffset. Each full item height moves currentItem by one
 * through setCurrentItem, and the remainder shifts the drawn rows until the finger lifts.
 * setAdapter resets the index, so set the adapter first and the current item after it.
 */
package kr.cyberel.projectA.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical number wheel: draws the current item between its neighbours and turns one item per
 * item height of vertical drag. Cyclic wheels wrap round at both ends.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 3;
	private static final int DEFAULT_COLOR = 0xff000000;
	private static final int DEFAULT_TEXT_SIZE_SP = 28;
	/** Neighbour rows are drawn at this fraction of the set colour's alpha. */
	private static final float NEIGHBOUR_ALPHA = 0.4f;

	private WheelAdapter adapter;
	private boolean isCyclic = false;
	private int currentItem = 0;
	/**
	 * The full ARGB colour. The current row uses it as set; the neighbour rows use it with scaled
	 * alpha.
	 */
	private int textColor = DEFAULT_COLOR;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Drag distance not yet turned into item steps; also shifts the drawn rows. */
	private float dragOffset = 0;
	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The default size is in sp, so it follows the user's font scale. setTextSize later takes
		// raw pixels instead.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		itemPaint.setTextSize(size);
		currentPaint.setTextSize(size);
		applyColor();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		// Resets to the first item and drops any drag remainder, since the old index may not exist
		// in the new adapter.
		dragOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise. The animated
	 * flag is accepted but the item is simply set.
	 */
	public void setCurrentItem(int index, boolean animated) {
		// Without items nothing happens, and the index stays where it was.
		if (adapter == null || adapter.getItemsCount() <= 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps in both directions: with 60 items, -1 becomes 59 and 125 becomes 5.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	/**
	 * Sets the text colour (ARGB) of all rows.
	 */
	public void setColor(int color) {
		textColor = color;
		applyColor();
		invalidate();
	}

	/**
	 * Sets the text size in pixels.
	 */
	public void setTextSize(int size) {
		itemPaint.setTextSize(size);
		currentPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	private void applyColor() {
		currentPaint.setColor(textColor);
		itemPaint.setColor(textColor);
		// setColor resets the alpha, so setAlpha has to come after it. Opaque black (alpha 255)
		// gives the neighbours alpha 102, and a colour with alpha 128 gives 51.
		itemPaint.setAlpha((int) (((textColor >>> 24) & 0xff) * NEIGHBOUR_ALPHA));
	}

	private int getItemHeight() {
		// At least 1, so the drag loops in onTouchEvent always end, even if the font spacing
		// rounds to 0.
		return Math.max(1, (int) Math.ceil(currentPaint.getFontSpacing()));
	}

	/**
	 * Returns the text at the given index, wrapped on a cyclic wheel, or null when there is none.
	 */
	private String getItemText(int index) {
		if (adapter == null) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (count <= 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an adapter the width fits two digits.
		int maxLength = adapter != null ? Math.max(1, adapter.getMaximumLength()) : 2;
		StringBuilder sample = new StringBuilder();
		for (int i = 0; i < maxLength; i++) {
			sample.append('0');
		}
		// Zeros stand in for digits: a maximum length of 2 measures "00" in the bold paint.
		int width = (int) Math.ceil(currentPaint.measureText(sample.toString())) + getPaddingLeft() + getPaddingRight();
		// Three rows high: the current item plus one neighbour above and one below.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();

		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
		Paint.FontMetrics fm = currentPaint.getFontMetrics();
		// Baseline that centres a text row on centerY.
		float baseline = centerY - (fm.ascent + fm.descent) / 2.0f + dragOffset;

		// half is 2, so five rows are drawn, one beyond each visible neighbour, and a row sliding
		// in during a drag is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			// On a non-cyclic wheel the positions before 0 and after the last item get null and
			// are skipped, so the ends show blank space.
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			canvas.drawText(text, centerX, baseline + i * itemHeight, i == 0 ? currentPaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel falls back to the default handling and doesn't turn.
		if (!isEnabled() || adapter == null || adapter.getItemsCount() <= 0) {
			return super.onTouchEvent(event);
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				// A new gesture drops any leftover remainder. The parent is kept from
				// intercepting, so a scrolling container doesn't take over the vertical drag.
				dragOffset = 0;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// With an item height of 40, a move of 95 downwards takes two steps back and
				// leaves 15 to shift the drawing. On a cyclic wheel at item 0 the first step goes
				// to the last item.
				dragOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				// Dragging down brings the previous item to the centre, dragging up the next.
				while (dragOffset >= itemHeight) {
					// At the first item of a non-cyclic wheel the remainder is dropped, so the
					// rows don't slide past the end.
					if (!isCyclic && currentItem <= 0) {
						dragOffset = 0;
						break;
					}
					dragOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (dragOffset <= -itemHeight) {
					// The same stop applies at the last item when dragging up.
					if (!isCyclic && currentItem >= adapter.getItemsCount() - 1) {
						dragOffset = 0;
						break;
					}
					dragOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The leftover below one item height is dropped on release, so the rows snap back
				// onto the current item.
				dragOffset = 0;
				invalidate();
				break;
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}
}
