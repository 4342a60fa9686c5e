/*
 * Loads the PDU2-MIB.xml classpath resource into MibXmlLoader once, when the JVM first initializes
 * this class; load failures are only logged, so class initialization still completes.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

public final class MibPro3x
{

    static
    {
        try
        {
            Trace.logInfo("MibPro3x:<clinit>", "Loading MIB PDU2-MIB.xml");
            // The leading slash resolves from the classpath root, and the stream is null if the
            // resource is absent.
            final InputStream is = MibPro3x.class.getResourceAsStream("/PDU2-MIB.xml");
            MibXmlLoader.loadMib(is);
            Trace.logInfo("MibPro3x:<clinit>", "Loaded MIB PDU2-MIB.xml");
        }
        catch(final IOException ioe)
        {
            Trace.logError("MibPro3x:<clinit>", "Could Not Load Mib: PDU2-MIB.xml", ioe) ;
        }
        catch(final NullPointerException npe)
        {
            Trace.logError("MibPro3x:<clinit>", "Could Not Load Mib: PDU2-MIB.xml", npe) ;

        }
    }

}
