// Replacement for the Testin agent SDK internals (not served by a registry).
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CommonUtils {
    private static long timestamp = System.currentTimeMillis();

    /** Sets the report time; null means now. */
    public static void setTimestamp(Long time) {
        timestamp = time == null ? System.currentTimeMillis() : time;
    }

    static long getTimestamp() {
        return timestamp;
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
