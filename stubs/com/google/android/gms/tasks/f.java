package com.google.android.gms.tasks;

/**
 * Stand-in for the Tasks library's task (not the real library): a task is complete when it is
 * returned, and its listeners run at once on the caller's thread.
 */
public class f<T>
{
    private final T         result;
    private final Exception exception;

    /**
     * @param exception null for a successful task
     */
    public f(T result, Exception exception)
    {
        this.result = result;
        this.exception = exception;
    }

    /** Adds an on-complete listener. */
    public f<T> b(b<T> listener)
    {
        listener.a(this);
        return this;
    }

    /** Adds an on-success listener. */
    public f<T> e(d<T> listener)
    {
        if (j())
        {
            listener.a(result);
        }
        return this;
    }

    /** Whether the task succeeded. */
    public boolean j()
    {
        return exception == null;
    }

    /** The failure, or null. */
    public Exception f()
    {
        return exception;
    }

    /** The result. */
    public T g()
    {
        return result;
    }
}
