/*
 * Runs CloudServices sync against the snapshot server in o and the sign-in state in a, both held
 * in static fields and reset before each test. Helpers act as a second device by opening and
 * committing the same snapshot directly. This lets the tests check upload and restore, login
 * failure, reported keys, a player switch, conflict resolution by played time and the interval
 * sync.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.a;
import com.google.android.gms.games.d;
import com.google.android.gms.games.o;
import com.google.android.gms.games.snapshot.g;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sync jobs, run as the engine runs them, against the stand-in server in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesSyncTest
{
    /**
     * Player-1's snapshot name; the player-2 test shows that the name follows the signed-in
     * player's id.
     */
    private static final String PLAYER_1_SNAPSHOT = "cpnp-snapshot-player-1";

    private Activity      activity;
    private CloudServices cloudServices;
    /**
     * Each external change, recorded as the reason followed by its sorted keys, for example
     * ServerSync[b, c].
     */
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp()
    {
        o.clearServer();
        a.signOut();
        a.setDeviceAccount("player-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cloudServices = new CloudServices(activity);
        // The interval thread outlives the test: keep it asleep.
        cloudServices.setSyncInterval(3600);
        cloudServices.setExternalDataChangedListener((reason, keys) -> {
            Arrays.sort(keys);
            changes.add(reason + Arrays.toString(keys));
        });
    }

    private String sync(CloudServices services)
    {
        String[] result = new String[1];
        services.syncronize(new ICloudServices.ISyncronizeListener()
        {
            @Override
            public void onSuccess()
            {
                result[0] = "success";
            }

            @Override
            public void onFailure(String error)
            {
                result[0] = error;
            }
        });
        // Idling runs the sync until it calls back; the result stays null if neither callback ran.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** Another device opens the snapshot through the stand-in's snapshots client. */
    private com.google.android.gms.games.snapshot.a open(String name)
    {
        // Returns the open copy of the named snapshot, created if absent; while a conflict is
        // pending, b() is null.
        return d.c(activity, a.b(activity)).i(name, true, 1).g().b();
    }

    /** Another device commits its copy under a new tag. */
    private void commit(com.google.android.gms.games.snapshot.a snapshot, JSONObject values, long playedTime) throws Exception
    {
        values.put("cpnp-snapshot-tag-key", System.nanoTime());
        snapshot.g0().I(values.toString().getBytes(StandardCharsets.UTF_8));
        // A copy opened before a newer commit becomes the server's pending conflict rather than
        // its next version.
        assertTrue(d.c(activity, a.b(activity)).d(snapshot, new g.a().c(playedTime).a()).j());
    }

    private JSONObject contents(com.google.android.gms.games.snapshot.a snapshot) throws Exception
    {
        return new JSONObject(new String(snapshot.g0().h0(), StandardCharsets.UTF_8));
    }

    @Test
    public void syncCommitsTheLocalCopyAndAFreshInstallGetsItBack() throws Exception
    {
        cloudServices.setString("name", "hero");
        cloudServices.setLong("coins", 7);

        assertEquals("success", sync(cloudServices));

        com.google.android.gms.games.snapshot.a server = open(PLAYER_1_SNAPSHOT);
        JSONObject saved = contents(server);
        assertEquals("hero", saved.getString("name"));
        assertEquals(7, saved.getLong("coins"));
        // The upload adds version code 2 and a positive tag to the values, and its played time is
        // non-negative, unlike the -1 of a slot that was never committed.
        assertEquals(2, saved.getInt("cpnp-snapshot-version-code-key"));
        assertTrue(saved.getLong("cpnp-snapshot-tag-key") > 0);
        assertTrue(server.p().F() >= 0);

        // Clearing the preferences file acts as a fresh install, so the new instance can only get
        // the values from the server.
        activity.getSharedPreferences("CloudServicesLocalCopy", Context.MODE_PRIVATE).edit().clear().commit();
        CloudServices reinstalled = new CloudServices(activity);
        reinstalled.setSyncInterval(3600);
        assertEquals("success", sync(reinstalled));
        assertEquals("hero", reinstalled.getString("name"));
        assertEquals(7, reinstalled.getLong("coins"));
    }

    @Test
    public void syncWithoutAccountFailsToLogin()
    {
        // With no device account and nobody signed in since setUp, both silent and interactive
        // sign-in fail.
        a.setDeviceAccount(null);

        assertTrue(sync(cloudServices).startsWith("Unable to login to google play services : "));
    }

    @Test
    public void externalChangesReportInitialSyncThenTheKeysAnotherDeviceChanged() throws Exception
    {
        cloudServices.setString("a", "1");
        cloudServices.setString("b", "2");
        cloudServices.setLong("coins", 7);
        cloudServices.setDouble("speed", 0.5);
        assertEquals("success", sync(cloudServices));

        com.google.android.gms.games.snapshot.a other = open(PLAYER_1_SNAPSHOT);
        // The other device opened the current version, so its commit becomes the next version
        // without a conflict, and the next sync reports only b and c as ServerSync.
        commit(other, contents(other).put("b", "3").put("c", "4"), 1000);
        assertEquals("success", sync(cloudServices));

        assertEquals(Arrays.asList("InitialSync[a, b, coins, speed]", "ServerSync[b, c]"), changes);
        assertEquals("3", cloudServices.getString("b"));
    }

    @Test
    public void anotherPlayerEmptiesTheLocalCopyAndLoadsTheirSnapshot() throws Exception
    {
        List<String> players = new ArrayList<>();
        cloudServices.setUserChangedListener(players::add);
        cloudServices.setString("name", "one");
        assertEquals("success", sync(cloudServices));
        // Seeded under player-1's account, which works because o keys snapshots by name only.
        commit(open("cpnp-snapshot-player-2"), new JSONObject().put("level", "9"), 1000);

        a.signOut();
        a.setDeviceAccount("player-2");
        // The switch is reported as player-1 then player-2, and the local copy is replaced by
        // player-2's contents under UserChange.
        assertEquals("success", sync(cloudServices));

        assertEquals(Arrays.asList("player-1", "player-2"), players);
        assertEquals("UserChange[level]", changes.get(changes.size() - 1));
        assertEquals("{\"level\":\"9\"}", cloudServices.getSnapshot());
    }

    @Test
    public void conflictKeepsTheCopyWithTheLongerPlayedTime() throws Exception
    {
        cloudServices.setString("name", "mine");
        assertEquals("success", sync(cloudServices));
        // stale is opened one version behind what the next sync commits.
        com.google.android.gms.games.snapshot.a stale = open(PLAYER_1_SNAPSHOT);
        cloudServices.setString("score", "1");
        assertEquals("success", sync(cloudServices));
        // This commit becomes the pending conflict. Its played time of 1000000000 beats the local
        // copy's, so the next sync keeps it and stores it as the server's new version.
        commit(stale, new JSONObject().put("name", "theirs"), 1_000_000_000L);

        assertEquals("success", sync(cloudServices));

        assertEquals("theirs", cloudServices.getString("name"));
        com.google.android.gms.games.snapshot.a server = open(PLAYER_1_SNAPSHOT);
        assertEquals("theirs", contents(server).getString("name"));
        assertTrue(server.p().F() >= 1_000_000_000L);
    }

    @Test
    public void intervalSyncCommitsLaterValues() throws Exception
    {
        // With a one-second interval, the background sync must commit the late value without a
        // sync call.
        cloudServices.setSyncInterval(1);
        cloudServices.setString("early", "value");
        assertEquals("success", sync(cloudServices));
        cloudServices.setString("late", "value");

        long deadline = System.currentTimeMillis() + 20000;
        boolean committed = false;
        while (!committed && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(200);
            committed = contents(open(PLAYER_1_SNAPSHOT)).has("late");
        }
        // Reset before the assert so that the interval thread goes back to sleep even when the
        // test fails.
        cloudServices.setSyncInterval(3600);

        assertTrue(committed);
    }
}
