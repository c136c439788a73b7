// Stand-in for the vendor keep-alive library (com.sf.keepalive): see the class comment.
package com.sf.keepalive;

import android.app.Service;

/**
 * Stand-in for the vendor keep-alive trick that lowers the push service's OOM priority on a
 * device. On this host (Robolectric) no process is killed for memory, so there is nothing to
 * lower and the call does nothing.
 */
public final class KeepAliveUtils {

    private KeepAliveUtils() {
    }

    public static void setOmmAdjLower(Service service) {
    }
}
