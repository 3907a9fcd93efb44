package com.zalvafen.echo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TabHost;

public class AnimationTabHost extends TabHost {
	private Animation defaultInLeft;
	private Animation defaultInRight;
	private Animation defaultOutLeft;
	private Animation defaultOutRight;
	private int lastTabIndex;

	private int tabCount;

	private boolean animationEnabled = false;

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	
	private Animation tabInLeft;
	private Animation tabInRight;
	private Animation tabOutLeft;
	private Animation tabOutRight;

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimationEnabled(boolean animationEnabled) {
		this.animationEnabled = animationEnabled;
	}

	public void setLastTabIndex(int index) {
		this.lastTabIndex = index;
	}

	public void setDefaultAnimations(Animation defaultInLeft,
			Animation defaultInRight, Animation defaultOutLeft,
			Animation defaultOutRight) {
		this.defaultInLeft = defaultInLeft;
		this.defaultInRight = defaultInRight;
		this.defaultOutLeft = defaultOutLeft;
		this.defaultOutRight = defaultOutRight;
	}

	public void setTabAnimations(Animation inLeft, Animation inRight,
			Animation outLeft, Animation outRight) {
		this.tabInLeft = inLeft;
		this.tabInRight = inRight;
		this.tabOutLeft = outLeft;
		this.tabOutRight = outRight;
	}

	public int getTabCount() {
		return tabCount;
	}

	@Override
	public void addTab(TabHost.TabSpec tabSpec) {
		tabCount++;
		super.addTab(tabSpec);
	}

	@Override
	public void setCurrentTab(int tabIndex) {
		super.setCurrentTab(tabIndex);
		
		this.getCurrentTab();
	}
}
