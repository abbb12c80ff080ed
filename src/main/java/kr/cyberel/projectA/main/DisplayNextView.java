/*
 * Acts as the listener on one flip animation and, when that animation ends, starts a follow-up
 * flip on the next of three frames. The sign of angle sets the direction: negative steps 1→2→3→1,
 * positive steps 1→3, 2→1 and 3→2. The follow-up Flip3dAnimation runs from -angle to 0 over 500
 * ms. While the listened-to animation runs, the three buttons have no click listener. At its end
 * they are handed back to the MainActivity, so taps are ignored only during that first half.
 */
package kr.cyberel.projectA.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import kr.cyberel.voice.R;

public final class DisplayNextView implements Animation.AnimationListener {

	private int mCurrentViewIdx;
	float angle;
	float centerX, centerY;
	boolean isVibe = false;
	Flip3dAnimation rotation;

	FrameLayout image1;
	FrameLayout image2;
	FrameLayout image3;

	private MainActivity mParent;

	public DisplayNextView(int currentView, FrameLayout image1, FrameLayout image2, FrameLayout image3, float angle, MainActivity parent, boolean isVibe) {
		mParent = parent;
		mCurrentViewIdx = currentView;
		this.image1 = image1;
		this.image2 = image2;
		this.image3 = image3;
		this.angle = angle;
		this.isVibe = isVibe;
		// The pivot comes from image1's size at construction time, so the frame must already be
		// laid out; otherwise the pivot is 0,0.
		float centerX = image1.getWidth() / 2.0f;
		float centerY = image1.getHeight() / 2.0f;
		rotation = new Flip3dAnimation(-angle, 0, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new DecelerateInterpolator());

	}

	public void onAnimationStart(Animation animation) {
		image1.findViewById(R.id.btn1).setOnClickListener(null);
		image2.findViewById(R.id.btn2).setOnClickListener(null);
		image3.findViewById(R.id.btn_other).setOnClickListener(null);

	}

	public void onAnimationEnd(Animation animation) {

		if (angle < 0) {
			if (mCurrentViewIdx == 1) {

				image1.setVisibility(View.INVISIBLE);
				image2.setVisibility(View.VISIBLE);
				image2.startAnimation(rotation);

			} else if (mCurrentViewIdx == 2) {

				image2.setVisibility(View.INVISIBLE);
				image3.setVisibility(View.VISIBLE);
				image3.startAnimation(rotation);

			} else if (mCurrentViewIdx == 3) {
				// When stepping forward from index 3, isVibe picks the frame to hide: image2 when
				// set, otherwise image3. image1 is shown in both cases.
				if (isVibe) {
					image2.setVisibility(View.INVISIBLE);
				} else {
					image3.setVisibility(View.INVISIBLE);
				}
				image1.setVisibility(View.VISIBLE);
				image1.startAnimation(rotation);
			}
		} else {
			if (mCurrentViewIdx == 1) {
				image1.setVisibility(View.INVISIBLE);
				image3.setVisibility(View.VISIBLE);
				image3.startAnimation(rotation);
			} else if (mCurrentViewIdx == 2) {
				image2.setVisibility(View.INVISIBLE);
				image1.setVisibility(View.VISIBLE);
				image1.startAnimation(rotation);
			} else if (mCurrentViewIdx == 3) {
				image3.setVisibility(View.INVISIBLE);
				image2.setVisibility(View.VISIBLE);
				image2.startAnimation(rotation);
			}
		}
		// Listeners are restored here, after the follow-up animation has been started, not when
		// that animation ends.
		image1.findViewById(R.id.btn1).setOnClickListener(mParent);
		image2.findViewById(R.id.btn2).setOnClickListener(mParent);
		image3.findViewById(R.id.btn_other).setOnClickListener(mParent);

	}

	public void onAnimationRepeat(Animation animation) {

	}
}
