/*
 * Holds one snapshot as JSON key-value data in an IDataStore, with two reserved keys for a tag and
 * a version code. Data arrives through load (a JSONObject, or bytes holding plain or Base64 JSON),
 * through copy and updateFrom, or through the setters. It leaves through getValue, getKeys and
 * toString. getChangedKeys compares two snapshots key by key using isSameValue, and getKeys and
 * toString hide the two reserved keys unless asked to include them.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import android.util.Base64;
import android.util.Log;

import com.priterex.android.essentialkit.utilities.b;
import com.priterex.android.essentialkit.utilities.d;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotData
{
    public class Meta
    {
        private long tag;

        private int versionCode;

        public Meta (long tag, int versionCode)
        {
            this.tag = tag;

            this.versionCode = versionCode;
        }
    }

    public final String TAG_KEY                 = "cpnp-snapshot-tag-key";

    public final String VERSION_CODE_KEY        = "cpnp-snapshot-version-code-key";

    private IDataStore dataStore;

    private boolean isWriteDirty;

    private Meta meta                           = new Meta(0,0);

    public SnapshotData (IDataStore dataStore_)
    {
        this.dataStore = dataStore_;
    }

    private void init (JSONObject data)
    {
        try {

            // A JSONException here is only printed, so the snapshot keeps whatever state the
            // store's load left it in.
            this.dataStore.load(data);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }

        this.isWriteDirty = true;
    }

    public void clearDirtyFlags ()
    {
        this.dataStore.clearDirtyFlags();
    }

    public void copy (SnapshotData snapshotData_)
    {
        try {

            // Reloads this store from the other snapshot's JSON; if that throws JSONException,
            // this store is cleared instead.
            this.dataStore.load(snapshotData_.dataStore.getDataAsJSONObject());
        }
        catch (JSONException e) {

            Log.e("SnapshotData", "Failed copying from other snapshotdata!");

            this.dataStore.clear();
        }
    }

    /**
     * Returns each key whose value differs between the two snapshots, this snapshot's keys first.
     * Example: this {a:1 as Long, b:2} and other {a:1 as Integer, b:5}. The first pass skips a
     * because both print as 1 and adds b; the second pass skips a as equal and b as already
     * listed, giving [b].
     */
    public List<String> getChangedKeys (SnapshotData otherData, boolean includeMetaData_)
    {
        List<String> changedKeys = new ArrayList<>();

        Iterator<String> keys    = this.getKeys(includeMetaData_);

        while(keys.hasNext())
        {
            String each = keys.next();

            try {

                b.a(" Each : "  + each + " Value 1 : " + this.getValue(each) + " Value 2 : " + otherData.getValue(each));

                // Any exception thrown while comparing falls through to the add below, so the key
                // counts as changed.
                if(isSameValue(this.getValue(each), otherData.getValue(each)))
                {
                    continue;
                }
            }
            catch (Exception e)
            {
            }

            changedKeys.add(each);
        }

        // This pass adds unlisted keys whose value differs; it has no try block, so an exception
        // here reaches the caller.
        keys = otherData.getKeys(includeMetaData_);

        while(keys.hasNext())
        {
            String each = keys.next();

            if(changedKeys.contains(each))
            {
                continue;
            }

            if(isSameValue(otherData.getValue(each), this.getValue(each)))
            {
                continue;
            }

            changedKeys.add(each);
        }

        return changedKeys;
    }

    /**
     * Numbers compare by their JSON text, because the stores hold the same number as different
     * types (a Long or Float here, an Integer or Double parsed from the server copy). A number
     * that JSON can't hold counts as changed.
     */
    private static boolean isSameValue (Object value, Object otherValue)
    {
        if(value instanceof Number && otherValue instanceof Number)
        {
            try {

                return JSONObject.numberToString((Number) value).equals(JSONObject.numberToString((Number) otherValue));
            }
            catch (JSONException e)
            {
                return false;
            }
        }

        // Non-numbers, and a number paired with a non-number, use equals on the first value, so a
        // null first value throws NullPointerException.
        return value.equals(otherValue);
    }

    /**
     * The keys are copied into a new list, so the returned iterator is unaffected by later changes
     * to the store.
     */
    public Iterator<String> getKeys (boolean includeMeta)
    {
        List<String> keySet = new ArrayList<>();

        Iterator<String> rawKeys = this.dataStore.getKeys();

        while(rawKeys.hasNext())
        {
            String each = rawKeys.next();

            if(includeMeta)
            {
                keySet.add(each);
            }
            else if(!(each.equals(TAG_KEY) || each.equals(VERSION_CODE_KEY)))
            {
                keySet.add(each);
            }
        }

        return keySet.iterator();
    }

    //<editor-fold desc="Meta">
    public long getTag ()
    {
        // A missing tag gives 0. A present value is cast to long, which needs it to be a Long, as
        // setTag writes it; any other boxed type throws ClassCastException.
        Object tag = this.dataStore.getValue(TAG_KEY);

        if(tag != null)
        {
            return (long) tag;
        }

        return 0;
    }
    //</editor-fold>

    //<editor-fold desc="Value">
    public Object getValue (String propertyName)
    {
        return this.dataStore.getValue(propertyName);
    }
    //</editor-fold>

    public boolean hasSameTag (SnapshotData snapshotData)
    {
        return (this.getTag() == snapshotData.getTag());
    }

    public boolean isWriteDirty ()
    {
        return this.dataStore.isWriteDirty();
    }

    public void load (JSONObject object_)
    {
        this.init(object_);
    }

    public void remove (String propertyName)
    {
        this.dataStore.remove(propertyName);
    }

    public void setTag (long tag)
    {
        this.dataStore.setValue(TAG_KEY, tag);
    }

    public void setValue (String propertyName, Object propertyValue)
    {
        this.dataStore.setValue(propertyName, propertyValue);
    }

    public void setVersionCode (int versionCode)
    {
        this.dataStore.setValue(VERSION_CODE_KEY, (long) versionCode);
    }

    @Override
    public String toString ()
    {
        return this.toString(false);
    }

    public void updateFrom(SnapshotData snapshotData)
    {
        // Writes each source key, reserved keys included, into this store; keys only present here
        // stay, and a key whose write throws is printed and skipped.
        Iterator<String> keys = snapshotData.getKeys(true);

        while(keys.hasNext())
        {
            String each = keys.next();

            try {

                dataStore.setValue(each, snapshotData.dataStore.getValue(each));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the text as plain JSON first, then as Base64 of UTF-8 JSON. If the text is not Base64
     * or the decoded text is not JSON, an empty object is loaded.
     */
    public void load(byte[] data)
    {
        String dataStr = new String(data, d.a);

        // When d.c returns true for the text, an empty object is loaded without any parse attempt.
        if(d.c(dataStr))
        {
            this.init(new JSONObject());

            return;
        }

        try {

            // Any exception from this parse, not only JSONException, sends control to the Base64
            // attempt.
            JSONObject cloudData = new JSONObject(dataStr);

            this.init(cloudData);
        }
        catch (Exception e)
        {
            // Fall back to Base64 encoded JSON
            try {

                byte[] decodedString = Base64.decode(dataStr, Base64.DEFAULT);

                JSONObject cloudData = new JSONObject(new String(decodedString, "UTF-8"));

                this.init(cloudData);
            } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e1) {

                this.init(new JSONObject());
            }
        }
    }

    public String toString (boolean includeMeta)
    {
        // Unless includeMeta is true, the tag and version code keys are removed before
        // serialising; toString() passes false.
        JSONObject jsonObject = this.dataStore.getDataAsJSONObject();

        if(!includeMeta)
        {
            jsonObject.remove(TAG_KEY);

            jsonObject.remove(VERSION_CODE_KEY);
        }

        return jsonObject.toString();
    }
}
