package com.google.android.gms.tasks;

/**
 * Stand-in for the Tasks library's on-success listener (not the real library).
 */
public interface d<T>
{
    void a(T result);
}
