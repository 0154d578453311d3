package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a snapshot metadata change and its builder (not the real library).
 */
public class g
{
    public final long playedTime;

    g(long playedTime)
    {
        this.playedTime = playedTime;
    }

    public static class a
    {
        private long playedTime = -1;

        /** Sets the played time in milliseconds. */
        public a c(long playedTimeMillis)
        {
            playedTime = playedTimeMillis;
            return this;
        }

        /** Builds the change. */
        public g a()
        {
            return new g(playedTime);
        }
    }
}
