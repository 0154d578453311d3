package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a snapshot's metadata (not the real library).
 */
public class e
{
    private final long playedTime;

    public e(long playedTime)
    {
        this.playedTime = playedTime;
    }

    /** Played time in milliseconds; -1 when unknown. */
    public long F()
    {
        return playedTime;
    }
}
