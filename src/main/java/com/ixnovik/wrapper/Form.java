/*
 * A RelativeLayout that collects text, images, a progress gauge and an ad view for an Attached
 * activity. Every change to the view tree is posted to a Handler on the main looper, so the append
 * methods and deleteAll can be called from any thread, and their effects land later in the order
 * posted. Commands live in a static vector shared by all Form instances, and each new Form
 * replaces it.
 */
package com.ixnovik.wrapper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

public class Form extends RelativeLayout {
	
	Attached mPanel;
	Handler mHandler;
	public static Vector vCommand;
	
	public Form(Attached context) {
		super(context);
		mPanel = context;
		vCommand = new Vector();
		mHandler = new Handler(Looper.getMainLooper());
		setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Alignment rules are RelativeLayout verbs, and -1 skips a rule, so passing -1 twice leaves
	 * the text at the layout's top-left. The id and visibility are applied on the main thread once
	 * the view is added, so an id such as Constants.ADV_TEXT_ID can anchor views added later.
	 */
	public void append(final int id, final String str, final int alignRule,
			final int alignRule2, final int visibility) {
		final TextView text = new TextView(mPanel);
		text.setText(str);
		final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (alignRule != -1)
			textParams.addRule(alignRule);
		if (alignRule2 != -1)
			textParams.addRule(alignRule2);

		mHandler.post(new Runnable() {
			public void run() {
				addView(text, textParams);
				text.setId(id);
				text.setVisibility(visibility);
			}
		});
	}

	public void append(final Bitmap bitmap) {
		final ImageView image = new ImageView(mPanel);
		image.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		image.setImageBitmap(bitmap);

		mHandler.post(new Runnable() {
			public void run() {
				addView(image);
			}
		});
	}

	/**
	 * Inserted at child index 0 with the centered params that Gauge built, so it is drawn beneath
	 * children added afterwards.
	 */
	public void append(final Gauge connecting) {
		mHandler.post(new Runnable() {
			public void run() {
				addView(connecting.gauge, 0, connecting.layoutParams);
			}
		});
	}

	/**
	 * Also inserted at index 0, centered horizontally and placed below the view whose id is
	 * Constants.ADV_TEXT_ID; without such a view the BELOW rule has no anchor.
	 */
	public void append(final View interstitial) {
		mHandler.post(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				adParam.addRule(RelativeLayout.BELOW, Constants.ADV_TEXT_ID);
				adParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				addView(interstitial, 0, adParam);
			}
		});
	}

	public void deleteAll() {
		mHandler.post(new Runnable() {
			public void run() {
				removeAllViews();
			}
		});
		// The command list is emptied at once on the calling thread, while the view removal waits
		// for the main thread.
		vCommand.removeAllElements();
	}

	public void setTitle(final String str) {
		mHandler.post(new Runnable() {
			public void run() {
				mPanel.setTitle(str);
			}
		});
	}

	public void removeCommand(Command cmd) {
		vCommand.remove(cmd);
	}

	public void addCommand(Command cmd) {
		vCommand.add(cmd);
	}

}
