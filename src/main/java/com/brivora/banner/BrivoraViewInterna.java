/*
 * RelativeLayout container that calls its BannerClass's didAddView each time it is attached to a
 * window, before the superclass attach handling runs.
 */
package com.brivora.banner;

import android.content.Context;
import android.widget.RelativeLayout;

public class BrivoraViewInterna extends RelativeLayout {
	
	BannerClass banner;
	
	public BrivoraViewInterna(Context context, BannerClass bn) {
		super(context);
		banner = bn;
	}
	
	@Override
	protected void onAttachedToWindow() {
		banner.didAddView();
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
