/*
 * Routes the app's optional features, meaning remote config flags, banner ads and rating prompts,
 * through one class whose nested wrappers delegate to XFirebase, XAdMob and XAppRate. The firebase
 * wrappers are static pass-throughs with no state. The admob and apprate wrappers are instances
 * that create their delegate lazily and skip calls that arrive before it exists.
 */
package ru.dalvilix.safenotelite._prolite;

import android.app.Activity;
import android.content.Context;

public class ProLite {

    /**
     * Any package name containing the substring "lite" counts as the lite build; the check is
     * case-sensitive.
     */
    public static boolean isLite(Context $) {
        return $.getPackageName().contains("lite");
    }

    public static class firebase {
        public static void onAppCreate() {
            XFirebase.onAppCreate();
        }

        public static boolean ads_banner_1_on() {
            return XFirebase.ads_banner_1_on();
        }

        public static long ads_banner_1_on_if_notes_count_x() {
            return XFirebase.ads_banner_1_on_if_notes_count_x();
        }

        public static boolean menu_bottom_only() {
            return XFirebase.menu_bottom_only();
        }

        public static boolean goo_else_yan_ads() {
            return XFirebase.goo_else_yan_ads();
        }

        public static boolean ads_banner_1_bottom_always() {
            return XFirebase.ads_banner_1_bottom_always();
        }
    }

    public static class admob {
        private XAdMob mAdMob;

        /**
         * Before the first onResume there is no delegate, so a pause does nothing.
         */
        public void onPause(Activity $) throws Exception {
            if (mAdMob != null) mAdMob.onPause($);
        }

        public void onDestroy() {
            if (mAdMob != null) mAdMob.onDestroy();
        }

        /**
         * The delegate is created on the first resume so that later pause and destroy calls reach
         * it. Any exception from creating it or resuming it is swallowed, so the activity's resume
         * goes on regardless.
         */
        public void onResume(Activity $) {
            try {
                if (mAdMob == null) {
                    mAdMob = new XAdMob();
                }
                mAdMob.onResume($);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static class apprate {
        private XAppRate appRate;

        public void onCreate(Activity $, int appIconResId, String appName) {
            // The delegate is kept across calls, but each onCreate still rebuilds its rater inside
            // XAppRate.
            if (appRate == null) appRate = new XAppRate();
            appRate.onCreate($, appIconResId, appName);
        }

        /**
         * The guard keeps onStart from reaching XAppRate before onCreate has built its rater.
         */
        public void onStart() {
            if (appRate != null) appRate.onStart();
        }
    }
}
