package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a small replacement written from
 * HomeActivity's calls. attachToActivity wraps the activity's content; setMenu inflates the menu
 * behind it; toggle slides the content aside (leaving behindOffset px of it showing) or back.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove;
	private int shadowWidth;
	private Drawable shadow;
	private int behindOffset;
	private float fadeDegree;
	private boolean open;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
	}

	/**
	 * The degree is stored but never read, so unlike the library, which fades the menu as it
	 * slides, this stub draws the menu without fading.
	 */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** 把activity的内容移到上层,自己放进内容区 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	/** 打开或关闭菜单 */
	public void toggle(boolean animate) {
		open = !open;
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int distance = Math.max(0, width - behindOffset);
		behind.setVisibility(open ? View.VISIBLE : View.GONE);
		if (animate) {
			above.animate().translationX(open && mode == LEFT ? distance : 0).setDuration(250);
		} else {
			above.setTranslationX(open && mode == LEFT ? distance : 0);
		}
		invalidate();
	}

	/** 菜单打开时点中露出的内容区即关闭菜单 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a tap on the exposed content closes the menu here; unlike the library in
		// full-screen touch mode, no swipe drags the menu open or shut.
		if (open && touchModeAbove == TOUCHMODE_FULLSCREEN && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= above.getTranslationX()) {
			toggle(true);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (open && shadow != null && shadowWidth > 0) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
