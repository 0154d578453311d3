/*
 * Stores key/value data in the SharedPreferences file named by identifier, so values outlive the
 * process; CloudServices keeps its local copy in "CloudServicesLocalCopy". One editor, made in the
 * constructor, serves every change, and each change ends in apply, which updates the in-memory
 * preferences at once and writes to disk in the background. Reads call getAll each time.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistentDataStore implements IDataStore{

    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Read access dirty flag
     */
    private boolean isReadDirty;

    /**
     * Write access dirty flag
     */
    private boolean isWriteDirty;

    public PersistentDataStore(Context mContext, String identifier){
        this.context = mContext;
        sharedPreferences = getSharedPreferences(identifier, Context.MODE_PRIVATE, context);
        editor = sharedPreferences.edit();
    }

    private SharedPreferences getSharedPreferences(String fileName, int permission, Context context){
        return context.getSharedPreferences(fileName, permission);
    }

    @Override
    public void clear() {
        editor.clear();
        editor.apply();
        isWriteDirty = true;
    }

    @Override
    public void clearDirtyFlags() {
        isReadDirty = false;
        isWriteDirty = false;
    }

    @Override
    public JSONObject getDataAsJSONObject() {
        return new JSONObject(sharedPreferences.getAll());
    }

    @Override
    public Iterator<String> getKeys() {
        return sharedPreferences.getAll().keySet().iterator();
    }

    @Override
    public Object getValue(String key) {
        isReadDirty = true;
        return sharedPreferences.getAll().get(key);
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
        // Empties the file first and raises the write flag, so the result holds only the given
        // keys; CloudServices passes an empty JSONObject on user change to wipe the local copy.
        clear();
        Iterator<String> keys = data.keys();
        while(keys.hasNext())
        {
            String key = keys.next();
            Object objValue = data.get(key);
            setValue(key, objValue);
        }
        editor.apply();
    }

    @Override
    public void remove(String key) {
        editor.remove(key);
        editor.apply();
        Log.e("PersistentDataStore", "Value for removed element : " + getValue(key));
    }

    @Override
    public void setValue(String key, Object object) {
        //Because shared preference doesn't support double.
        if (object instanceof Double)
        {
            // SharedPreferences has no double type, so the value narrows to a float and reads back
            // as a Float, which is why getDouble in CloudServices accepts any Number; for example
            // 0.1 comes back as 0.10000000149011612.
            editor.putFloat(key, ((Double) object).floatValue());
        }
        else if(object instanceof Integer)
        {
            // Integers are widened and stored as longs, so they read back as Long.
            editor.putLong(key, (int) object);
        }
        else if(object instanceof Long)
        {
            editor.putLong(key, (long) object);
        }
        else if(object instanceof String)
        {
            editor.putString(key, (String) object);
        }
        else if(object instanceof Boolean)
        {
            editor.putBoolean(key, (boolean) object);
        }
        else
        {
            // Other types, such as a nested JSONObject, are only logged; apply still runs and the
            // write flag is still raised.
            Log.e("PersistentDataSnapshot", "Failed setting key value for : "+key +" Value : "+object);
        }
        editor.apply();
        isWriteDirty = true;
    }
}
