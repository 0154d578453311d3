/*
 * Checks ConnectorFragment end to end on Robolectric: the given intent reaches the activity as a
 * start for result, a result fed back reaches the listener unchanged, and the fragment then
 * removes itself.
 */
package com.priterex.android.essentialkit.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectorFragmentTest
{
    @Test
    public void startsTheIntentAndHandsItsResultToTheListener()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] received = new Object[2];

        ConnectorFragment.launchIntent(new Intent("test.PICK_SLOT"), activity, (resultCode, data, neverAskAgain) -> {
            received[0] = resultCode;
            received[1] = data;
        });
        // The add transaction commits asynchronously, so the main looper must run before onCreate
        // can start the intent.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("test.PICK_SLOT", started.intent.getAction());

        Intent result = new Intent().putExtra("slot", 3);
        // Delivers a result for the started intent, as if the started activity had finished with
        // RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Idling again lets the remove transaction commit, which the null lookup at the end
        // depends on.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, received[0]);
        assertSame(result, received[1]);
        assertNull(activity.getFragmentManager().findFragmentByTag("ConnectorFragment"));
    }
}
