package com.google.android.gms.tasks;

/**
 * Stand-in for the Tasks library's on-complete listener (not the real library).
 */
public interface b<T>
{
    void a(f<T> task);
}
