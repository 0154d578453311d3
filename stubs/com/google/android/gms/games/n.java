package com.google.android.gms.games;

import com.google.android.gms.tasks.f;

/**
 * Stand-in for the Play Games players client (not the real library).
 */
public class n
{
    private final com.google.android.gms.auth.api.signin.b account;

    n(com.google.android.gms.auth.api.signin.b account)
    {
        this.account = account;
    }

    /** The current player, or a failure when no account is signed in. */
    public f<h> a()
    {
        return account != null ? new f<>(new h(), null) : new f<>(null, new Exception("Not signed in"));
    }
}
