package com.valtarex.lib.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging entry point: every message goes to the java.util.logging logger "com.valtarex",
 * prefixed with the context that logged it.
 */
public final class Trace
{
    private static final Logger m_logger = Logger.getLogger("com.valtarex");

    private Trace()
    {
    }

    public static void logInfo(String szContext, String szMessage)
    {
        m_logger.log(Level.INFO, szContext + ": " + szMessage);
    }

    public static void logError(String szContext, String szMessage)
    {
        m_logger.log(Level.SEVERE, szContext + ": " + szMessage);
    }

    public static void logError(String szContext, String szMessage, Throwable t)
    {
        m_logger.log(Level.SEVERE, szContext + ": " + szMessage, t);
    }
}
