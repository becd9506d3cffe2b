/*
 * Static holder for the TunnelApplication: initContext stores it, and getContext returns it, or
 * null before initContext runs.
 */
package com.brivatia.peanuthull.tunnel.util;

import com.brivatia.peanuthull.tunnel.application.TunnelApplication;

/**
 * context holder hold app context
 */

public class ContextHolder {

    private static TunnelApplication mAppContext;

    public static void initContext(TunnelApplication context) {
        mAppContext = context;
    }

    public static TunnelApplication getContext() {
        return mAppContext;
    }
}
