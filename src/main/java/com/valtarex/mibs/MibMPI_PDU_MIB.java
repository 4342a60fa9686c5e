/*
 * Loads the MPI-PDU-MIB XML definitions into the SNMP loader once, on first class initialization,
 * and logs the outcome.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

public final class MibMPI_PDU_MIB
{
    static 
    {
        try {
           Trace.logInfo("MibMPI_PDU_MIB:<clinit>", "Loading MIB MPI-PDU-MIB.xml");
           // The leading slash resolves from the classpath root, and a missing resource gives
           // null.
           InputStream is = MibMPI_PDU_MIB.class.getResourceAsStream("/MPI-PDU-MIB.xml");
           MibXmlLoader.loadMib(is);
           Trace.logInfo("MibMPI_PDU_MIB:<clinit>", "Loaded MIB MPI-PDU-MIB.xml");
        } catch (IOException ioe) {
           // Errors are logged and not rethrown, so class initialization completes without the
           // MIB.
           Trace.logError("MibMPI_PDU_MIB:<clinit>", "Could Not Load Mib: MPI-PDU-MIB.xml", ioe);
        } catch (NullPointerException npe) {
        	Trace.logError("MibMPI_PDU_MIB:<clinit>", "Could Not Load Mib: MPI-PDU-MIB.xml", npe);
        }
    }
}
