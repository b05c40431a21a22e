// Stand-in for the Yandex Mobile Ads banner view, which no registry here serves. It fetches no
// ads: a requested ad shows as a plain coloured box with the word "Ad", sized by the AdSize, and
// the listener hears that no ad was loaded.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends TextView {
    private BannerAdEventListener mListener;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }

    /** No ad is fetched, so the unit id goes nowhere. */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Only height, scaled by density, sets a minimum; width is ignored, unlike the SDK view, which
     * uses both.
     */
    public void setAdSize(AdSize size) {
        setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFF81D4FA);
        setText("Ad");
        if (mListener != null)
            mListener.onAdFailedToLoad(new AdRequestError());
    }
}
