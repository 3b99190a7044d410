/*
 * Hosts a full-size dimming cover at child index 0 and one content child above it that slides up
 * from the bottom edge. show() and hide() are guarded by mIsShow and animate the content child's
 * translationY over 300 ms, between this view's measured height and that height minus the child's
 * height. hide() removes the cover at once and sets the whole view GONE after the animation,
 * unless show() was called again in the meantime. Heights come from getMeasuredHeight(), so the
 * view must have been laid out before show() is called.
 */
package cn.albenia.assistant.plugins.unitytest.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomPopupView extends FrameLayout {
	/**
	 * mCoverView is always child 0; mChild is picked up lazily as child 1 the first time an
	 * animation runs.
	 */
	private View mCoverView, mChild;
	private boolean mIsShow = false;
	private static final String COVER_COLOR = "#aa000000";

	public BottomPopupView(Context context) {
		super(context);
		init(context);
	}

	public BottomPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BottomPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		if (getChildCount() > 1) {
			throw new IllegalStateException(
					"BottomPopupView can only has one child, like many couple in china");
		}
		mCoverView = new View(context);
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mCoverView.setBackgroundColor(Color.parseColor(COVER_COLOR));
		mCoverView.setLayoutParams(layoutParams);
		mCoverView.setOnTouchListener(new MyOnTouchListener());
		// Index 0 keeps the cover below any child added later, such as one inflated from XML, so
		// the content at index 1 draws on top of it.
		addView(mCoverView, 0, layoutParams);
	}

	// Consumes all touches on the cover so views underneath are not reachable
	private class MyOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	private void ensureTargetChild() {
		// mChild is cached once; a different view placed at index 1 later is not picked up.
		if (getChildCount() >= 2 && mChild == null) {
			mChild = getChildAt(1);
			LayoutParams lp = (LayoutParams) mChild.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
		}
	}

	public void show() {
		if (!mIsShow) {
			startShowAnimation();
			mIsShow = true;
		}
	}

	private void startShowAnimation() {
		ensureTargetChild();
		if (mChild == null)
			return;
		// translationY runs from windowHeight (child fully below the bottom edge) to windowHeight
		// minus the child's height; with 1920 and 600 that is 1920 to 1320.
		int windowHeight = this.getMeasuredHeight();
		float viewHeight = mChild.getMeasuredHeight();
		float oldY = windowHeight;
		float newY = windowHeight - viewHeight;

		setVisibility(View.VISIBLE);
		mCoverView.setVisibility(View.VISIBLE);

		ObjectAnimator animator = ObjectAnimator.ofFloat(mChild,
				"translationY", oldY, newY);

		animator.setDuration(300);
		animator.start();
	}

	public void hide() {
		if (mIsShow) {
			startHideAnimation();
			mIsShow = false;
		}
	}

	public boolean isShow() {
		return mIsShow;
	}

	private void startHideAnimation() {
		ensureTargetChild();
		if (mChild == null)
			return;

		int windowHeight = this.getMeasuredHeight();
		float viewHeight = mChild.getMeasuredHeight();

		float newY = windowHeight;
		float oldY = windowHeight - viewHeight;

		// The cover goes at once, so touches reach the views below while the child is still
		// sliding out.
		mCoverView.setVisibility(View.GONE);

		ObjectAnimator animator = ObjectAnimator.ofFloat(mChild,
				"translationY", oldY, newY);

		animator.setDuration(300);
		animator.start();

		// The 300 ms delay matches the animation, and the mIsShow check stops a show() made during
		// that time from being undone.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mIsShow)
					setVisibility(View.GONE);
			}
		}, 300);
	}
}
