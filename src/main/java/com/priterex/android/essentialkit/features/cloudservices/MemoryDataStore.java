/*
 * Keeps key/value data in a JSONObject held only in memory. CloudServices builds one to hold the
 * server copy decoded from snapshot bytes before comparing it with the local copy. Both load and
 * getDataAsJSONObject go through a toString round-trip, so the store and its callers never share
 * one JSONObject.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryDataStore implements IDataStore{

    /**
     * Internal data model holder
     */
    private JSONObject data;
    /**
     * Read access dirty flag
     */
    private boolean isReadDirty;

    /**
     * Write access dirty flag
     */
    private boolean isWriteDirty;

    public MemoryDataStore(){
        data = new JSONObject();
    }

    @Override
    public void clear() {
        data = new JSONObject();
    }

    @Override
    public void clearDirtyFlags() {
        isReadDirty = false;
        isWriteDirty = false;
    }

    @Override
    public JSONObject getDataAsJSONObject() {
        try
        {
            return new JSONObject(data.toString());
        }
        catch (JSONException e)
        {
            Log.w("MemoryDataStore", "Failed creating json object from existing data");
            return new JSONObject();
        }
    }

    @Override
    public Iterator<String> getKeys() {
        return data.keys();
    }

    @Override
    public Object getValue(String key) {
        //Get value sets the dirty access flag.
        isReadDirty = true;
        // A missing key gives null, and the read flag is raised even then.
        return data.opt(key);
    }

    @Override
    public boolean isReadDirty() {
        return isReadDirty;
    }

    @Override
    public boolean isWriteDirty() {
        return isWriteDirty;
    }

    @Override
    public void load(JSONObject data) throws JSONException {
        // The dirty flags stay as they were, so loading server data is not counted as a write.
        this.data = new JSONObject(data.toString());
    }

    @Override
    public void remove(String key) {
        data.remove(key);
    }

    @Override
    public void setValue(String key, Object object) {
        try
        {
            // On a JSONException, such as a NaN or infinite double, nothing is stored and the
            // write flag keeps its old value.
            data.put(key, object);
            isWriteDirty = true;
        }
        catch (JSONException e)
        {
            Log.e("MemoryDataStore", "Failed setting data for key : " + key);
            e.printStackTrace();
        }
    }
}
