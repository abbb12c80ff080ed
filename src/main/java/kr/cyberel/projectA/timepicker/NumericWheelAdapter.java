/*
 * Maps wheel positions 0..count-1 to the integers from minValue upward and formats each one as
 * text.
 */
package kr.cyberel.projectA.timepicker;

/**
 * Wheel adapter for the integers min..max, each formatted with an optional format string.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public String getItem(int index) {
		// With min 0 and max 59 there are 60 items, and index 60 or -1 returns null. If max is
		// below min, there are no items.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return formatValue(minValue + index);
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public int getMaximumLength() {
		// The longest value of an integer range is always at one of its ends.
		return Math.max(formatValue(minValue).length(), formatValue(maxValue).length());
	}

	private String formatValue(int value) {
		// With format "%02d", 5 becomes "05"; without a format it becomes "5".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
