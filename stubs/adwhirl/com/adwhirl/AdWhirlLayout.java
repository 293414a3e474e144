/*
 * Stand-in for the AdWhirl ad service's layout: an ad service is not rebuilt here. It is a plain
 * bar that shows where the ad would be, made with the app's ad key.
 */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdWhirlLayout extends TextView {

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		setTextColor(Color.WHITE);
		setText("Ad space (" + key + ")");
	}
}
