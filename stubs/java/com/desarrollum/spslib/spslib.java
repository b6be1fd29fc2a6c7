// Stand-in for the Beleader spslib library (not served by any registry): creating it shows a
// plain placeholder interstitial naming the network and its id over the given activity, with a
// close button; an empty id shows nothing.
package com.desarrollum.spslib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class spslib {

    public spslib(Context context, String id, String param1, String param2, String param3) {
        if (id == null || id.isEmpty()) {
            return;
        }
        final FrameLayout interstitial = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("Beleader interstitial " + id);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(40, 40, 140));
        interstitial.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ViewGroup) interstitial.getParent()).removeView(interstitial);
            }
        });
        interstitial.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        ((Activity) context).addContentView(interstitial, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
