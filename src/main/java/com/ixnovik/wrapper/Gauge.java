/*
 * Wraps an Android ProgressBar together with layout params that center it in a RelativeLayout,
 * ready for Form.append(Gauge) to add.
 */
package com.ixnovik.wrapper;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class Gauge {

	ProgressBar gauge;
	RelativeLayout.LayoutParams layoutParams;

	public Gauge(Context mContext, String name, boolean interactive,
			int maxValue, int initialValue) {
		gauge = new ProgressBar(mContext);
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The two centering rules together put the bar in the middle of the parent.
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	}

	public void setValue(int i) {
		gauge.setProgress(i);
	}
}
