package com.priterex.android.essentialkit.utilities;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * String helpers.
 */
public class d
{
    /** Charset of the snapshot contents. */
    public static final Charset a = StandardCharsets.UTF_8;

    /**
     * @return true when the string is null or empty
     */
    public static boolean c(String value)
    {
        return value == null || value.isEmpty();
    }
}
