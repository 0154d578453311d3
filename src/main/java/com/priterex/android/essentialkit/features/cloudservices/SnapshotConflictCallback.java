/*
 * Runs after the conflict step started by SnapshotOpenCallback and continues opening with the
 * snapshot that callback picked, reusing its CloudServices and listener.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import com.google.android.gms.games.o;
import com.google.android.gms.games.snapshot.a;
import com.google.android.gms.tasks.b;
import com.google.android.gms.tasks.f;

class SnapshotConflictCallback implements b<o.a<a>> {
    final SnapshotOpenCallback parent;
    final a snapshot;

    SnapshotConflictCallback(SnapshotOpenCallback parent, a resolvedSnapshot) {
        this.parent = parent;
        this.snapshot = resolvedSnapshot;
    }

    @Override
    public void a(f<o.a<a>> task)
    {
        // The listener later gets onSuccess or onFailure from continueOpeningSnapshot.
        parent.cloudServices.continueOpeningSnapshot(snapshot, parent.listener);
    }
}
