package com.google.android.gms.games;

/**
 * Stand-in for a Play Games player (not the real library); the plug-in only passes it on.
 */
public class h
{
    h()
    {
    }
}
