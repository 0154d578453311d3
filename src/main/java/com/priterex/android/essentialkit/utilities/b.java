/*
 * Logs debug, error and warning messages through android.util.Log, all under the one tag
 * CloudServices.
 */
package com.priterex.android.essentialkit.utilities;

import android.util.Log;

/**
 * Logging.
 */
public class b
{
    /**
     * Shared by all three methods, so filtering logcat by this tag shows every message.
     */
    private static final String TAG = "CloudServices";

    /** Debug message. */
    public static void a(String message)
    {
        Log.d(TAG, message);
    }

    /** Error message. */
    public static void b(String message)
    {
        Log.e(TAG, message);
    }

    /** Warning message. */
    public static void e(String message)
    {
        Log.w(TAG, message);
    }
}
