/*
 * Draws a row of page-indicator dots and highlights the one whose index equals a static position
 * shared by every instance. MainActivity creates one instance per section size and updates
 * position through setPosition, while each constructor call resets it to 0.
 */
package kr.cyberel.projectA.Help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

public class MyCurrentNumber extends View {
	Paint Pnt_white, Pnt_gray;
	private int radius;
	int base_posX, base_posY;
	/**
	 * Horizontal distance between neighbouring dot centres, in pixels.
	 */
	private static int gap_size = 30;
	/**
	 * Static, so one value serves all instances, and constructing any indicator resets it for the
	 * others too.
	 */
	private static int position;
	private int mPageCnt = 1;
	
	public MyCurrentNumber(Context context, int mpagecnt) {
		super(context);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int dis_width = dm.widthPixels;
		
		// Screens wider than 480 pixels get larger dots drawn from the top; narrower ones get
		// smaller dots shifted 12 pixels down.
		if(dis_width > 480) {
			radius = 8;
			base_posY = 0;
		}
		else {
			radius = 6;
			base_posY = 12;
		}
		
		position = 0;
		mPageCnt = mpagecnt;
		Pnt_white = new Paint();
		Pnt_gray = new Paint();
	}	
	
	public void setPageCnt(int mpagecnt) {
		mPageCnt = mpagecnt;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = 0;
		int height = 0;
		// For each axis, takes the offered size under AT_MOST or EXACTLY and 0 under UNSPECIFIED.
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int wSpec = MeasureSpec.getSize(widthMeasureSpec);
		int hSpec = MeasureSpec.getSize(heightMeasureSpec);

		switch (wMode) {
		case MeasureSpec.AT_MOST:
			width = wSpec;
			break;
		case MeasureSpec.EXACTLY:
			width = wSpec;
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		}
		
		switch (hMode) {
		case MeasureSpec.AT_MOST:
			height = hSpec;
			break;
		case MeasureSpec.EXACTLY:
			height = hSpec;
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		}
		
		setMeasuredDimension(width, height);
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		Pnt_white.setColor(0xFF7F7F7F);
		Pnt_white.setAntiAlias(true);
		Pnt_gray.setColor(0xFFCCCCCC);
		Pnt_gray.setAntiAlias(true);

		// Shifts shorter rows right against a five-dot row. With radius 8: 5 dots start at 8, 3
		// dots at 2*38/2+8 = 46, 2 dots at 3*38/2+8 = 65, stepping by gap_size.
		base_posX = (5 - mPageCnt) * (radius + gap_size) / 2 + radius;
		
		for(int i=0 ; i<mPageCnt ; i++) {
			// Pnt_white marks the dot at position; a position outside 0 to mPageCnt-1 highlights
			// none.
			if(i == position)
				canvas.drawCircle(base_posX+gap_size*i, base_posY + radius, radius, Pnt_white);
			else
				canvas.drawCircle(base_posX+gap_size*i, base_posY + radius, radius, Pnt_gray);
		}
	}

	public static void setPosition(int pos) {
		position = pos;
	}

}
