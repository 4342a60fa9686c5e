/*
 * Loads CCM-MIB.xml from the classpath through MibXmlLoader once, when the class is first
 * initialized, and logs before and after. An IOException or NullPointerException is logged as an
 * error instead of propagating, so class initialization still completes.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;

public final class MibValtarexCcm  
{
    public static boolean mibLoaded;
    public static boolean mibLoadFailed;

    static
    {
        try
        {
            Trace.logInfo("MibValtarexCcm:<clinit>", "Loading MIB CCM-MIB.xml");
            // The leading slash resolves the resource from the classpath root, not from the
            // com/valtarex/mibs package.
            MibXmlLoader.loadMib(MibValtarexCcm.class.getResourceAsStream("/CCM-MIB.xml"));
            Trace.logInfo("MibValtarexCcm:<clinit>", "Loaded MIB CCM-MIB.xml");
        }
        catch (IOException e)
        {
			
            Trace.logError("MibValtarexCcm:<clinit>", "Could Not Load Mib: CCM-MIB.xml", e);
        }
        catch (NullPointerException e)
        {
			
            // getResourceAsStream returns null when the resource is absent, so that case is caught
            // here if loadMib then throws NullPointerException.
            Trace.logError("MibValtarexCcm:<clinit>", "Could Not Load Mib: CCM-MIB.xml", e);
        }
    }
}
