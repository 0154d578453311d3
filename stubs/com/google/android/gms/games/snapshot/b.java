package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a snapshot's contents (not the real library).
 */
public class b
{
    private byte[] bytes;

    b(byte[] bytes)
    {
        this.bytes = bytes.clone();
    }

    /** Reads the bytes. */
    public byte[] h0()
    {
        return bytes.clone();
    }

    /** Writes the bytes. */
    public void I(byte[] bytes)
    {
        this.bytes = bytes.clone();
    }
}
