package com.zenbevio.oi;

import android.content.Context;

public class ExitHelper
{
    /**
     * Ends the process once the current work on the context's main looper has returned.
     */
    public static void exit(Context context) {
        new android.os.Handler(context.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // Ends the whole process with status 0 whenever this runnable runs.
                System.exit(0);
            }
        });
    }
}
