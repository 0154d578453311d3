package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.e;
import com.google.android.gms.games.snapshot.g;
import com.google.android.gms.tasks.f;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games snapshots client and the game's snapshot server (not the real
 * service). One process is one device; the server's snapshots live in static fields, each with
 * contents, played time, a version and at most one pending conflicting copy.
 */
public class o
{
    private static final Map<String, Slot> slots = new HashMap<>();
    private static       int               conflictCount;

    private final com.google.android.gms.auth.api.signin.b account;

    o(com.google.android.gms.auth.api.signin.b account)
    {
        this.account = account;
    }

    /** Empties the server. For tests. */
    public static void clearServer()
    {
        synchronized (slots)
        {
            slots.clear();
        }
    }

    /**
     * Opens a snapshot: a pending conflict is returned as a conflict, whatever the policy, else
     * an open copy of the current version.
     */
    public f<a<com.google.android.gms.games.snapshot.a>> i(String name, boolean createIfNotFound, int conflictPolicy)
    {
        synchronized (slots)
        {
            if (account == null)
            {
                return new f<>(null, new Exception("Not signed in"));
            }
            Slot slot = slots.get(name);
            if (slot == null)
            {
                if (!createIfNotFound)
                {
                    return new f<>(null, new Exception("Snapshot not found: " + name));
                }
                slot = new Slot();
                slots.put(name, slot);
            }
            com.google.android.gms.games.snapshot.a current = new com.google.android.gms.games.snapshot.a(name, slot.version, slot.contents, slot.playedTime);
            if (slot.conflict != null)
            {
                return new f<>(new a<>(null, new b(slot.conflictId, current, slot.conflict)), null);
            }
            return new f<>(new a<>(current, null), null);
        }
    }

    /**
     * Commits an open copy. A copy opened at an older version becomes the pending conflicting
     * copy.
     */
    public f<e> d(com.google.android.gms.games.snapshot.a snapshot, g change)
    {
        synchronized (slots)
        {
            Slot slot = slots.get(snapshot.name);
            if (!snapshot.open || slot == null)
            {
                return new f<>(null, new Exception("Snapshot is closed"));
            }
            snapshot.open = false;
            byte[] contents = snapshot.g0().h0();
            if (snapshot.version == slot.version)
            {
                slot.store(contents, change.playedTime);
            }
            else
            {
                slot.conflict = new com.google.android.gms.games.snapshot.a(snapshot.name, snapshot.version, contents, change.playedTime);
                slot.conflict.open = false;
                slot.conflictId = snapshot.name + "#" + (++conflictCount);
            }
            return new f<>(new e(change.playedTime), null);
        }
    }

    /** Discards an open copy. */
    public void c(com.google.android.gms.games.snapshot.a snapshot)
    {
        synchronized (slots)
        {
            snapshot.open = false;
        }
    }

    /** Resolves a conflict: the chosen copy becomes the next version and is left open. */
    public f<a<com.google.android.gms.games.snapshot.a>> b(String conflictId, com.google.android.gms.games.snapshot.a snapshot)
    {
        synchronized (slots)
        {
            for (Slot slot : slots.values())
            {
                if (conflictId.equals(slot.conflictId))
                {
                    slot.store(snapshot.g0().h0(), snapshot.p().F());
                    slot.conflict = null;
                    slot.conflictId = null;
                    snapshot.version = slot.version;
                    snapshot.open = true;
                    return new f<>(new a<>(snapshot, null), null);
                }
            }
            return new f<>(null, new Exception("Unknown conflict: " + conflictId));
        }
    }

    /** The intent of the saved games UI. */
    public f<Intent> e(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
    {
        return new f<>(new Intent("stubs.games.SHOW_SAVED_GAMES").putExtra("title", title), null);
    }

    /** The result of an open: data or a conflict. */
    public static class a<T>
    {
        private final T data;
        private final b conflict;

        a(T data, b conflict)
        {
            this.data = data;
            this.conflict = conflict;
        }

        /** Whether this is a conflict. */
        public boolean c()
        {
            return conflict != null;
        }

        public b a()
        {
            return conflict;
        }

        public T b()
        {
            return data;
        }
    }

    /** A conflict between the server's snapshot and a conflicting copy. */
    public static class b
    {
        private final String                                   id;
        private final com.google.android.gms.games.snapshot.a snapshot;
        private final com.google.android.gms.games.snapshot.a conflictingSnapshot;

        b(String id, com.google.android.gms.games.snapshot.a snapshot, com.google.android.gms.games.snapshot.a conflictingSnapshot)
        {
            this.id = id;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String a()
        {
            return id;
        }

        public com.google.android.gms.games.snapshot.a b()
        {
            return snapshot;
        }

        public com.google.android.gms.games.snapshot.a c()
        {
            return conflictingSnapshot;
        }
    }

    private static class Slot
    {
        byte[]                                  contents   = new byte[0];
        long                                    playedTime = -1;
        int                                     version;
        com.google.android.gms.games.snapshot.a conflict;
        String                                  conflictId;

        void store(byte[] contents, long playedTime)
        {
            this.contents = contents;
            this.playedTime = playedTime;
            version++;
        }
    }
}
