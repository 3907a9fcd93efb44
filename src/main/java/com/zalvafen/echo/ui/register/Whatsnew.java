/*
 * Shows a four-page introduction in a ViewPager, with a row of four dot images that marks the
 * current page. All pages are inflated once in onCreate and kept in a list that the adapter adds
 * to and removes from the pager. The page-change listener swaps the dot images. startbutton
 * records the "notfirst" flag in the "cfg" preferences and hands over to RegActivity. The back key
 * asks for confirmation before going home and ending the process.
 */
package com.zalvafen.echo.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;

import java.util.ArrayList;

public class Whatsnew extends Activity {

	private ViewPager viewPager;

	private ImageView pageDot0, pageDot1, pageDot2, pageDot3;

	private int currentPage = 0;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);

		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		// With a limit of 2 pages on each side of the current one, at most one of the four pages
		// is detached at any time.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		pageDot0 = (ImageView) findViewById(R.id.page0);
		pageDot1 = (ImageView) findViewById(R.id.page1);
		pageDot2 = (ImageView) findViewById(R.id.page2);
		pageDot3 = (ImageView) findViewById(R.id.page3);

		LayoutInflater mInflater = getLayoutInflater();
		View view1 = mInflater.inflate(R.layout.whats1, null);
		View view2 = mInflater.inflate(R.layout.whats2, null);
		View view3 = mInflater.inflate(R.layout.whats3, null);
		View view4 = mInflater.inflate(R.layout.whats4, null);

		final ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.add(view1);
		pageViews.add(view2);
		pageViews.add(view3);
		pageViews.add(view4);

		// The adapter has no views of its own; it attaches and detaches the views held in
		// pageViews. Each page's key object is the view itself, which is why isViewFromObject
		// compares by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return super.getPageTitle(position);
			}

		};

		viewPager.setAdapter(mPagerAdapter);
		((MyApplication) getApplication()).addActivity(Whatsnew.this);
	}

	public class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int pos) {

			// Each case marks the selected dot with page_now and resets only its direct neighbours
			// to page. For example, moving from page 1 to page 2 sets dot 2 to page_now and dots 1
			// and 3 to page.
			switch (pos) {
			case 0:
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 1:
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				pageDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 2:
				pageDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				pageDot3.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 3:
				pageDot3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				pageDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			}
			// The selected index is kept in a field.
			currentPage = pos;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Takes a View, which matches the signature of a click handler. The flag is committed
	 * synchronously before the registration flow starts. The extra "key_start_mode" =
	 * "start_mode_echo" is passed to RegActivity, and finish drops the intro from the back stack.
	 */
	public void startbutton(View v) {
		SharedPreferences sp = getSharedPreferences("cfg", Context.MODE_PRIVATE);
		sp.edit().putBoolean("notfirst", true).commit();

		// 选号的业务流程开始
		Intent start_xuanhaoincome = new Intent();
		start_xuanhaoincome.setClass(Whatsnew.this, RegActivity.class);
		start_xuanhaoincome.putExtra("key_start_mode", "start_mode_echo");
		startActivity(start_xuanhaoincome);
		finish();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back;
		// Back is always consumed: "确定" sends the user to the home screen and calls System.exit,
		// and "取消" just closes the dialog. Other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(Whatsnew.this).setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

}
