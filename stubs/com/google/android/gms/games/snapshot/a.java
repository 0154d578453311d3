package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a Play Games snapshot (not the real library): a copy of a server snapshot, opened
 * at one version of it.
 */
public class a
{
    public final String  name;
    /** The server version this copy was opened at. */
    public       int     version;
    public       boolean open = true;

    private final b contents;
    private final e metadata;

    public a(String name, int version, byte[] contents, long playedTime)
    {
        this.name = name;
        this.version = version;
        this.contents = new b(contents);
        this.metadata = new e(playedTime);
    }

    /** Metadata. */
    public e p()
    {
        return metadata;
    }

    /** Contents. */
    public b g0()
    {
        return contents;
    }
}
