package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.f;

/**
 * Stand-in for the Google Sign-In client (not the real library).
 */
public class c
{
    /** Silent sign-in: the last signed-in account, or a failure. */
    public f<b> a()
    {
        return com.google.android.gms.auth.api.signin.a.signIn(true);
    }

    /** Interactive sign-in: signs in the device's account, or fails when it has none. */
    public f<b> b()
    {
        return com.google.android.gms.auth.api.signin.a.signIn(false);
    }
}
