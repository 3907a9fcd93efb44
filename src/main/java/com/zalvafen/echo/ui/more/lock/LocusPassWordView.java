package com.zalvafen.echo.ui.more.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock: a 3x3 grid of dots joined by dragging a finger. Lifting the finger reports the
 * pattern as the indexes of the joined dots in order (0-8, row by row), e.g. "0124". The stored
 * pattern lives in the "cfg" preferences under "lockpassword".
 */
public class LocusPassWordView extends View {

	public interface PasswordListener {
		void onComplete(String password);
	}

	private static final String PASSWORD_KEY = "lockpassword";

	private final Point[] points = new Point[9];
	private final List<Point> selected = new ArrayList<Point>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SharedPreferences prefs;
	private PasswordListener listener;
	private float radius;
	private float moveX;
	private float moveY;
	private boolean drawing;

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = context.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		paint.setStrokeWidth(6);
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point();
			points[i].index = i;
		}
	}

	public void setOnCompleteListener(PasswordListener listener) {
		this.listener = listener;
	}

	public boolean isPasswordEmpty() {
		return StringUtils.isEmpty(prefs.getString(PASSWORD_KEY, ""));
	}

	public boolean verifyPassword(String password) {
		return !isPasswordEmpty() && prefs.getString(PASSWORD_KEY, "").equals(password);
	}

	/** Stores password as the lock pattern; "" turns the lock off. */
	public void resetPassWord(String password) {
		prefs.edit().putString(PASSWORD_KEY, password).commit();
	}

	public void clearPassword() {
		for (Point p : selected) {
			p.state = Point.MODE_NORMAL;
		}
		selected.clear();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2;
		float top = (h - cell * 3) / 2;
		radius = cell / 4;
		for (Point p : points) {
			p.x = left + cell * (p.index % 3) + cell / 2;
			p.y = top + cell * (p.index / 3) + cell / 2;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPassword();
			drawing = true;
			select();
			break;
		case MotionEvent.ACTION_MOVE:
			select();
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			StringBuilder password = new StringBuilder();
			for (Point p : selected) {
				password.append(p.index);
			}
			if (listener != null) {
				listener.onComplete(password.toString());
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void select() {
		for (Point p : points) {
			if (p.state == Point.MODE_NORMAL && HitTest.isWithinRadius(p.x, p.y, radius, moveX, moveY)) {
				p.state = Point.MODE_SELECTED;
				selected.add(p);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(0x3a, 0x9b, 0xdc));
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(selected.get(i - 1).x, selected.get(i - 1).y, selected.get(i).x, selected.get(i).y, paint);
		}
		if (drawing && !selected.isEmpty()) {
			Point last = selected.get(selected.size() - 1);
			canvas.drawLine(last.x, last.y, moveX, moveY, paint);
		}
		for (Point p : points) {
			paint.setStyle(p.state == Point.MODE_SELECTED ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(p.state == Point.MODE_SELECTED ? Color.rgb(0x3a, 0x9b, 0xdc) : Color.LTGRAY);
			canvas.drawCircle(p.x, p.y, radius, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
	}
}
