package com.zenbevio.oi;

final class ExitHelper$1 implements java.lang.Runnable
{
    @Override
    public void run()
    {
        // Ends the whole process with status 0 whenever this runnable runs.
        System.exit(0);
    }
}
