package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.f;

/**
 * Stand-in for Google Sign-In (not the real service): the device has at most one account, and
 * the last signed-in account is kept in static fields for the whole process.
 */
public class a
{
    private static String deviceAccountId;
    private static b      lastSignedIn;

    /** The last signed-in account, or null. */
    public static synchronized b b(Context context)
    {
        return lastSignedIn;
    }

    /** The sign-in client. */
    public static c a(Context context)
    {
        return new c();
    }

    /** The person adds an account to the device (null: none). For the example and tests. */
    public static synchronized void setDeviceAccount(String id)
    {
        deviceAccountId = id;
    }

    /** The person signs out. For the example and tests. */
    public static synchronized void signOut()
    {
        lastSignedIn = null;
    }

    static synchronized f<b> signIn(boolean silent)
    {
        if (silent)
        {
            return lastSignedIn != null ? new f<>(lastSignedIn, null) : new f<>(null, new Exception("Sign-in required"));
        }
        if (deviceAccountId == null)
        {
            return new f<>(null, new Exception("No account on this device"));
        }
        lastSignedIn = new b(deviceAccountId);
        return new f<>(lastSignedIn, null);
    }
}
