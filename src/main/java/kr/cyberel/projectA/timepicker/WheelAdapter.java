/*
 * Supplies wheel items as strings by index, plus their count and a maximum length.
 */
package kr.cyberel.projectA.timepicker;

public interface WheelAdapter {
	String getItem(int index);
	
	int getItemsCount();
	
	int getMaximumLength();
}
