/*
 * Draws a small analog clock face for a fixed alarm time, not the current time: set_Data supplies
 * the hour and minute, which are drawn as two hands. The face is dark gray for hours below 12 and
 * white from 12 up, and it gets an outline ring only when focused. The hand color is looked up
 * from the shared skin setting on every draw. The radius r is static and is reset from a
 * drawable's height each time an instance is built, so all instances use the last value.
 */
package kr.cyberel.projectA.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Calendar;

import kr.cyberel.projectA.Common.Common;
import kr.cyberel.voice.R;

public class AnalogClockView extends View {
	private static int r = 50;
	private static int stroke_width = Common.STROKE_WIDTH;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float sec, min, hour;
	private final float x, y;
	private Calendar ACalendar;
	private boolean isFocused;
	private int mColor;
	Resources myResource = getResources();

	public AnalogClockView(Context context, int h, int m, boolean _isFocused) { // 개체 생성.
		super(context);
		r = myResource.getDrawable(R.drawable.btn_aadd_n).getIntrinsicHeight() / 2;
		x = r;
		y = r;
		set_Data(h, m, _isFocused);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// The width adds Common.CELL_SPANCING to the diameter plus a stroke on each side, leaving
		// extra horizontal space; the height has no such extra.
		setMeasuredDimension(r * 2 + stroke_width * 2 + Common.CELL_SPANCING, r * 2 + stroke_width * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		set_skincolor();
		// hour holds the alarm hour as given. Values under 12 get the dark face and a light gray
		// focus ring; 12 and up get the white face and a dark gray ring.
		if (hour < 12) {
			if (isFocused) { // 포커스 되었을때
				mPaint.setColor(Color.LTGRAY);
				mPaint.setStrokeWidth(stroke_width);
			} else {
				mPaint.setColor(Color.TRANSPARENT);
				mPaint.setStrokeWidth(0);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			// When unfocused, the ring is transparent with zero width, so nothing shows. The fill
			// drawn next covers the same radius.
			canvas.drawCircle(x + stroke_width, y + stroke_width, r, mPaint); // 포커스를 위한 다른 테두리
			mPaint.setColor(Color.DKGRAY);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x + stroke_width, y + stroke_width, r, mPaint); // 테두리 빼고 그리기
		} else {

			if (isFocused) { // 포커스 되었을때
				mPaint.setColor(Color.DKGRAY);
				mPaint.setStrokeWidth(stroke_width);
			} else {
				mPaint.setColor(Color.TRANSPARENT);
				mPaint.setStrokeWidth(0);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(x + stroke_width, y + stroke_width, r, mPaint); // 포커스를 위한 다른 테두리
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x + stroke_width, y + stroke_width, r, mPaint); // 테두리 빼고 그리기
		}
		mPaint.setColor(mColor);

		// 시간그리기
		mPaint.setStrokeWidth(7);
		// Hour hand, r-20 long, at hour/12 of a full turn minus 90 degrees so that 0 points up.
		// For example, hour 3 gives 0 degrees and points right, and hour 15 gives 360 and points
		// the same way. Minutes do not move this hand.
		canvas.drawLine(x + stroke_width, y + stroke_width, (float) (x + stroke_width + (r - 20)
				* Math.cos(Math.toRadians(hour / 12 * 360.0f - 90.0f))), (float) (y + stroke_width + (r - 20)
				* Math.sin(Math.toRadians(hour / 12 * 360.0f - 90.0f))), mPaint);

		canvas.save();

		// 분 분침
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(7);
		// Minute hand, r-5 long. For example, min 30 gives 180-90 = 90 degrees, which points down
		// because canvas y grows downward.
		canvas.drawLine(x + stroke_width, y + stroke_width, (float) (x + stroke_width + (r - 5)
				* Math.cos(Math.toRadians(min / 60 * 360.0f - 90.0f))), (float) (y + stroke_width + (r - 5)
				* Math.sin(Math.toRadians(min / 60 * 360.0f - 90.0f))), mPaint);
		// center circle
		canvas.drawCircle(x + stroke_width, y + stroke_width, 3, mPaint);

	}

	public void set_Data(int h, int m, boolean _isFocused) { // 뷰의 데이터 셋팅, 포커스여부, 시간
		min = m;
		hour = h;
		isFocused = _isFocused;
	}

	/**
	 * Maps Common.SKIN_COLOR values 1 to 5 to their color resources; any other value falls back to
	 * R.color.bg.
	 */
	public void set_skincolor() {
		switch (Common.SKIN_COLOR) {
		case 1:
			mColor = myResource.getColor(R.color.bg1);
			break;
		case 2:
			mColor = myResource.getColor(R.color.bg2);
			break;
		case 3:
			mColor = myResource.getColor(R.color.bg3);
			break;
		case 4:
			mColor = myResource.getColor(R.color.bg4);
			break;
		case 5:
			mColor = myResource.getColor(R.color.bg5);
			break;
		default:
			mColor = myResource.getColor(R.color.bg);
			break;
		}

	}

}
