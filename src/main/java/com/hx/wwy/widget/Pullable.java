/*
 * Contract a view implements to report whether it can currently be pulled down or pulled up.
 */
package com.hx.wwy.widget;

public interface Pullable {
	/**
	 * Determines whether the view can be pulled down
	 * 
	 * @return true if it can be pulled down, false otherwise
	 */
	boolean canPullDown();

	/**
	 * Determines whether the view can be pulled up
	 * 
	 * @return true if it can be pulled up, false otherwise
	 */
	boolean canPullUp();
}
