/*
 * Reports whether the device is online as an int, 1 or 0, taken from the ConnectivityManager's
 * active network.
 */
package com.priterex.android.essentialkit.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class a
{
    /**
     * @return 1 when the active network is connected, else 0
     */
    public static int a(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network gives 0, the same as a network that exists but is not connected.
        return network != null && network.isConnected() ? 1 : 0;
    }
}
