package com.ixnovik.wrapper;

/**
 * Shared view ids, so layout rules can refer to views added elsewhere.
 */
public interface Constants {

	/**
	 * Form.append(View) places the ad below the view carrying this id.
	 */
	public static int ADV_TEXT_ID = 100; // Id of advertisment text.
}
