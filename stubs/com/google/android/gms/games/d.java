package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for the Play Games entry point (not the real library).
 */
public class d
{
    /** The snapshots client of the account. */
    public static o c(Context context, com.google.android.gms.auth.api.signin.b account)
    {
        return new o(account);
    }

    /** The players client of the account. */
    public static n b(Context context, com.google.android.gms.auth.api.signin.b account)
    {
        return new n(account);
    }
}
