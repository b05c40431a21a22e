// Stand-in for the Google Mobile Ads banner view, which no registry here serves. It fetches no
// ads: a requested ad shows as a plain coloured box with the word "Ad" where the banner goes.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This stub extends TextView, unlike the Mobile Ads AdView, which is a ViewGroup that holds the
 * loaded banner.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFFFFD54F);
        setText("Ad");
    }

    /** Nothing is ever fetched, so no load is in flight. */
    public boolean isLoading() {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setText(null);
        setBackground(null);
    }
}
