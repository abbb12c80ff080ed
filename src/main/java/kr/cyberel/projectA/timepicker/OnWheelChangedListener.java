/*
 * Callback reporting that a wheel's value moved from oldValue to newValue.
 */
package kr.cyberel.projectA.timepicker;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
