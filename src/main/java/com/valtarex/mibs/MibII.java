/*
 * Loads the RFC1213-MIB.xml definitions from the classpath root through MibXmlLoader when the
 * class is first initialized, logging start, success or failure via Trace.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;

/**
 *  This class represents SNMP Management Information Base Number Two (MIB II)
 * 
 */
public final class MibII
{
	public static int	  instanceCount;
	public static boolean loaded;

        /**
         * Runs once, on first use of the class, so the MIB is loaded a single time.
         */
        static
        {
            try
            {
                Trace.logInfo("MibII:<clinit>", "Loading MIB RFC1213-MIB.xml");
                MibXmlLoader.loadMib(MibII.class.getResourceAsStream("/RFC1213-MIB.xml"));
                Trace.logInfo("MibII:<clinit>", "Loaded MIB RFC1213-MIB.xml");
            }
            catch(IOException ex)
            {
                // Failures are logged but not rethrown, so class initialization still completes
                // without the MIB.
                Trace.logError("MibII:<clinit>", "Could Not Load Mib: RFC1213-MIB.xml", ex);
            }
            catch(java.lang.NullPointerException ex)
            {
                Trace.logError("MibII:<clinit>", "Could Not Load Mib: RFC1213-MIB.xml", ex);
            }
        }
}
