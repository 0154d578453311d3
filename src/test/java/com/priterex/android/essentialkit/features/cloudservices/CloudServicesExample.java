/*
 * Walks through one session as the game engine would. It gives the device an account, builds
 * CloudServices for an activity and registers the user and data change listeners. It then sets one
 * value of each supported type, runs one sync and prints the resulting snapshot JSON. Output goes
 * to standard out and nothing is asserted.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.priterex.android.essentialkit.common.BytesWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: does the game engine's part once, on Robolectric, against the stand-in in stubs/.
 * Run it with mvn -B test -Dtest=CloudServicesExample.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesExample
{
    @Test
    public void run()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no device account, sign-in fails and the sync reports a login failure instead of
        // success.
        com.google.android.gms.auth.api.signin.a.setDeviceAccount("example-player");
        System.out.println("The device has the account example-player");

        CloudServices cloudServices = new CloudServices(activity);
        cloudServices.setUserChangedListener(playerId -> System.out.println("User changed: " + playerId));
        cloudServices.setExternalDataChangedListener((reason, keys) -> System.out.println("External data changed: " + reason + " " + Arrays.toString(keys)));

        cloudServices.setBool("sound", true);
        cloudServices.setLong("coins", 250);
        cloudServices.setDouble("speed", 1.5);
        cloudServices.setString("name", "hero");
        cloudServices.setByteArray("avatar", new BytesWrapper(new byte[] { 1, 2, 3 }));
        System.out.println("Set sound=true, coins=250, speed=1.5, name=hero, avatar=[1, 2, 3]");

        System.out.println("Syncronizing...");
        cloudServices.syncronize(new ICloudServices.ISyncronizeListener()
        {
            @Override
            public void onSuccess()
            {
                System.out.println("Syncronize: success");
            }

            @Override
            public void onFailure(String error)
            {
                System.out.println("Syncronize failed: " + error);
            }
        });
        // Idling the main looper runs the sync's queued work, so the listener's line prints before
        // the snapshot is read.
        shadowOf(Looper.getMainLooper()).idle();

        // getSnapshot leaves out the tag and version-code keys, so only the five values set above
        // appear.
        System.out.println("Snapshot: " + cloudServices.getSnapshot());
    }
}
