package com.priterex.android.essentialkit.features.cloudservices;

/**
 * Why the local copy was changed from outside: the first sync, a newer server copy, or another
 * player signing in.
 */
public enum ExternalChangeReason
{
    InitialSync,
    ServerSync,
    UserChange
}
