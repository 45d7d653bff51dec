/*
 * Wraps android.util.Log at debug, info, error, verbose and warn levels behind one static switch.
 * While DEBUG_ENABLED is false, its default, nothing is logged and each method returns 0;
 * otherwise each returns what the matching Log call returns.
 */
package com.pelvedor.gzq.utils;

import android.util.Log;

public class LogHelper
{
    /**
     * Public and not final, so it can be switched on at run time.
     */
    public static boolean DEBUG_ENABLED = false;
    public static int debug(String tag, String msg)
    {
        int rt = 0;
        if (DEBUG_ENABLED)
        {
            rt = Log.d(tag, msg);
        }
        return rt;
    }

    public static int info(String tag, String msg)
    {
        int rt = 0;
        if (DEBUG_ENABLED)
        {
            rt = Log.i(tag, msg);
        }
        return rt;
    }

    public static int error(String tag, String msg)
    {
        int rt = 0;
        if (DEBUG_ENABLED)
        {
            rt =Log.e(tag, msg);
        }
        return rt;
    }

    public static int errorWithException(String tag, String msg, Exception e)
    {
        int rt = 0;
        if (DEBUG_ENABLED)
        {
            rt = Log.e(tag, msg, e);
        }
        return rt;
    }

    public static int verbose(String tag, String msg)
    {
        int rt = 0;
        if (DEBUG_ENABLED)
        {
            rt = Log.v(tag, msg);
        }
        return rt;
    }

    public static int warn(String tag, String msg)
    {
        int rt = 0;
        if (DEBUG_ENABLED)
        {
            rt = Log.w(tag, msg);
        }
        return rt;
    }
}
