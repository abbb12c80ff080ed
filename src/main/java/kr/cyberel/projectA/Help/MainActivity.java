/*
 * Shows a fifteen-page help guide in a ViewPager split into four sections of 5, 5, 3 and 2 pages,
 * which start at pages 0, 5, 10 and 13. The four section buttons jump to a section start, and prev
 * and next step one page. After each pager update, finishUpdate highlights the button of the
 * section holding the current page and scrolls the button strip for the first and last sections.
 * It also puts into the pageNumber container the dot indicator sized for that section and sets its
 * shared static position to the page's offset within the section.
 */
package kr.cyberel.projectA.Help;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.cyberel.voice.R;

public class MainActivity extends Activity implements View.OnClickListener{
	private ViewPager mPager;
	private Button btn_one, btn_two, btn_three, btn_four, btn_prev, btn_next;
	private HorizontalScrollView menu;
	/**
	 * Container looked up again on every finishUpdate call; it holds one indicator at a time.
	 */
	private LinearLayout mPage;
    /**
     * One indicator per section size; the 5-dot one serves both the first and the second section.
     */
    private MyCurrentNumber mPageNumber5, mPageNumber3, mPageNumber2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_main);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new HelpViewPager(this, this));
		
		setLayout();
	}

	private void setLayout() {
		
		btn_one = (Button) findViewById(R.id.btn_one);
		btn_two = (Button) findViewById(R.id.btn_two);
		btn_three = (Button) findViewById(R.id.btn_three);
		btn_four = (Button) findViewById(R.id.btn_four);
		btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_next = (Button) findViewById(R.id.btn_next);
		
		btn_one.setOnClickListener(this);
		btn_two.setOnClickListener(this);
		btn_three.setOnClickListener(this);
		btn_four.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		menu = (HorizontalScrollView) findViewById(R.id.menu);

		// These counts match the section sizes 5, 3 and 2 that finishUpdate picks by page range.
		mPageNumber5 = new MyCurrentNumber(this, 5);
		mPageNumber3 = new MyCurrentNumber(this, 3);
		mPageNumber2 = new MyCurrentNumber(this, 2);
	}

	@Override
	public void onClick(View v) {
		// Section buttons jump to the first page of each section; these indices must stay in step
		// with getCount and with the ranges in finishUpdate.
		switch(v.getId()){
		case R.id.btn_one:
			mPager.setCurrentItem(0);
			break;
		case R.id.btn_two:
			mPager.setCurrentItem(5);
			break;
		case R.id.btn_three:
			mPager.setCurrentItem(10);
			break;
		case R.id.btn_four:
			mPager.setCurrentItem(13);
			break;
		case R.id.btn_prev:
			mPager.setCurrentItem(getPrevpage());
			break;
		case R.id.btn_next:
			// There is no upper check here: on page 14 this asks for 15, which ViewPager clamps to
			// its last page.
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
			break;
		}
	}
	
	/**
	 * Returns the page before the current one, clamped so that page 0 stays at 0 instead of asking
	 * for -1.
	 */
	private int getPrevpage() {
		int curPage = mPager.getCurrentItem()-1;
		if(curPage < 0)
			curPage = 0;
		
		return curPage;
	}
	
	/**
	 * Builds every page from one shared layout; mParent is used only to find the pageNumber
	 * container, while buttons and indicators are read straight from the activity.
	 */
	private class HelpViewPager extends PagerAdapter {
	
		private MainActivity mParent;
		private LayoutInflater mInflater;
		
		public HelpViewPager(Context context, MainActivity m) {
			mInflater = LayoutInflater.from(context);
			mParent = m;
		}
				
		@Override
		public int getCount() {
			// The section sizes add up to this total: 5 + 5 + 3 + 2.
			return 15;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			// Each page inflates a fresh copy of the same layout and fills in a step label, text
			// and picture by position; labels restart at Step 1 in each section, so position 5
			// shows Step 1 again.
			View v = mInflater.inflate(R.layout.help_1_1, null);
			TextView txt = (TextView) v.findViewById(R.id.txt_help_step);
			TextView cont = (TextView) v.findViewById(R.id.txt_help_cont);
			ImageView img = (ImageView) v.findViewById(R.id.img_help);
			// The default scale is set before the branches, and only position 12 narrows it to
			// 0.92.
			cont.setTextScaleX(1);
			if(position == 0){
				txt.setText("Step 1.");
				cont.setText(R.string.help1_1);
				img.setImageResource(R.drawable.guide1_1);
			}
			else if(position == 1){
				txt.setText("Step 2.");
				cont.setText(R.string.help1_2);
				img.setImageResource(R.drawable.guide1_2);
			}
			else if(position == 2){
				txt.setText("Step 3.");
				cont.setText(R.string.help1_3);
				img.setImageResource(R.drawable.guide1_3);
			}
			else if(position == 3){
				txt.setText("Step 4.");
				cont.setText(R.string.help1_4);
				img.setImageResource(R.drawable.guide1_4);
			}
			else if(position == 4){
				txt.setText("Step 5.");
				cont.setText(R.string.help1_5);
				img.setImageResource(R.drawable.guide1_5);
			}
			else if(position == 5){
				txt.setText("Step 1.");
				cont.setText(R.string.help2_1);
				img.setImageResource(R.drawable.guide2_1);
			}
			else if(position == 6){
				txt.setText("Step 2.");
				cont.setText(R.string.help2_2);
				img.setImageResource(R.drawable.guide2_2);
			}
			else if(position == 7){
				txt.setText("Step 3.");
				cont.setText(R.string.help2_3);
				img.setImageResource(R.drawable.guide2_3);
			}
			else if(position == 8){
				txt.setText("Step 4.");
				cont.setText(R.string.help2_4);
				img.setImageResource(R.drawable.guide2_4);
			}
			else if(position == 9){
				txt.setText("Step 5.");
				cont.setText(R.string.help2_5);
				img.setImageResource(R.drawable.guide2_5);
			}
			else if(position == 10){
				txt.setText("Step 1.");
				cont.setText(R.string.help3_1);
				img.setImageResource(R.drawable.guide3_1);
			}
			else if(position == 11){
				txt.setText("Step 2.");
				cont.setText(R.string.help3_2);
				img.setImageResource(R.drawable.guide3_2);
			}
			else if(position == 12){
				txt.setText("Step 3.");
				cont.setText(R.string.help3_3);
				cont.setTextScaleX(0.92f);
				img.setImageResource(R.drawable.guide3_3);
			}
			else if(position == 13){
				txt.setText("Step 1.");
				cont.setText(R.string.help4_1);
				img.setImageResource(R.drawable.guide4_1);
			}
			else{
				txt.setText("Step 2.");
				cont.setText(R.string.help4_2);
				img.setImageResource(R.drawable.guide4_2);
			}
			((ViewPager) pager).addView(v, 0);

			// The view, already added to the pager, also serves as the key object that destroyItem
			// later removes.
			return v;
		}
		
		/**
		 * Removes the view that instantiateItem returned as its key object.
		 */
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}
		
		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		/**
		 * No pager state is saved, so restoreState has nothing to read back.
		 */
		@Override
		public Parcelable saveState() {return null;}
		@Override
		public void startUpdate(View container) {}
		@Override
		public void finishUpdate(View container) {
			if(mPager.getCurrentItem() < 5){
				btn_one.setBackgroundColor(getResources().getColor(R.color.bg_active));
				btn_one.setTextColor(getResources().getColor(R.color.font_active));
				btn_two.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_two.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_three.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_three.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_four.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_four.setTextColor(getResources().getColor(R.color.font_inactive));
				
				// Scrolls the button strip back to its start for the first section.
				menu.smoothScrollTo(0, 0);
				
				mPage = (LinearLayout) mParent.findViewById(R.id.pageNumber);
				// Clearing first keeps a single indicator in the container; removing and re-adding
				// it also makes it redraw, since setPosition alone does not invalidate the view.
				mPage.removeAllViews();
		        mPage.addView(mPageNumber5);
			    // position is static on MyCurrentNumber, so this reaches whichever instance is
			    // attached.
			    MyCurrentNumber.setPosition(mPager.getCurrentItem());
			}
			else if(mPager.getCurrentItem() >= 5 && mPager.getCurrentItem() < 10){
				btn_one.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_one.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_two.setBackgroundColor(getResources().getColor(R.color.bg_active));
				btn_two.setTextColor(getResources().getColor(R.color.font_active));
				btn_three.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_three.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_four.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_four.setTextColor(getResources().getColor(R.color.font_inactive));

				mPage = (LinearLayout) mParent.findViewById(R.id.pageNumber);
				mPage.removeAllViews();
		        mPage.addView(mPageNumber5);
				// Offset within the second section, from 0 to 4.
				MyCurrentNumber.setPosition(mPager.getCurrentItem()-5);
			}
			else if(mPager.getCurrentItem() >= 10 && mPager.getCurrentItem() < 13){
				btn_one.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_one.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_two.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_two.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_three.setBackgroundColor(getResources().getColor(R.color.bg_active));
				btn_three.setTextColor(getResources().getColor(R.color.font_active));
				btn_four.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_four.setTextColor(getResources().getColor(R.color.font_inactive));

				mPage = (LinearLayout) mParent.findViewById(R.id.pageNumber);
				mPage.removeAllViews();
		        mPage.addView(mPageNumber3);
				// Offset within the third section, from 0 to 2.
				MyCurrentNumber.setPosition(mPager.getCurrentItem()-10);
			}
			else if(mPager.getCurrentItem() >= 13){
				btn_one.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_one.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_two.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_two.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_three.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
				btn_three.setTextColor(getResources().getColor(R.color.font_inactive));
				btn_four.setBackgroundColor(getResources().getColor(R.color.bg_active));
				btn_four.setTextColor(getResources().getColor(R.color.font_active));
				
				// Scrolls the strip to x = 240 pixels for the last section.
				menu.smoothScrollTo(240, 0);

				mPage = (LinearLayout) mParent.findViewById(R.id.pageNumber);
				mPage.removeAllViews();
		        mPage.addView(mPageNumber2);
				// Page 13 gives dot 0 and page 14 gives dot 1.
				MyCurrentNumber.setPosition(mPager.getCurrentItem()-13);
			}
		}
	}
}
