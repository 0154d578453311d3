package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account (not the real library).
 */
public class b
{
    private final String id;

    b(String id)
    {
        this.id = id;
    }

    /** The account's id. */
    public String a()
    {
        return id;
    }
}
