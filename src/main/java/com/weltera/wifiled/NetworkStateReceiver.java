/*
 * Broadcast receiver that checks the active network of its FontActivity on each broadcast it
 * receives and reports the result through showMessage. It looks up the connectivity service
 * through the activity, not through the context passed in.
 */
package com.weltera.wifiled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xb2jianyi.wifiled.R;

class NetworkStateReceiver extends BroadcastReceiver {
    final FontActivity activity;

    NetworkStateReceiver(FontActivity activity) {
        super();
        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // get the ConnectivityManager
        ConnectivityManager conMg = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // get NetworkInfo object
        NetworkInfo info = conMg.getActiveNetworkInfo();
        // No active network gives a "no network" message. Among connected types only mobile data
        // gets a message; any other type, such as Wi-Fi, is silent.
        if (info == null) {
            activity.showMessage(activity.getResources().getString(
                    R.string.No_Network));
        } else {

            int netType = info.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    activity.showMessage(activity.getResources().getString(
                            R.string.Netword_Info));
                    break;
                default:
                    break;
            }
        }
    }

}
