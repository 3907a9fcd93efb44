/*
 * Animates one list row's horizontal slide with a Scroller by calling scrollTo on the sliding
 * view. A scroll x equal to the width of the child viewId is the closed position and 0 is the open
 * one. startScroll starts an animation, and computeScroll must then be called on each frame to
 * move the view and fade its alpha from startAlpha up to 1. On the first pre-draw the view is
 * reset to closed, once its width is known.
 */
package com.zalvafen.echo.ui.custom.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Scroller;

import com.zalvafen.echo.util.Logger2;

/**
 * slide Controller
 * 
 */
public class ScrollSlidingController implements SliddingableListView.SlidingController {
	/**
	 * Makes reset run once, on the first pre-draw, when the child width has been measured.
	 */
	private boolean firstDraw = true;

	/**
	 * Only records the state; moving the view is done by reset, scrolling or the list.
	 */
	private int state = STATE_CLOSED;// state
	private Scroller scroller;// Scroller obj
	private View slidingView;
	private float startAlpha;
	private int viewId;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            context
	 * @param slidingView
	 *            View impl slide
	 * @param viewId
	 *            View id
	 */
	public ScrollSlidingController(Context context, View slidingView, int viewId) {
		this.slidingView = slidingView;
		this.viewId = viewId;
		initScroller(context);
	}

	private void initScroller(Context context) {
		scroller = new Scroller(context);
		slidingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (firstDraw) {
					reset();
					firstDraw = false;
				}
				return true;
			}
		});
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void reset() {
		setState(STATE_CLOSED);
		View mainView = slidingView.findViewById(viewId);
		// A scroll equal to the child's width is the closed position.
		slidingView.scrollTo(mainView.getWidth(), 0);
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void startScroll(int startX, int dx, float startAlpha) {
		Logger2.debug("msg", "view,startScroll...");
		this.startAlpha = startAlpha;
		// 开启滚动
		scroller.startScroll(startX, 0, dx, 0);
		slidingView.invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			Logger2.debug("msg", "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + scroller.getCurrX());
			slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Fraction f is the share of the distance covered so far. For example, startAlpha 0.4
			// halfway through gives 0.4 + 0.5 × 0.6 = 0.7.
			if (scroller.getStartX() != 0) {
				float f = (float) Math.abs(scroller.getCurrX() - scroller.getStartX()) / Math.abs(scroller.getFinalX() - scroller.getStartX());
				float alpha = startAlpha + f * (1 - startAlpha);
				Logger2.debug("msg", "setAlpha:" + alpha);
				// Below API 11 there is no View.setAlpha, so the background's 0–255 alpha is set
				// instead.
				if (Build.VERSION.SDK_INT >= 11) {
					slidingView.setAlpha(alpha);
				} else {
					slidingView.getBackground().setAlpha((int) (alpha * 255));
				}
			}
			// Schedules another draw so frames keep coming while the Scroller runs.
			slidingView.postInvalidate();
		}
	}

	@Override
	public int getViewWidth() {
		View mainView = slidingView.findViewById(viewId);
		return mainView.getWidth();
	}

}
