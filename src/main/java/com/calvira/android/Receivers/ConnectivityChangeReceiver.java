/*
 * Answers a broadcast by reading the active network and telling the HomeActivity whether it is
 * online, through that activity's ConnectivityInterface. A context that is not a HomeActivity gets
 * no report at all. Wi-Fi and mobile both count as connected. Any other network type, or no active
 * network, counts as disconnected.
 */
package com.calvira.android.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calvira.android.HomeActivity;
import com.calvira.android.Interfaces.ConnectivityInterface;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static String TAG = "ConnectivityChangeReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "context " + context);

        // The context itself is the interface implementer, so the cast on the next line depends on
        // this check.
        if(context instanceof HomeActivity) {
            final ConnectivityInterface connectivityInterface = (HomeActivity) context;

            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();

            // A null NetworkInfo means there is no active network; both branches guard against it,
            // so null falls through to the disconnected report.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Connected to a WiFi network
                connectivityInterface.isConnected(true);
                Log.e(TAG, "connected wifi");
            } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Connected to a mobile network
                connectivityInterface.isConnected(true);
                Log.e(TAG, "connected mobile");
            } else {
                // Network types other than Wi-Fi and mobile land here as well and are reported as
                // not connected.
                connectivityInterface.isConnected(false);
                Log.e(TAG, "not connected");
            }
        }
    }


}
