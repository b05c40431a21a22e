/*
 * Sets up a Yandex Mobile Ads sticky banner on an activity and reloads it on a timer. The
 * constructor activates the banner only when the time settings allow ads and DayCounter reports an
 * ad day. When active, it restores the last request time, configures the view and attaches a
 * listener that stamps the time of each load result. startTimer then runs a fixed-rate task that
 * loads a new ad once the configured gap has passed, and stopTimer cancels it. The
 * onBefore/onAfterRecreateActivity pair carries the last request time across activity recreation
 * through SharedPreferences.
 */
package ru.dalvilix.safenotelite._prolite;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.util.Timer;
import java.util.TimerTask;

import ru.dalvilix.safenotelite.MyApplication;
import ru.dalvilix.safenotelite.XBuildConfig;
import ru.dalvilix.safenotelite.core.DayCounter;
import ru.dalvilix.safenotelite.util.DateUtil;

public class YandexBanner {

    /**
     * Logs only when XBuildConfig.isLogInRelease returns true. The tag carries the view resource
     * id, so each banner's lines can be told apart.
     */
    void log(String s)
    {
        if (XBuildConfig.isLogInRelease())
            Log.i("ss_ads " + mAdViewResId, s);
    }

    int mAdViewResId;

    /**
     * Set only when both constructor gates pass. When it is false, the view, request and activity
     * fields stay null, and startTimer returns at once.
     */
    boolean mIsActive;

    BannerAdView mBannerAdView;
    AdRequest mAdRequest;

    /**
     * Stays 0 until a load result, a timer request or a restored preference value sets it.
     */
    long last_ad_request_time = 0;

    void setLastAdRequestTimeToNow()
    {
        last_ad_request_time = DateUtil.getNow();
    }

    long getLastAdRequestTime()
    {
        return last_ad_request_time;
    }

    Activity mActivity;

    /**
     * The constructor's seconds argument times 1000. For example, 35 becomes 35000, which is
     * compared against differences of DateUtil.getNow values.
     */
    int mNewAdRequestAfterNSec;

    /**
     * Kept so startTimer can tell that a task is already scheduled and stopTimer can cancel it.
     */
    TimerTask mTTask__NewAdRequestAfter35sec;


    Timer mTimer;

    public YandexBanner(final Activity activity,
                        String yandexAppId,
                        boolean isAdsEnabledByTimeSettings,
                        boolean isWide,
                        final int adViewId,
                        final int newAdRequestAfterNSec,
                        final View waitingAdLoadPanel)
    {
        log("YandexBanner.Ctor");


        // Schedules the panel to hide after banners_waiting_panel_n_sec seconds before any early
        // return, so the panel does not stay visible when ads are off.
        waitingAdLoadPanelSetGONE(waitingAdLoadPanel);

        // Stored before the early returns so that log tags carry the id even for an inactive
        // banner.
        mAdViewResId = adViewId;

        if (!isAdsEnabledByTimeSettings)
            return;

        if (!DayCounter.isDayToShowAds(activity, ProLite.firebase.banner_1_day_count_x(),
                ProLite.firebase.banner_1_launch_count_x()))
            return;

        mIsActive = true;

        log("YandexBanner.Ctor.Initing");


        mActivity = activity;


        // Example: newAdRequestAfterNSec = 35 gives 35000.
        mNewAdRequestAfterNSec = newAdRequestAfterNSec * 1000;

        // Restores the saved request time before the timer can start, so a recreated activity
        // keeps the gap measured from the previous request.
        onAfterRecreateActivity(activity);

        mBannerAdView = activity.findViewById(mAdViewResId);

        log("YandexBanner.Ctor.1");


        mBannerAdView.setVisibility(View.VISIBLE);

        log("YandexBanner.Ctor.1.1");


        mBannerAdView.setAdUnitId(yandexAppId);

        // A wide banner uses the full screen width in dp from ScreenUtil; otherwise the width is
        // 320 dp.
        mBannerAdView.setAdSize(
                AdSize.stickySize(activity, isWide? ((Integer)new ScreenUtil().wh().first) : 320)
        );

        mAdRequest = new AdRequest.Builder().build();


        log("YandexBanner.Ctor.2");


        mBannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {

                log("onAdLoaded");

                // Both load outcomes stamp the time, so after a failure the timer also waits the
                // full gap rather than retrying on the next tick.
                setLastAdRequestTimeToNow();

                // Hides the panel after banners_waiting_panel_n_mlsec_x milliseconds if it is
                // still visible. The constructor's seconds-based hide may fire first.
                if ((waitingAdLoadPanel != null) &&
                        (waitingAdLoadPanel.getVisibility() == View.VISIBLE))
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                    {
                        log("Handler");

                        waitingAdLoadPanel.setVisibility(View.GONE);
                    }, ProLite.firebase.banners_waiting_panel_n_mlsec_x());
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {

                log("onAdFailedToLoad");

                setLastAdRequestTimeToNow();

                if ((waitingAdLoadPanel != null) &&
                        (waitingAdLoadPanel.getVisibility() == View.VISIBLE))
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                    {
                        log("Handler");

                        waitingAdLoadPanel.setVisibility(View.GONE);
                    }, ProLite.firebase.banners_waiting_panel_n_mlsec_x());
            }

            @Override
            public void onImpression(ImpressionData impressionData) {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onReturnedToApplication() {

            }
        });

        log("YandexBanner.Ctor.3");
    }

    public static void waitingAdLoadPanelSetGONE(View waitingAdLoadPanel) {

        if (waitingAdLoadPanel != null)
            new Handler(Looper.getMainLooper()).postDelayed(() ->
            {
                waitingAdLoadPanel.setVisibility(View.GONE);
            }, ((long)ProLite.firebase.banners_waiting_panel_n_sec()) * 1000);
    }


    /**
     * Returns a new task on each call. A cancelled TimerTask cannot be scheduled again, so
     * stopTimer clears the field and startTimer builds a fresh task.
     */
    TimerTask getTTask__NewAdRequestAfter35sec()
    {
        return new TimerTask() {
            @Override
            public void run()
            {
                // Timer tasks run on the Timer's background thread. The work is posted to the UI
                // thread because it reads and loads the banner view.
                mActivity.runOnUiThread(() ->
                {
                    long now = DateUtil.getNow();

                    long diff = now - getLastAdRequestTime();

                    log("TimerTask.run : DU.getNow() - getLastAdRequestTime() = " + diff);

                    // Returns without stamping the time while the SDK flag is false, so the next
                    // tick checks again.
                    if (!MyApplication.IS_YANDEX_MOBILE_ADS_SDK_INITIALIZED)
                    {
                        log("TimerTask.run : ! IS_YANDEX_MOBILE_ADS_SDK_INITIALIZED");
                        return;
                    }

                    // Example: with a gap of 35000 and the last request at T, a tick at T+36000
                    // gives a difference of 36000, which is more than 35000, so it loads. The time
                    // is stamped before loadAd so that later ticks do not request again before a
                    // callback arrives.
                    if (DateUtil.getNow() - getLastAdRequestTime() > mNewAdRequestAfterNSec)
                    {
                        log("TimerTask.run : (Now - LastAdRequest > 34)");

                        setLastAdRequestTimeToNow();

                        mBannerAdView.loadAd(mAdRequest);
                    }
                });
            }
        };
    }


    /**
     * The first tick runs immediately (delay 0). Later ticks follow every
     * banners_timer_period_n_sec seconds, and each tick loads only if the gap has passed.
     */
    public void startTimer()
    {
        if (!mIsActive)
            return;

        log("startTimer");

        // Guards against scheduling a second task on the same running timer.
        if (mTimer != null && mTTask__NewAdRequestAfter35sec != null)
        {
            log("startTimer : mTimer != null && mTTask__NewAdRequestAfter35sec != null  -> return");

            return;
        }
        
        if (mTimer == null)
        {
            mTimer = new Timer();

            log("startTimer : mTimer = new Timer()");
        }

        if (mTTask__NewAdRequestAfter35sec == null)
        {
            mTTask__NewAdRequestAfter35sec = getTTask__NewAdRequestAfter35sec();

            log("startTimer : mTTask__NewAdRequestAfter35sec = getTTask__NewAdRequestAfter35sec()");

        }

        if (mTimer != null && mTTask__NewAdRequestAfter35sec != null)
        {
            mTimer.scheduleAtFixedRate(mTTask__NewAdRequestAfter35sec,
                    0,
                    ((long)ProLite.firebase.banners_timer_period_n_sec()) * 1000);

            log("startTimer : mTimer.scheduleAtFixedRate");
        }
    }

    /**
     * Cancels and clears both the timer and the task. A cancelled Timer cannot accept new tasks,
     * so a later startTimer creates new ones. A second call does nothing.
     */
    public void stopTimer()
    {
        log("stopTimer");

        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            log("pauseTimer : mTimer = null");
        }
        
        if (mTTask__NewAdRequestAfter35sec != null)
        {
            mTTask__NewAdRequestAfter35sec.cancel();
            mTTask__NewAdRequestAfter35sec = null;
            log("pauseTimer : mTTask__NewAdRequestAfter35sec = null");

        }
    }

    // end public void stopTimer()


    private static final String PREF__TIME_FROM_LAST_AD_REQUEST_BEFORE_RECREATE_ACTIVITY = "recreate_time_from_last_ad_request";

    /**
     * Saves the in-memory request time under the constant key in the "yandex_timer1" preferences,
     * for onAfterRecreateActivity to read back.
     */
    public void onBeforeRecreateActivity(Activity act)
    {
        act.getSharedPreferences("yandex_timer1", Activity.MODE_PRIVATE).edit()
                .putLong(PREF__TIME_FROM_LAST_AD_REQUEST_BEFORE_RECREATE_ACTIVITY, getLastAdRequestTime())
                .apply();
    }

    public void onAfterRecreateActivity(Activity act)
    {
        long lastTime = act.getSharedPreferences("yandex_timer1", Activity.MODE_PRIVATE).getLong(PREF__TIME_FROM_LAST_AD_REQUEST_BEFORE_RECREATE_ACTIVITY, -1);

        // -1 means nothing was saved, so the in-memory value is kept.
        if (lastTime != -1)
            last_ad_request_time = lastTime;
    }

    static class ScreenUtil {

        /**
         * Converts the display size from pixels to dp and rounds it. For example, 1080 px at
         * density 2.75 gives round(392.7) = 393.
         */
        Pair<Integer, Integer> wh()
        {
            final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            return new Pair<>(Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density));
        }
    }
}
