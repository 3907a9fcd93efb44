package com.zalvafen.echo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the city chooser's layout uses for MListView, the list that shows all its rows.
 */
public class MyListView extends MListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
