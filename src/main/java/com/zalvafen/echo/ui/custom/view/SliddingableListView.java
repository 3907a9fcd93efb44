/*
 * A ListView whose rows can be swiped horizontally to open or close a sliding view. Each gesture
 * is classed once, on its first large enough move, as a horizontal row swipe or a vertical list
 * scroll. Horizontal moves scroll the row's sliding view and fade it. On release the row is
 * committed to open or closed if the drag passed a third of the row width; otherwise it animates
 * back, and the list receives a cancel. A row takes part only if its sliding view implements
 * SlidingControllerProvider.
 */
package com.zalvafen.echo.ui.custom.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalvafen.echo.util.Logger2;

public class SliddingableListView extends ListView {
	private float downX;
	private float downY;
	/**
	 * The row under the last down event; it is null when the touch is outside every row, since
	 * getChildAt returns null for an out-of-range index.
	 */
	private View downChild;
	/**
	 * Last alpha set while dragging, passed to the controller as the animation's starting alpha.
	 */
	private float viewAlpha = 1.0f;
	/**
	 * 0 means the whole row slides; otherwise the child with this id slides.
	 */
	private int slidingViewId;

	public SliddingableListView(Context context) {
		super(context);
	}

	public SliddingableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SliddingableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	enum SlideState {
		LISTVIEW_CAN_SLIDDING, VIEW_CAN_SLIDDING, NONE;
	}

	private SlideState slideState = SlideState.NONE;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			int selectedPosition = pointToPosition((int) downX, (int) downY);
			View child = getChildAt(selectedPosition - getFirstVisiblePosition());
			// Before a new gesture, animates the previous row back to closed if it is open, going
			// from scroll x 0 by the view width.
			if (downChild != null) {
				View slidingView = getSlidingView();
				if (slidingView instanceof SlidingControllerProvider) {
					SlidingController controller = ((SlidingControllerProvider) slidingView).getController();
					if (controller.getState() == SlidingController.STATE_OPEN) {
						startScroll(controller, 0, controller.getViewWidth());
						controller.setState(SlidingController.STATE_CLOSED);
					}
				}
			}
			downChild = child;
			slideState = SlideState.NONE;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float moveX = event.getX();
			float moveY = event.getY();
			// A move counts as horizontal at 10 px or more when it is also at least 1.5 times the
			// vertical distance. For example, dx 15 and dy 8 gives horizontal; dx 12 and dy 10
			// falls to vertical, since 12 < 15 and dy ≥ 10. The class is chosen only while the
			// state is NONE, so it holds for the rest of the gesture.
			if (slideState == SlideState.NONE && Math.abs(downX - moveX) >= 10 && Math.abs(downX - moveX) >= Math.abs(downY - moveY) * 1.5) {
				slideState = SlideState.VIEW_CAN_SLIDDING;
			} else if (slideState == SlideState.NONE && Math.abs(downY - moveY) >= 10) {
				slideState = SlideState.LISTVIEW_CAN_SLIDDING;
			}
			if (slideState == SlideState.VIEW_CAN_SLIDDING && downChild != null) {
				View slidingView = getSlidingView();
				if (slidingView instanceof SlidingControllerProvider) {
					SlidingController controller = ((SlidingControllerProvider) slidingView).getController();
					// The base offset is 0 when open and the width when closed, and dragging right
					// lowers the scroll x.
					slidingView.scrollTo((int) (getScrollOffset(controller) + (downX - moveX)), 0);
					// Fades in proportion to the drag; for example, 100 px on a 400 px view gives
					// alpha 0.75.
					float sca = Math.abs(downX - moveX) / slidingView.getWidth();
					if (Build.VERSION.SDK_INT >= 11) {
						slidingView.setAlpha(1 - sca);
					} else {
						slidingView.getBackground().setAlpha((int) (255 * (1 - sca)));
					}
					viewAlpha = 1 - sca;
				}
			}
			if (slideState == SlideState.VIEW_CAN_SLIDDING) {
				// Consuming horizontal moves keeps the list from scrolling during a row swipe.
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (slideState == SlideState.VIEW_CAN_SLIDDING && downChild != null) {
				View slidingView = getSlidingView();
				if (slidingView instanceof SlidingControllerProvider) {
					SlidingController controller = ((SlidingControllerProvider) slidingView).getController();
					boolean pingbi = false;
					// A right drag beyond a third of the row width opens the row, and a left drag
					// beyond a third closes it. pingbi marks that the row snaps to the new state.
					if (downX - event.getX() < 0) {// 向右滑动
						if (Math.abs(downX - event.getX()) > downChild.getWidth() / 3) {
							controller.setState(SlidingController.STATE_OPEN);
							pingbi = true;
						} else {
							pingbi = false;
						}
					} else {// 向左滑动
						if (Math.abs(downX - event.getX()) > downChild.getWidth() / 3) {
							pingbi = true;
							controller.setState(SlidingController.STATE_CLOSED);
						} else {
							pingbi = false;
						}
					}
					// Read after any state change, so a committed swipe snaps to the new state's
					// offset.
					int initX = getScrollOffset(controller);
					if (pingbi) {
						slidingView.scrollTo(initX, 0);
						if (Build.VERSION.SDK_INT >= 11) {
							slidingView.setAlpha(1);
						} else {
							slidingView.getBackground().setAlpha(255);
						}
					} else {
						// Animates from the current scroll x back to initX. For example, a closed
						// width of 300 dragged right by 60 gives startX 240 and dx 60, ending at
						// 300.
						startScroll(controller, (int) (downX - event.getX() + initX), (int) (event.getX() - downX));
					}
				}
			}
			if (slideState == SlideState.VIEW_CAN_SLIDDING) {
				slideState = SlideState.NONE;
				// A row swipe ends the list's gesture as cancelled, so it is not taken as a tap.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				boolean handled = super.onTouchEvent(cancel);
				cancel.recycle();
				return handled;
			}
			slideState = SlideState.NONE;
			break;
		}
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private View getSlidingView() {
		// Callers check downChild for null first, since it is dereferenced when an id is set.
		return slidingViewId == 0 ? downChild : downChild.findViewById(slidingViewId);
	}

	private void startScroll(SlidingController controller, int startX, int dx) {
		Logger2.debug("msg", "startScroll:startX:" + startX + ",dx:" + dx);
		controller.startScroll(startX, dx, viewAlpha);
	}

	public void setSlidingViewId(int slidingViewId) {
		this.slidingViewId = slidingViewId;
	}

	private int getScrollOffset(SlidingController controller) {
		// The scroll x at rest: 0 when open, the view width when closed.
		return controller.getState() == SlidingController.STATE_OPEN ? 0 : controller.getViewWidth();
	}

	public interface SlidingControllerProvider {
		public SlidingController getController();
	}

	public interface SlidingController {
		public static final int STATE_OPEN = 1;// 打开状态
		public static final int STATE_CLOSED = 0;// 收缩状态

		public void setState(int state);

		public int getState();

		public int getViewWidth();

		public void startScroll(int startX, int dx, float startAlpha);

		public void computeScroll();

		public void reset();
	}

}
