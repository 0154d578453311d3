/*
 * Key-value store contract behind SnapshotData: values are set, read and removed by key, loaded
 * from and exported as a JSONObject, and tracked with read and write dirty flags that
 * clearDirtyFlags resets.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key-value store behind SnapshotData, with read and write dirty flags.
 */
public interface IDataStore
{
    void clear();

    void clearDirtyFlags();

    JSONObject getDataAsJSONObject();

    Iterator<String> getKeys();

    Object getValue(String key);

    boolean isReadDirty();

    boolean isWriteDirty();

    void load(JSONObject data) throws JSONException;

    void remove(String key);

    void setValue(String key, Object object);
}
