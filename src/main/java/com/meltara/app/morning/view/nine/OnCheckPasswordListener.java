package com.meltara.app.morning.view.nine;

/**
 * Callback for pattern checks: success on a match, failure once the allowed attempts run out.
 */
public interface OnCheckPasswordListener {
	
	public void successOperation();
	public void failOperation();
}
