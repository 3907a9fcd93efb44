package com.zalvafen.echo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvafen.echo.ui.register.RegActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The app's start (README): the manifest's launcher activity in Robolectric, with the backend stand-in on loopback.
 * Prints each screen the app opens; -Dtap="a,b" taps the views showing those texts, in turn (">" swipes a page on).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.startBackend();
		Deque<String> taps = new ArrayDeque<String>();
		String tap = System.getProperty("tap", "");
		if (!tap.isEmpty()) {
			taps.addAll(Arrays.asList(tap.split(",")));
		}
		Activity screen = Host.launch(RegActivity.class, new Intent(Intent.ACTION_MAIN));
		for (int step = 0; step < 20 && screen != null; step++) {
			Host.idle(2000);
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.screen(screen));
			Activity next = Host.follow(screen);
			if (next == null && !taps.isEmpty()) {
				String text = taps.poll();
				View view = ">".equals(text) ? pager(screen.getWindow().getDecorView())
						: find(screen.getWindow().getDecorView(), text);
				System.out.println("-- tap \"" + text + "\"" + (view == null ? ": not shown" : ""));
				if (view instanceof ViewPager) {
					((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1);
				} else if (view != null) {
					// a touch goes to the nearest view that takes clicks
					while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
						view = (View) view.getParent();
					}
					view.performClick();
					Host.idle(500);
					next = Host.follow(screen);
				}
				next = next != null ? next : screen;
			}
			screen = next;
		}
	}

	/** The swipeable pages on the screen, which ">" turns on by one. */
	private static View pager(View view) {
		if (view instanceof ViewPager) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = pager(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
