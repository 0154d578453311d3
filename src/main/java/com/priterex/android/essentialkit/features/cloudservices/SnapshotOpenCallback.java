/*
 * Receives the result of the open request made in CloudServices.openSnapshot and passes one
 * snapshot, with the same listener, to continueOpeningSnapshot. When result.c() is true, it keeps
 * one of two snapshots by comparing their p().F() values and continues through
 * SnapshotConflictCallback; if the task fails, it reports to the listener instead.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import com.google.android.gms.games.o;
import com.google.android.gms.games.snapshot.a;
import com.google.android.gms.tasks.b;
import com.google.android.gms.tasks.f;

class SnapshotOpenCallback implements b<o.a<a>> {
    final CloudServices cloudServices;
    final o snapshotClient;
    final ICloudServices.IOpenSnapshotListener listener;

    SnapshotOpenCallback(CloudServices cloudServices, o snapshotClient, ICloudServices.IOpenSnapshotListener listener) {
        this.cloudServices = cloudServices;
        this.snapshotClient = snapshotClient;
        this.listener = listener;
    }

    @Override
    public void a(f<o.a<a>> openTask)
    {
        //Inspect task result to determine success or failure
        if (openTask.j())
        {
            //Handle conflict
            o.a<a> result = openTask.g();
            if (result.c())
            {

                o.b conflict = result.a();
                a snapshot = conflict.b();
                a conflictSnapshot = conflict.c();

                // Keep the snapshot with the longer played time.
                a resolvedSnapshot = snapshot.p().F() > conflictSnapshot.p()
                        .F() ? snapshot : conflictSnapshot;

                // The pick above uses strict >, so on a tie (say 5000 and 5000) conflict.c()'s
                // snapshot is kept; that same object is what SnapshotConflictCallback continues
                // with.
                snapshotClient.b(conflict.a(), resolvedSnapshot).b(new SnapshotConflictCallback(this, resolvedSnapshot));
            }
            else
            {
                // There was no conflict, proceed to work on "snapshot".
                a snapshot = result.b();
                cloudServices.continueOpeningSnapshot(snapshot, listener);
            }

        }
        else
        {
            com.priterex.android.essentialkit.utilities.b.b("Error while loading: " + openTask.f().getMessage());
            // In syncronize this failure ends the round through onSyncronizeFinished with the same
            // message.
            listener.onFailure(openTask.f().getMessage());
        }
    }
}
