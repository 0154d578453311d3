/*
 * Checks SnapshotData on an in-memory store: which keys it reports as changed against another
 * snapshot, and how load handles plain JSON, Base64 JSON and unreadable bytes.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapshotDataTest
{
    private static SnapshotData snapshot(String json) throws Exception
    {
        SnapshotData data = new SnapshotData(new MemoryDataStore());
        data.load(new JSONObject(json));
        return data;
    }

    @Test
    public void changedKeysNameEachDifferingKeyOnceAndLeaveOutMeta() throws Exception
    {
        SnapshotData mine   = snapshot("{\"a\":1,\"b\":2,\"d\":4,\"cpnp-snapshot-tag-key\":1}");
        SnapshotData theirs = snapshot("{\"a\":1,\"c\":3,\"d\":5,\"cpnp-snapshot-tag-key\":2}");

        // Keys from this snapshot come first, then keys only in the other: b is missing there, d
        // differs and c is new. a is equal, and the tag key is left out even though its values
        // differ.
        assertEquals("[b, d, c]", mine.getChangedKeys(theirs, false).toString());
        assertEquals("[]", mine.getChangedKeys(snapshot("{\"a\":1,\"b\":2,\"d\":4}"), false).toString());
    }

    @Test
    public void loadReadsPlainJsonBase64JsonAndEmptiesOnBadData() throws Exception
    {
        SnapshotData data = snapshot("{\"old\":true}");

        data.load("{\"a\":\"plain\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"a\":\"plain\"}", data.toString());

        data.load(Base64.encode("{\"b\":\"encoded\"}".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        assertEquals("{\"b\":\"encoded\"}", data.toString());

        // Valid Base64 whose text is not JSON empties the data rather than keeping the previous
        // contents.
        data.load(Base64.encode("not json".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        assertEquals("{}", data.toString());

        data.load("{\"c\":1}".getBytes(StandardCharsets.UTF_8));
        // Bytes that are neither JSON nor Base64 JSON leave an empty snapshot, not the earlier
        // {"c":1}.
        data.load("corrupted!".getBytes(StandardCharsets.UTF_8));
        assertEquals("{}", data.toString());

        data.load("{\"c\":1}".getBytes(StandardCharsets.UTF_8));
        data.load(new byte[0]);
        assertEquals("{}", data.toString());
    }
}
