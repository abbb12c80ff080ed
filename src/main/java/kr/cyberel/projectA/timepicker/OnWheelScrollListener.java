/*
 * Callbacks a wheel calls when its scrolling starts and when it finishes.
 */
package kr.cyberel.projectA.timepicker;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
