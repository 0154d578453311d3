/*
 * Checks CloudServices' local copy without any sync. Typed values survive into a new instance
 * built on the same activity. Missing keys read as false, 0, null or a wrapper holding null. Byte
 * arrays round-trip, getSnapshot leaves out the tag and version-code keys, and keys can be removed
 * one by one or all at once.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.priterex.android.essentialkit.common.BytesWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest
{
    private Activity      activity;
    private CloudServices cloudServices;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cloudServices = new CloudServices(activity);
    }

    @Test
    public void typedValuesPersistInTheLocalCopy()
    {
        cloudServices.setBool("sound", true);
        // 1234567890123 is above the int range, so this checks that longs are kept at full width.
        cloudServices.setLong("coins", 1234567890123L);
        cloudServices.setString("name", "hero");
        cloudServices.setDouble("speed", 1.5);

        // A second instance reads the same preferences, so checking both shows the values were
        // persisted and not only held in memory.
        for (CloudServices each : new CloudServices[] { cloudServices, new CloudServices(activity) })
        {
            assertTrue(each.getBool("sound"));
            assertEquals(1234567890123L, each.getLong("coins"));
            assertEquals("hero", each.getString("name"));
            assertEquals(1.5, each.getDouble("speed"), 0);
        }
        assertFalse(cloudServices.getBool("missing"));
        assertEquals(0, cloudServices.getLong("missing"));
        assertEquals(0, cloudServices.getDouble("missing"), 0);
        assertNull(cloudServices.getString("missing"));
        // A missing byte array still returns a wrapper; only its contents are null.
        assertNull(cloudServices.getByteArray("missing").getBytes());
    }

    @Test
    public void byteArrayRoundTrip()
    {
        // Covers zero and 0xFF, the lowest and highest byte values.
        byte[] bytes = { 0, 1, (byte) 0xFF, 42 };
        cloudServices.setByteArray("blob", new BytesWrapper(bytes));

        assertArrayEquals(bytes, new CloudServices(activity).getByteArray("blob").getBytes());
    }

    @Test
    public void snapshotJsonLeavesOutTagAndVersionCode() throws Exception
    {
        // Seeds the local copy directly with the two meta keys and one value; only the value may
        // appear in the snapshot JSON.
        activity.getSharedPreferences("CloudServicesLocalCopy", Context.MODE_PRIVATE).edit()
                .putLong("cpnp-snapshot-tag-key", 99)
                .putLong("cpnp-snapshot-version-code-key", 2)
                .putString("name", "hero")
                .commit();

        JSONObject snapshot = new JSONObject(new CloudServices(activity).getSnapshot());

        assertEquals(1, snapshot.length());
        assertEquals("hero", snapshot.getString("name"));
    }

    @Test
    public void removeKeyThenRemoveAllKeys() throws Exception
    {
        cloudServices.setString("a", "1");
        cloudServices.setString("b", "2");
        cloudServices.setLong("c", 3);

        // Removing one key leaves the other two, b and c.
        cloudServices.removeKey("a");
        JSONObject snapshot = new JSONObject(cloudServices.getSnapshot());
        assertFalse(snapshot.has("a"));
        assertEquals(2, snapshot.length());

        cloudServices.removeAllKeys();
        assertEquals("{}", cloudServices.getSnapshot());
    }
}
