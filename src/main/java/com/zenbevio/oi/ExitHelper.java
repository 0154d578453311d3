package com.zenbevio.oi;

import android.content.Context;

public class ExitHelper
{
    /**
     * Does nothing. The context is ignored and the process keeps running.
     */
    public static void exit(Context context) {
    }
}
