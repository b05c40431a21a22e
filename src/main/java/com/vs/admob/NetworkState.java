/*
 * Reports the device's connection type to a caller-supplied callback by listening for
 * connectivity-change broadcasts while an activity is in the foreground. onResume stores the
 * callback and registers one receiver, created on the first call and reused afterward; onPause
 * unregisters it. Each broadcast queries the active network and calls connectWifi, connectMobile
 * or connectNo, or exception if the lookup throws.
 */
package com.vs.admob;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vs.log.Log;

class NetworkState {
    private static final String TAG = NetworkState.class.getSimpleName();


    private BroadcastReceiver mReceiver;
    /**
     * Read when a broadcast arrives rather than when the receiver is built, so the callback from
     * the latest onResume is the one notified.
     */
    private ICallback callback;


    void onResume(final Activity activity, ICallback c) {
        Log.d(TAG, "onResume: ");
        this.callback = c;

        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean callbackResult = false;

                    try {
                        // Uses the activity captured when the receiver was first created, since
                        // later onResume calls reuse the same receiver.
                        ConnectivityManager cm = (ConnectivityManager) activity
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo netInfo = cm.getActiveNetworkInfo();
                            if (netInfo != null) {
                                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                    Log.d(TAG, "WIFI connection");
                                    callback.connectWifi();
                                    callbackResult = true;

                                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    Log.d(TAG, "MOBILE connection");
                                    callback.connectMobile();
                                    callbackResult = true;

                                }
                            }
                        }

                        // Any other network type, no active network, or no ConnectivityManager all
                        // fall through to connectNo.
                        if (!callbackResult) {
                            Log.d(TAG, "No connection");
                            callback.connectNo();
                        }

                    } catch (Exception ex) {
                        Log.e(TAG, "onResume: ", ex);
                        callback.exception(ex);
                    }
                }
            };
        }

        activity.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void onPause(Activity activity) {
        Log.d(TAG, "onPause: ");
        // unregisterReceiver throws for a receiver not currently registered; that is swallowed, so
        // pausing twice does not fail.
        try {
            if (mReceiver != null) {
                activity.unregisterReceiver(mReceiver);
            }
        } catch (Exception ex) {
        }
    }


    public interface ICallback {
        void connectWifi();
        void connectMobile();
        void connectNo();
        void exception(Exception ex);
    }


}
