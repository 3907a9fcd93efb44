package com.zalvafen.echo.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.view.display.OffsetCalculator;
import com.zalvafen.echo.view.display.ScreenMetrics;

/**
 * HorizontalScrollView that slides a menu in and out.
 */
public class MenuHorizontalScrollView extends HorizontalScrollView{
	private MenuHorizontalScrollView scrollView;
	private Button menuButton;
	private ListView listView;
	private int offset;
	/**
	 * Read once per instance, so ScreenMetrics.halfWidth must be set before this view is created.
	 */
	private final int margin = ScreenMetrics.halfWidth;
	
	private int scrollX;
	private int scrollTarget;
	/**
	 * Static, so all instances share one state; each construction resets it to false.
	 */
	public static boolean menuFolded;
	
	private float downX=-1;

	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public MenuHorizontalScrollView(Context context, AttributeSet attrs)  
	{
		super(context, attrs);
		init();
	}
    
	private void init(){  		
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		scrollView=this;
 
		// Stays hidden until MenuLayoutListener has sized the children and scrolled to the start
		// offset.
		scrollView.setVisibility(View.INVISIBLE);
		menuFolded=false;
	}
	
	
	/**
	 * attach the views to the scrollView and lay them out once the layout is known
	 * @param patternViews the views to attach
	 * @param computer the callback computing the size of each view
	 */
	public void attachViews(View[] patternViews, OffsetCalculator computer, ListView list){
		// Must be set before any scroll or toggle, because onScrollChanged and toggleMenu read it
		// without a null check.
		this.listView=list;

		// container is first child of the ScrollView. So, get reference to it.
		ViewGroup container = (ViewGroup) (this.getChildAt(0));
		
		// Add all the children to container but you do an extra thing in this class i.e. set all views not visible.
		// Visibility will set to true once it get aligned properly.
		for(int index=0; index<patternViews.length; index++)
		{
			patternViews[index].setVisibility(View.INVISIBLE);
			container.addView(patternViews[index]);
		}

		MenuLayoutListener vto=new MenuLayoutListener(container, patternViews, computer);
		this.getViewTreeObserver().addOnGlobalLayoutListener(vto);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so children get touches first and onTouchEvent here sees only what
		// they leave.
		return false;
	}
	
	public void setMenuButton(Button button){
		this.menuButton=button;
	}
	
	public void toggleMenu(Context context){		
		// calculate the target value
		if(!menuFolded)
			scrollTarget = 0;
		else{
			// Open position, e.g. list 1080 - button 120 - margin 540 = 420.
			scrollTarget = listView.getMeasuredWidth()-menuButton.getMeasuredWidth()-margin;
		}

		updateMenu();
	}
	
	/**
	 * A target of 0 means folded; any other target counts as unfolded.
	 */
	private void updateMenu()
	{
		// update the boolean
		if(scrollTarget == 0)
			menuFolded = true;
		else
			menuFolded = false;

		smoothScrollTo(scrollTarget, 0);
		
		// update button's background
		if(menuFolded)
			menuButton.setBackgroundResource(R.drawable.menu_unfold);
		else
			menuButton.setBackgroundResource(R.drawable.menu_unfold);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Snaps to the nearer end: with an open position of 420, a scroll below 210 targets 0.
		if(l<(listView.getMeasuredWidth()-menuButton.getMeasuredWidth()-margin)/2)
			scrollTarget = 0;
		else
			scrollTarget = listView.getWidth()-menuButton.getMeasuredWidth()-margin;
		scrollX = l;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int scrollDistance=(int) ev.getRawX();
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			downX=(int) ev.getRawX();
		}
		
		// Lets the touch fall through at either end when the press lies outside the menu edge.
		if(scrollX==0 && scrollDistance < offset || scrollX==offset*2 && scrollDistance>margin){
			return false;
		}
		// While unfolded, a touch that went down past x 20 is consumed without scrolling. downX
		// starts at -1.
		if(!menuFolded && downX>20){
			return true;
		}
		// On release, glide to the end chosen in onScrollChanged.
		if(ev.getAction()==MotionEvent.ACTION_UP){
			updateMenu();
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public class MenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener 
	{
		private int startIndex = 0;
		private ViewGroup container;
		private View[] views;
		private OffsetCalculator callback;
		
		public MenuLayoutListener(ViewGroup container, View[] views, OffsetCalculator callback)
		{
			this.container = container;
			this.views = views;
			this.callback = callback;
		}
		
		@Override
		public void onGlobalLayout() {
			// Removed first so the re-adding below does not run this again.
			scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			callback.measure();
			// make all views to be started from 0
			container.removeViewsInLayout(startIndex, views.length);
			
			int scrollViewWidth = scrollView.getMeasuredWidth();
			int scrollViewHeight = scrollView.getMeasuredHeight();
			
			int[] paddings = new int[2];
			int x;
			int y;

			// traverse all pages
			offset = 0;
			for(int i=0; i<views.length; i++)
			{
				callback.computeOffset(i, scrollViewWidth, scrollViewHeight, paddings);			
					  
				x = paddings[0];
				y = paddings[1];
				  
				// set visibility to VISIBLE
				views[i].setVisibility(View.VISIBLE);
				// addView(View, int, int) uses the two computed values as the child's layout width
				// and height.
				container.addView(views[i], x, y);
				  
				// The first view's width becomes the starting scroll offset.
				if(i == 0)
					offset += x;
			}
			
			// Posted so the scroll runs after this layout pass. Views are shown only once they are
			// in place.
			new Handler().post(
					new Runnable() {
						public void run() {
							scrollView.scrollBy(offset, 0);
							scrollView.setVisibility(View.VISIBLE);
							((ViewGroup)listView.getParent()).setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
						}
					});
		}
	}
}
