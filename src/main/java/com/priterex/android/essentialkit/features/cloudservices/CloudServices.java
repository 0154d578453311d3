package com.priterex.android.essentialkit.features.cloudservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.games.d;
import com.google.android.gms.games.o;
import com.google.android.gms.games.snapshot.a;
import com.google.android.gms.games.snapshot.e;
import com.google.android.gms.games.snapshot.g;
import com.google.android.gms.tasks.b;
import com.google.android.gms.tasks.f;
import com.priterex.android.essentialkit.common.BytesWrapper;
import com.priterex.android.essentialkit.common.ConnectorFragment;
import com.priterex.android.essentialkit.common.interfaces.IFeature;
import com.priterex.android.essentialkit.common.interfaces.IFragmentResultListener;
import com.priterex.android.essentialkit.features.socialauth.GoogleAuth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Cloud services wrapper class that abstracts GMS Snapshot API's
 */
public class CloudServices implements IFeature
{
    /**
     * Application context
     */
    private       Context                           context;

    /**
     * Prefix marking a stored string value as Base64-encoded bytes instead of a plain String.
     */
    private final String                            BASE_64_PREFIX                    = "BASE64";
    /**
     * Version code written to the snapshot on commit.
     */
    private final int                               CLOUD_SERVICES_VERSION_CODE       = 2;
    /**
     * Listener that acts as a bridge between native and android code.
     * Useful when data is updated by <code>CloudServices</code> and needs to notify native layer.
     */
    private       ICloudServices.IExternalDataChangedListener externalDataChangedListener;
    /**
     * Prefix of the snapshot name.
     * The full name depends on the google play account.
     */
    private final String               snapshotPrefixName          = "cpnp-snapshot";
    /**
     * TAG with class name
     */
    private final String               TAG                         = "CloudServices";
    /**
     * Duration that determines how often the syncronization needs to occur
     */
    private       long                 syncInterval                = 30000;
    /**
     * Local copy of google snapshot
     */
    private       SnapshotData         localSnapshot;
    /**
     * List of syncronize listeners
     */
    List<ICloudServices.ISyncronizeListener> syncronizeListeners             = new ArrayList<>();
    /**
     * Currently opened snapshot
     * <p>
     * NOTE: One should be very cautious and should only use this reference in AFTER {@code openSnapshot} is requested.
     */
    private       a              currentOpenedSnapshot       = null;
    /**
     * Time stamp that holds the timestamp of last snapshot commit time
     */
    private       long                 lastSyncTimestamp           = 0;
    /**
     * the previous account signed in to google play games services.
     */
    private       String               previousAccountId           = null;
    /**
     * User changed listener that needs to be return to user if google play games account changes
     */
    private       ICloudServices.IOnUserChangedListener userChangedListener;
    /**
     * state of syncronization
     */
    boolean isSyncronizing;
    /**
     * Timestamp of the last finished syncronization
     */
    long    lastSyncronizeTimestamp;
    /**
     * Stores the sycronizations reason.
     */
    ExternalChangeReason changeReason;
    /**
     * Intial sync state
     */
    boolean              initialSyncSuccessful;

    /**
     * Interval caller thread calling syncronize
     */
    Thread syncronizeCaller;

    public CloudServices(Context mContext)
    {
        this.context = mContext;
        //initialize last sync time
        lastSyncTimestamp = System.currentTimeMillis();
        // The local copy is backed by the SharedPreferences file "CloudServicesLocalCopy", so
        // unsynced values survive an app restart. Because lastSyncTimestamp is set just above, the
        // first sync counts session time from construction.
        localSnapshot = new SnapshotData(new PersistentDataStore(context, "CloudServicesLocalCopy"));
    }

    /**
     * Returns instance of SnapshotsClient
     *
     * @return SnapshotClient from google play services library
     */
    private o getSnapshotClient()
    {
        return d.c(context
                , com.google.android.gms.auth.api.signin.a.b(context));
    }

    /**
     * Closes current snapshot which is synced with server
     *
     * @param playTime Play time for this session
     * @param listener Listener to notify final state of cloud services close function
     */
    private void closeSnapshot(long playTime, final ICloudServices.ICloseSnapshotListener listener)
    {
        // Must only follow a successful openSnapshot. The listener must be non-null, since both
        // outcomes call it.
        if (currentOpenedSnapshot == null)
        {
            listener.onFailure("Open snapshot before saving.");
            return;
        }

        com.priterex.android.essentialkit.utilities.b.a("Preparing to commit snapshot...");

        //Get the past played time and add the session play time
        long totalPlayedTime = currentOpenedSnapshot.p().F();
        com.priterex.android.essentialkit.utilities.b.a("Past played Time : " + totalPlayedTime + " Current Session Time : " + playTime);
        // A negative stored total is treated as zero before the session time is added. For
        // example, -1 stored plus a 5000 ms session gives 5000, and 8000 stored plus 5000 gives
        // 13000.
        totalPlayedTime = (totalPlayedTime < 0 ? 0 : totalPlayedTime) + playTime;

        // Captured in a local because currentOpenedSnapshot is cleared below, before the commit
        // callback runs.
        final a snapshot      = currentOpenedSnapshot;
        //Current local tag version of snapshot. Because if commit fails we need to revert back
        final long                               previousTag   = localSnapshot.getTag();
        final o                 client        = getSnapshotClient();

        //Write the local copy into the snapshot only if it was modified
        if (localSnapshot.isWriteDirty())
        {
            com.priterex.android.essentialkit.utilities.b.a("New changes found... committing..." + localSnapshot.toString());

            // The new tag is the commit time. On the next open, hasSameTag compares it with the
            // server copy to tell whether someone else wrote since. When nothing is dirty, the tag
            // and contents stay as opened.
            final long currentTime = System.currentTimeMillis();
            localSnapshot.setTag(currentTime);
            localSnapshot.setVersionCode(CLOUD_SERVICES_VERSION_CODE);
            //Write the local copy as snapshot contents
            snapshot.g0().I(localSnapshot.toString(true).getBytes(com.priterex.android.essentialkit.utilities.d.a));
            //Reset all the dirty flags once the data is written, so that values set while the
            //commit is in flight stay dirty.
            localSnapshot.clearDirtyFlags();
        }

        // Metadata change carrying the updated total played time
        final g metadata = new g.a().c(totalPlayedTime).a();

        com.priterex.android.essentialkit.utilities.b.a("Total Played Time - " + totalPlayedTime + "Played time for this session - " + playTime);

        com.priterex.android.essentialkit.utilities.b.a("Closing snapshot...");
        // Commit is asynchronous. On a failure the tag is set back below, which marks the local
        // copy dirty again, so the same local changes are written again on the next sync.
        client.d(snapshot, metadata).b(new b<e>()
        {
            public void a(f<e> opTask)
            {
                com.priterex.android.essentialkit.utilities.b.a("Finished closing snapshot...");

                if (opTask.j())
                {
                    //If no error update last sync time with current time stamp
                    lastSyncTimestamp = System.currentTimeMillis();
                    listener.onSuccess();
                }
                else
                {
                    com.priterex.android.essentialkit.utilities.b.a("Error committing to snapshot");
                    //If there is an error, revert the tag and discard the snapshot
                    localSnapshot.setTag(previousTag);
                    // The failed snapshot is discarded so the next open starts from the server
                    // state.
                    client.c(snapshot);
                    listener.onFailure(opTask.f().getMessage());
                }
            }
        });

        // Cleared right after the commit is started, not in the callback. A following openSnapshot
        // therefore opens a new snapshot instead of reusing the one being committed.
        currentOpenedSnapshot = null;
    }

    /**
     * Contines opening snapshot with a valid snapshot reference. Reference can be of
     * resolved conflict or snapshot reference returned by google play services.
     *
     * @param snapshot Snapshot to be used for reading data
     * @param listener Listener to notify final state of open snapshot statement.
     */
    final void continueOpeningSnapshot(a snapshot, ICloudServices.IOpenSnapshotListener listener)
    {
        try
        {
            // Stored before reading, so even if reading fails the next openSnapshot reuses this
            // snapshot rather than opening another.
            currentOpenedSnapshot = snapshot;

            //Create a temporary snapshot container that holds data received from server
            byte[] data = snapshot.g0().h0();
            SnapshotData externalCopy = new SnapshotData(new MemoryDataStore());
            externalCopy.load(data);

            //If this is initial sync force set change reason to Initial sync.
            if (!initialSyncSuccessful)
            {
                // Before the first successful sync, every open is reported as InitialSync,
                // overriding ServerSync or UserChange.
                changeReason = ExternalChangeReason.InitialSync;
            }

            //If the tags differ, or on initial sync or user change, the local copy is updated
            //from the server copy and the changed keys are notified to the external data listener.
            if (!externalCopy.hasSameTag(localSnapshot) || changeReason == ExternalChangeReason.InitialSync || changeReason == ExternalChangeReason.UserChange)
            {
                //Local version and external copy version different. Could be because of
                //1. if it is an initial sync
                //2. syncronization
                //3. User Change
                com.priterex.android.essentialkit.utilities.b.a(String.format("Server version tag[%d] is different from local version tag[%d]"
                        , externalCopy.getTag()
                        , localSnapshot.getTag()));
                // Changed keys are computed before updateFrom, because the comparison needs the
                // local values as they were before the server copy is applied.
                List<String> changedKeys = externalCopy.getChangedKeys(localSnapshot, false);

                com.priterex.android.essentialkit.utilities.b.a("External Copy : " + externalCopy);
                com.priterex.android.essentialkit.utilities.b.a("Local Copy : " + localSnapshot);

                //Update data from server copy
                localSnapshot.updateFrom(externalCopy);

                com.priterex.android.essentialkit.utilities.b.a("Updated local Copy with server copy : " + localSnapshot);

                // On InitialSync or UserChange the listener fires even when no key changed, with
                // an empty array.
                if (changedKeys.size() > 0 || changeReason == ExternalChangeReason.InitialSync || changeReason == ExternalChangeReason.UserChange)
                {
                    //External data changed
                    com.priterex.android.essentialkit.utilities.b.a("Found conflicting keys : " + changedKeys.size() + " Change reason : " + changeReason);
                    if (externalDataChangedListener != null)
                    {
                        externalDataChangedListener.onChange(changeReason, changedKeys.toArray(new String[changedKeys.size()]));
                    }
                    else
                    {
                        com.priterex.android.essentialkit.utilities.b.e("No external data changed listener found. Set one with setExternalDataChangedListener");
                    }
                }
            }

            //When successfully read from external snapshot. Hand the control back.
            listener.onSuccess();

        }
        catch (Exception e)
        {
            com.priterex.android.essentialkit.utilities.b.b("Error while reading Snapshot. Try again later..." + e);
            // Any exception while reading or parsing the server data ends up here. The local copy
            // is left untouched if load failed.
            listener.onFailure(e.getMessage());
        }
    }

    /**
     * Initialise connection state to google play games services.
     *
     * @param listener Listener to notify current initialise state of cloud services
     */
    private void initialise(final ICloudServices.IInitialiseListener listener, boolean interactive)
    {
        com.priterex.android.essentialkit.utilities.b.a("Connecting...");
        final GoogleAuth gmsLogin = GoogleAuth.getInstance(this.context);
        // When an account is already signed in, success is reported at once without authenticating
        // again.
        if(!gmsLogin.hasLastSignedInAccount()){
            // Requires context to be an Activity, otherwise the cast below throws
            // ClassCastException. Authenticate takes the opposite flag, silent.
            Runnable authenticationRun = () -> {
                //Always call api's from ui thread.
                gmsLogin.Authenticate(new InitialiseAuthenticationListener(this, listener), !interactive);
            };
            ((Activity) context).runOnUiThread(authenticationRun);
        }
        else{
            if (listener != null)
            {
                listener.onSuccess();
            }
        }
    }

    /**
     * Opens a new snapshot or resumes with current opened snapshot.
     *
     * @param listener Listener to notify the state of open request
     */
    private void openSnapshot(final ICloudServices.IOpenSnapshotListener listener)
    {
        com.priterex.android.essentialkit.utilities.b.a("Opening snapshot...");

        //Initially the reason for change is server sync
        changeReason = ExternalChangeReason.ServerSync;

        //Get the current signed in account
        final GoogleAuth gmsLogin = GoogleAuth.getInstance(context);
        //Get the player id, which is unique across devices. This player id can be used with
        //other server software and analytics.
        final String currentPlayerId = gmsLogin.getPlayerId();

        //User changed...
        if ((previousAccountId == null && currentPlayerId != null) || (previousAccountId != null && !previousAccountId.equals(currentPlayerId)))
        {
            //Player changed..
            if (userChangedListener != null)
            {
                userChangedListener.onChange(currentPlayerId);
            }
            //Set change reason to user change
            changeReason = ExternalChangeReason.UserChange;

            //Reset currently open snapshot to null
            currentOpenedSnapshot = null;

            //Reset local copy to empty only if new user is logged in
            if (previousAccountId != null)
            {
                localSnapshot.load(new JSONObject());
            }
            //Else account id is null from the start. So don't reset anything
        }

        // Stored even when null, so a later sign-in is seen as a user change.
        previousAccountId = currentPlayerId;

        //Snapshot location is unique across each user.
        final String snapshotName = snapshotPrefixName + "-" + currentPlayerId;

        //Get snapshot client
        final o snapshotClient = getSnapshotClient();

        if (currentOpenedSnapshot != null)
        {
            //Snapshot is already open. Don't open one more instance.
            com.priterex.android.essentialkit.utilities.b.a("Already opened the snapshot. Yet to get saved.");
            // Reuses the snapshot left open by an earlier open whose close never ran.
            continueOpeningSnapshot(currentOpenedSnapshot, listener);
            return;
        }

        try
        {
            snapshotClient.i(snapshotName, true, 1).b(new SnapshotOpenCallback(this, snapshotClient, listener));
        }
        catch (Exception e)
        {
            // Only exceptions thrown while starting the request arrive here. Asynchronous failures
            // go through SnapshotOpenCallback.
            listener.onFailure(e.getMessage());
        }
    }

    /**
     * Retrieve bool value from local copy of snapshot
     */
    public boolean getBool(String key)
    {
        Object objVal = localSnapshot.getValue(key);
        boolean retVal = false;
        if (objVal != null)
        {
            // A missing key gives false. A stored value that is not a Boolean throws
            // ClassCastException.
            retVal = (boolean)objVal;
        }
        com.priterex.android.essentialkit.utilities.b.a("Get bool : "+retVal);
        return retVal;
    }

    /**
     * Get the value stored for a given key as array of bytes.
     * Value stored is of format, BASE64VALUE
     *
     * @param key Storage key
     * @return Byte array wrapper.
     */
    public BytesWrapper getByteArray(String key)
    {
        // Values written by setByteArray carry BASE_64_PREFIX. Any other string is returned as its
        // raw bytes.
        String value = getString(key);
        if (value == null)
        {
            return new BytesWrapper(null);
        }

        byte[] rawBytes;
        if (value.startsWith(BASE_64_PREFIX))
        {
            //Values with the prefix hold Base64-encoded bytes
            rawBytes = Base64.decode(value.substring(BASE_64_PREFIX.length()), Base64.DEFAULT);
        }
        else
        {
            // Uses the same charset constant that closeSnapshot uses to encode the snapshot
            // contents.
            rawBytes = value.getBytes(com.priterex.android.essentialkit.utilities.d.a);
        }

        return new BytesWrapper(rawBytes);
    }

    /**
     * Retrieves local copy of snapshot as string. This string is pure JSON representation of snapshot.
     */
    public String getSnapshot()
    {
        return localSnapshot.toString();
    }

    /**
     * Returns value associated with given key, or 0 if value is non existent
     */
    public double getDouble(String key)
    {
        Object objVal = localSnapshot.getValue(key);
        double retVal = 0;
        if (objVal != null)
        {
            // A missing key gives 0. The store keeps a double as a Float, and a whole number from
            // the server as a Long, so any stored Number is read as a double.
            retVal = ((Number)objVal).doubleValue();
        }
        return retVal;
    }

    /**
     * Get the value stored associated with given key
     *
     * @return value of given key, or 0 if value is non existent
     */
    public long getLong(String key)
    {
        Object objVal = localSnapshot.getValue(key);
        long retVal = 0;
        if (objVal != null)
        {
            // A missing key gives 0. The stored object must be a Long, or the cast throws.
            retVal = (Long) objVal;
        }
        return retVal;
    }

    /**
     * Returns value of associated key as a string.
     */
    public String getString(String key)
    {
       // A missing value gives null, which getByteArray relies on.
       Object objVal = localSnapshot.getValue(key);
       return objVal == null ? null : String.valueOf(objVal);
    }

    /**
     * Shows the saved games UI.
     */
    private void showSavedGamesUI()
    {
        // Requires context to be an Activity for launching the intent. The result returned from
        // the UI is ignored.
        d.c(context, com.google.android.gms.auth.api.signin.a.b(context)).e("Saved Slots", true, true, 5).e(new com.google.android.gms.tasks.d<Intent>()
        {
            public void a(Intent intent)
            {
                ConnectorFragment.launchIntent(intent, (Activity) context, new IFragmentResultListener()
                {
                    @Override
                    public void onResult(int resultCode, Intent data, boolean neverAskAgain)
                    {
                    }
                });
            }
        });
    }

    /**
     * Internal function of syncronize.
     */
    private synchronized void syncronizeInternal(final ICloudServices.ISyncronizeListener listener, boolean interactive)
    {
        //Add to listeners list.
        if (listener != null)
        {
            // Queued before the in-progress check, so a caller arriving during a running sync is
            // notified when that sync finishes.
            syncronizeListeners.add(listener);
        }
        if (isSyncronizing)
        {
            com.priterex.android.essentialkit.utilities.b.a("Scynronize is already progresss...");
            //Already their is an instance syncronizaing. No need to continue
            return;
        }

        // Set before initialise is called, so the interval thread sees a sync in progress as soon
        // as syncronizeInternal returns.
        isSyncronizing = true;
        com.priterex.android.essentialkit.utilities.b.a("Started syncronizing...");

        initialise(new ICloudServices.IInitialiseListener()
        {
            @Override
            public void onSuccess()
            {
                openSnapshot(new ICloudServices.IOpenSnapshotListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        //If this is first syncronize.
                        if (!initialSyncSuccessful)
                        {
                            //Set this to true than
                            initialSyncSuccessful = true;
                        }
                        long currentTime = System.currentTimeMillis();
                        // Measured from the last successful commit, so time from a failed sync is
                        // carried into the next one. Last commit at 10000 ms and now 40000 ms adds
                        // 30000 ms.
                        long elapsedTime = currentTime - lastSyncTimestamp;

                        //Close the snapshot
                        closeSnapshot(elapsedTime, new ICloudServices.ICloseSnapshotListener()
                        {
                            @Override
                            public void onSuccess()
                            {
                                onSyncronizeFinished(null);
                            }

                            @Override
                            public void onFailure(String error)
                            {
                                onSyncronizeFinished(error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String error)
                    {
                        onSyncronizeFinished(error);
                    }
                });
            }


            @Override
            public void onFailed(String error)
            {
                // Login failures skip opening and closing, and every queued listener gets this
                // prefixed message.
                onSyncronizeFinished("Unable to login to google play services : " + error);
            }
        }, interactive);

    }

    /**
     * Remove all the keys from snapshot.
     */
    public void removeAllKeys()
    {
        Iterator<String> keys = localSnapshot.getKeys(false);
        while (keys.hasNext())
        {
            String key = keys.next();
            removeKey(key);
        }
    }

    /**
     * Remove a saved value from local copy of snapshot
     */
    public void removeKey(String key)
    {
        localSnapshot.remove(key);
    }

    /**
     * Sets the boolean value in snapshot data
     * This function doesn't save value to server.
     *
     * @param key   Storage key
     * @param value Storage value
     */
    public void setBool(String key, boolean value)
    {
        localSnapshot.setValue(key, value);
    }

    /**
     * Store the byte array as base 64 encoded string value
     *
     * @param key   Storage key
     * @param value Storage value
     */
    public void setByteArray(String key, BytesWrapper value)
    {
        // value must be non-null. The prefix lets getByteArray tell encoded bytes from plain
        // strings, and Base64.DEFAULT decoding accepts the line breaks DEFAULT encoding inserts.
        String base64EncodedString = new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
        localSnapshot.setValue(key, BASE_64_PREFIX + base64EncodedString);
    }

    /**
     * Sets the double value in snapshot data
     *
     * @param key   Storage key
     * @param value Storage value
     */
    public void setDouble(String key, double value)
    {
        localSnapshot.setValue(key, value);
    }


    /**
     * Set the listener to native to return on data change
     *
     * @param externalDataChangedListener External data change listener
     */
    public void setExternalDataChangedListener(ICloudServices.IExternalDataChangedListener externalDataChangedListener)
    {
        this.externalDataChangedListener = externalDataChangedListener;
    }

    /**
     * Sets the long value int snapshot data
     *
     * @param key   Storage key
     * @param value Storage value
     */
    public void setLong(String key, long value)
    {
        localSnapshot.setValue(key, value);
    }

    /**
     * Sets the String value in snapshot data
     *
     * @param key   Storage key
     * @param value Storage value
     */
    public void setString(String key, String value)
    {
        localSnapshot.setValue(key, value);
    }

    /**
     * Sets the interval at which the syncronization needs to happen. Value is in seconds.
     *
     * @param value Syncronization interval
     */
    public void setSyncInterval(float value)
    {
        // Seconds to milliseconds, e.g. 2.5 becomes 2500 and fractions of a millisecond are
        // dropped. The running interval thread picks up the new value on its next check.
        syncInterval = (long) (value * 1000F);
    }

    /**
     * When account changes midway through game, the managed listener should get notified.
     *
     * @param listener Listener instance
     */
    public void setUserChangedListener(ICloudServices.IOnUserChangedListener listener)
    {
        this.userChangedListener = listener;
    }

    /**
     * Syncronizes the local copy with the cloud snapshot.
     *
     * @param listener Listener to notify final state of syncronization request
     */
    public void syncronize(final ICloudServices.ISyncronizeListener listener)
    {
        // Explicit calls may sign in interactively. Syncs started by the interval thread pass
        // false and sign in silently.
        syncronizeInternal(listener, true);
    }

    @Override
    public String getFeatureName()
    {
        return "Cloud Services";
    }

    /**
     * Notifies all the listener and continue doing the interval sync..
     *
     * @param error Error of sync process if any
     */
    public synchronized void onSyncronizeFinished(String error)
    {
        // error decides whether each queued listener gets onSuccess or onFailure.
        for (ICloudServices.ISyncronizeListener listener : syncronizeListeners)
        {
            if(com.priterex.android.essentialkit.utilities.d.c(error)){
                listener.onSuccess();
            }else{
                listener.onFailure(error);
            }
        }
        //Clear listeners list
        syncronizeListeners.clear();

        isSyncronizing = false;
        com.priterex.android.essentialkit.utilities.b.a("Finished syncronizing...  Error = " + error);
        lastSyncronizeTimestamp = System.currentTimeMillis();
        // The interval thread is started at most once, and only after a finish that passes the
        // d.c(error) check following a successful initial sync.
        if (syncronizeCaller == null && com.priterex.android.essentialkit.utilities.d.c(error) && initialSyncSuccessful)
        {
            syncronizeCaller = new Thread(() -> {
                // The loop never exits, and an interrupt only prints a stack trace.
                while (true)
                {
                    // With the default syncInterval of 30000 ms, a sync starts only when 30 s have
                    // passed since the last finish and none is running.
                    if ((System.currentTimeMillis() - lastSyncronizeTimestamp) >= syncInterval && !isSyncronizing && com.priterex.android.essentialkit.utilities.a.a(context) == 1)
                    {
                        com.priterex.android.essentialkit.utilities.b.a("Syncronizing...");
                        syncronizeInternal(null, false);
                        // Loops without sleeping. syncronizeInternal has already set
                        // isSyncronizing, so the next check falls through to the sleep.
                        continue;
                    }
                    try
                    {
                        // Sleeps a full interval after a failed check. With 30 s, a check at 29.9
                        // s after a finish delays the next sync to about 59.9 s.
                        Thread.sleep(syncInterval);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            syncronizeCaller.start();
        }
    }

}
