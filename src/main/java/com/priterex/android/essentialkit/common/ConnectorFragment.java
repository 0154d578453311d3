/*
 * Starts an intent for a result through a headless fragment. launchIntent creates the fragment,
 * stores the intent and listener in its fields and adds it to the activity. onCreate then starts
 * the intent, and onActivityResult passes the result on and removes the fragment. The fields must
 * be set before the transaction commits, because onCreate reads them.
 */
package com.priterex.android.essentialkit.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.priterex.android.essentialkit.common.interfaces.IFragmentResultListener;

/**
 * Fragment without a view that starts an intent for a result on behalf of an activity, hands the
 * result to the listener and removes itself.
 */
public class ConnectorFragment extends Fragment
{
    private static final int REQUEST_CODE = 1;

    private Intent                  intent;
    private IFragmentResultListener listener;

    public static void launchIntent(Intent intent, Activity activity, IFragmentResultListener listener)
    {
        ConnectorFragment fragment = new ConnectorFragment();
        fragment.intent = intent;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "ConnectorFragment").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes are ignored and leave the fragment in place.
        if (requestCode != REQUEST_CODE)
        {
            return;
        }
        listener.onResult(resultCode, data, false);
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
