/*
 * Loads the PowerNet-MIB.xml classpath resource into MibXmlLoader when the class is first
 * initialized, so referencing MibApc is what triggers the load.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

public final class MibApc
{
    static {
        InputStream is;
        try 
        {
            Trace.logInfo("MibApc:<clinit>", "Loading MIB PowerNet-MIB.xml");
            is = MibApc.class.getResourceAsStream("/PowerNet-MIB.xml");
            MibXmlLoader.loadMib(is);
            Trace.logInfo("MibApc:<clinit>", "Loaded MIB PowerNet-MIB.xml");
        }
        catch (IOException ioe) 
        {
            // Both I/O and null-pointer failures are only logged, so initialization of the class
            // completes even when the MIB is not loaded.
            Trace.logError("MibApc:<clinit>", "Could Not Load Mib: PowerNet-MIB.xml", ioe);
        }
        catch (NullPointerException npe) 
        {
            Trace.logError("MibApc:<clinit>", "Could Not Load Mib: PowerNet-MIB.xml", npe);
        }
        
    }
}
