package com.meltara.app.morning.view.nine;

/**
 * Callback fired once a newly drawn pattern is confirmed and saved.
 */
public  interface onSetPasswordListener{
		public void operation();
	}
