/*
 * Checks that ExitHelper.exit defers System.exit(0) to the main looper. A security manager records
 * the exit status and refuses the exit, so the test JVM keeps running.
 */
package com.zenbevio.oi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest
{
    /** Refuses System.exit and records its status, so the test JVM lives on. */
    private static class ExitRecorder extends SecurityManager
    {
        Integer status;

        /**
         * Permits every other check, so installing this manager and Robolectric's own work are not
         * blocked.
         */
        @Override
        public void checkPermission(Permission permission)
        {
        }

        @Override
        public void checkExit(int status)
        {
            this.status = status;
            // Throwing is what stops the exit; the exception then leaves through the looper's idle
            // call into the catch below.
            throw new SecurityException("exit refused");
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void exitEndsTheProcessFromTheMainLooper()
    {
        ExitRecorder recorder = new ExitRecorder();
        System.setSecurityManager(recorder);
        try
        {
            ExitHelper.exit(RuntimeEnvironment.getApplication());
            // A null status here proves that exit only queued the work instead of exiting at once.
            assertNull("exited before the main looper ran", recorder.status);
            shadowOf(Looper.getMainLooper()).idle();
            fail("the process did not exit");
        }
        catch (SecurityException refused)
        {
            assertEquals(Integer.valueOf(0), recorder.status);
        }
        finally
        {
            System.setSecurityManager(null);
        }
    }
}
