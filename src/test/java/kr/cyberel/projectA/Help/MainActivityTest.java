/*
 * Walks the help MainActivity's 15-page ViewPager with its four section tabs and its prev and next
 * buttons. After each move it checks the page index, which tab button has the active font colour,
 * the text shown and the MyCurrentNumber dot row. The steps show sections of 5, 5, 3 and 2 pages,
 * at indices 0–4, 5–9, 10–12 and 13–14.
 */
package kr.cyberel.projectA.Help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;

/** The help guide's 15 pages in four sections, their tabs, prev / next and page dots. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity help;

	private void click(int id) {
		help.findViewById(id).performClick();
		// Running the main looper's pending tasks lets the page change, tab recolouring and dot
		// update finish before the checks read them.
		Host.idleFor(0);
	}

	/** The page shown, its section's tab lit, its text among the pages, and its dot of the row. */
	private void at(int page, int tab, int text, int dots, int dot) {
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		assertEquals(page, pager.getCurrentItem());
		for (int b : new int[] {R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four}) {
			int colour = help.getResources().getColor(b == tab ? R.color.font_active : R.color.font_inactive);
			assertEquals(colour, ((Button) help.findViewById(b)).getCurrentTextColor());
		}
		assertTrue(Host.texts(pager).contains(help.getString(text)));
		// Only the first child of pageNumber is read, and it is cast to MyCurrentNumber.
		MyCurrentNumber row = (MyCurrentNumber) ((ViewGroup) help.findViewById(R.id.pageNumber)).getChildAt(0);
		assertEquals(dots, (int) ReflectionHelpers.getField(row, "mPageCnt"));
		assertEquals(dot, (int) ReflectionHelpers.getStaticField(MyCurrentNumber.class, "position"));
	}

	@Test
	public void tabsPrevAndNextWalkTheFifteenPages() {
		help = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(15, ((ViewPager) help.findViewById(R.id.pager)).getAdapter().getCount());
		at(0, R.id.btn_one, R.string.help1_1, 5, 0);
		click(R.id.btn_three);
		at(10, R.id.btn_three, R.string.help3_1, 3, 0);
		click(R.id.btn_next);
		at(11, R.id.btn_three, R.string.help3_2, 3, 1);
		click(R.id.btn_prev);
		click(R.id.btn_prev);
		// From page 11, two prevs give 10 and then 9, which crosses from section three back into
		// section two: its row has 5 dots, and the last one, index 4, is lit.
		at(9, R.id.btn_two, R.string.help2_5, 5, 4);
		click(R.id.btn_four);
		click(R.id.btn_next);
		click(R.id.btn_next);
		// Tab four starts at page 13. The first next gives 14, and the second next leaves it at
		// 14, so next does not go past the last page.
		at(14, R.id.btn_four, R.string.help4_2, 2, 1);
	}
}
