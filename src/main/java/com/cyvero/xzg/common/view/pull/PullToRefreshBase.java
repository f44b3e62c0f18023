/*
 * Pull-to-refresh container. It wraps the ListView from createRefreshableView, adds a zero-height
 * header and watches the list's touches. A downward drag that starts at the top of the list shows
 * the header. Releasing more than threshold pixels below the start switches to refreshing and
 * calls the listener, and touches are ignored until onRefreshComplete collapses the header.
 * onTouch returns false, so the list still gets the events and scrolls.
 */
package com.cyvero.xzg.common.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvero.xzg.R;

/** 下拉刷新：列表在顶部时下拉超过60dp并松开即刷新 */
public abstract class PullToRefreshBase extends LinearLayout implements View.OnTouchListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ListView refreshableView;
	private final TextView headerTxt;
	private final int headerHeight, threshold;
	private OnRefreshListener onRefreshListener;
	private float startY;
	private boolean tracking, pulling, releaseToRefresh, refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// Both sizes are dp converted to pixels. At density 2 the header is 100 px and the trigger
		// distance is 120 px.
		headerHeight = (int) (50 * density);
		threshold = (int) (60 * density);
		// Called from this constructor, so a subclass override runs before the subclass's own
		// fields are initialised.
		refreshableView = createRefreshableView(context);
		headerTxt = (TextView) LayoutInflater.from(context).inflate(R.layout.pull_header, refreshableView, false);
		headerTxt.setHeight(0);
		// Added as a non-selectable header, so it takes adapter position 0.
		refreshableView.addHeaderView(headerTxt, null, false);
		refreshableView.setOnTouchListener(this);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract ListView createRefreshableView(Context context);

	public ListView getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeader(0, "下拉刷新");
	}

	private void setHeader(int height, String text) {
		headerTxt.setHeight(height);
		headerTxt.setText(text);
	}

	private boolean isAtTop() {
		ListView lv = refreshableView;
		// 收起的表头高度为0不会被布局，此时第一条数据就在最上面
		return lv.getFirstVisiblePosition() <= 1
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While refreshing, gestures are not tracked, so a second refresh cannot start before
		// onRefreshComplete.
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = isAtTop();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				// 滑动中途回到顶部时从此处开始计算
				tracking = isAtTop();
				startY = event.getY();
				break;
			}
			float dy = event.getY() - startY;
			// Example with threshold 120: a drag of 80 px shows the header with the pull text, and
			// a drag of 130 px switches it to the release text.
			pulling = dy > 0;
			releaseToRefresh = dy > threshold;
			setHeader(pulling ? headerHeight : 0, releaseToRefresh ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never starts a refresh, even past the threshold.
			if (releaseToRefresh && event.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				setHeader(headerHeight, "正在刷新...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (pulling) {
				setHeader(0, "下拉刷新");
			}
			tracking = pulling = releaseToRefresh = false;
			break;
		}
		return false;
	}
}
