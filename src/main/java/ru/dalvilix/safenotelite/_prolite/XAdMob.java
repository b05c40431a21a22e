/*
 * On resume, decides whether to show a banner ad and which provider supplies it, using remote
 * config flags, the number of notes and XLocale.isRu(). Setup happens at most once per instance:
 * after mAdMob or mBannerAdView is set, onResume skips setup and only forwards the resume to the
 * AdMob wrapper. The banner sits at the bottom when the menu is at the top or when the remote flag
 * forces it, and at the top otherwise.
 */
package ru.dalvilix.safenotelite._prolite;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.vs.admob.AdMob;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.ThemeUtil;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XLocale;

public class XAdMob {

    /**
     * Set only on the AdMob path and left null on the Yandex path, so pause, resume and destroy
     * forwarding applies only to AdMob banners.
     */
    private AdMob mAdMob;
  
    /**
     * Set only on the Yandex path; once it is non-null, a second setup is blocked.
     */
    private BannerAdView mBannerAdView;
  
    public void onPause(Activity $) {
        if (mAdMob != null)
            mAdMob.onPause($);
    }

    public void onDestroy() {
        if (mAdMob != null)
            mAdMob.onDestroy();
    }

    public void onResume(Activity $) throws Exception {
        // Setup needs all of these: no banner yet, the remote switch on, and a note count strictly
        // above the threshold. With the default of 30, a count of 30 shows nothing and 31 shows a
        // banner. Short-circuiting means the directory count runs only while no banner exists and
        // the switch is on.
        if (mAdMob == null && mBannerAdView == null && ProLite.firebase.ads_banner_1_on() &&
                ProLite.firebase.ads_banner_1_on_if_notes_count_x() < XDir.countEntriesWithSubEntries(AppPrefs.getNotesDir($))) {
          
            // AdMob is chosen when the remote flag prefers it or when XLocale.isRu() is false. The
            // Yandex banner is used only when the flag is off and isRu() is true.
            if (ProLite.firebase.goo_else_yan_ads() || !XLocale.isRu()) {
                initAdmobBanner($);
            } else {
                initYandexBanner($);
            }
          
          
        }
        // This runs on every resume, including the one that just created the wrapper, so a new
        // AdMob banner is resumed at once.
        if (mAdMob != null)
            mAdMob.onResume($, false);
    }

    private void logYandex(Object what) {
        Log.d("Yandex:", " " + what);
    }

    private void initAdmobBanner(Activity $) {
        boolean bottom = false;
        // A top menu puts the banner at the bottom, and the remote flag forces the bottom in any
        // case. The view id and container id below are chosen as a matching pair.
        bottom = ProLite.firebase.ads_banner_1_bottom_always() || App.getPrefs($).get_menu_location_top();
        mAdMob = new AdMob(bottom ? R.id.adViewBottom : R.id.adView, bottom ? R.id.adContainerBottom : R.id.adContainer);
    }
  
    private void initYandexBanner(Activity $) {
        boolean bottom = false;
        bottom = ProLite.firebase.ads_banner_1_bottom_always() || App.getPrefs($).get_menu_location_top();
        logYandex(bottom);
      
        int containerID = bottom ? R.id.adContainerBottom : R.id.adContainer;

        // With the menu at the bottom and the flag forcing a bottom banner, the bottom container
        // takes the app bar background color.
        if (( bottom && !App.getPrefs($).get_menu_location_top()) || (!bottom && App.getPrefs($).get_menu_location_top()) ) {
            $.findViewById(R.id.adContainerBottom).setBackgroundColor(ThemeUtil.getAttrColor($, R.attr.myColorBackgroundAppBar));
       
        }
      
        // Both the chosen container and the banner view inside it are made visible before loading
        // starts.
        $.findViewById(containerID).setVisibility(View.VISIBLE);
      
        final int bannerViewID = bottom ? R.id.yandexAdViewBottom : R.id.yandexAdView;
        mBannerAdView = $.findViewById(bannerViewID);

        mBannerAdView.setVisibility(View.VISIBLE);
      
        mBannerAdView.setAdUnitId("YANDEX_AD_UNIT_ID");

        mBannerAdView.setAdSize(AdSize.BANNER_320x50);

        // A default request is built with no extra parameters. The listener only logs events, so a
        // failed load is merely logged and the views stay visible.
        final AdRequest adRequest = new AdRequest.Builder().build();
        
        mBannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
          @Override
          public void onAdLoaded() {
              logYandex("onAdLoaded");
          }

          @Override
          public void onAdFailedToLoad(AdRequestError error) {
              logYandex("onAdFailedToLoad");
          }

          @Override
          public void onAdClicked() {
              logYandex("onAdClicked");
          }

          @Override
          public void onLeftApplication() {
              logYandex("onLeftApplication");
          }

          @Override
          public void onReturnedToApplication() {
              logYandex("onReturnedToApplication");
          }

          @Override
          public void onImpression(ImpressionData impressionData) {
              logYandex("onImpression");
          }
        });
        mBannerAdView.loadAd(adRequest);

    }
}
