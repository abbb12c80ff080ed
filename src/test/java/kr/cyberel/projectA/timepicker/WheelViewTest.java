/*
 * Checks that a cyclic WheelView over a 0 to 23 numeric adapter wraps at both ends.
 */
package kr.cyberel.projectA.timepicker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void cyclicWheelWrapsRoundAtBothEnds() {
		WheelView hours = new WheelView(RuntimeEnvironment.getApplication(), null);
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setCyclic(true);
		hours.setCurrentItem(0);
		// Stepping back from item 0 gives -1, which the cyclic wheel turns into 23; stepping
		// forward from 23 gives 24, which turns into 0.
		hours.setCurrentItem(hours.getCurrentItem() - 1, true);
		assertEquals(23, hours.getCurrentItem());
		hours.setCurrentItem(hours.getCurrentItem() + 1, true);
		assertEquals(0, hours.getCurrentItem());
	}
}
