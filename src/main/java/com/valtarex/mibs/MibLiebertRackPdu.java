/*
 * Loads the LIEBERT-GP-PDU-MIB.xml classpath resource into MibXmlLoader once, when the class is
 * first initialized, and logs the start, the success or the failure through Trace.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

public final class MibLiebertRackPdu {
    static {
        try {
            Trace.logInfo("MibLiebertRackPdu:<clinit>", "Loading MIB LIEBERT-GP-PDU-MIB.xml");

            // getResourceAsStream returns null when the resource is absent from the classpath, and
            // the stream goes to loadMib unchecked.
            final InputStream is = MibLiebertRackPdu.class.getResourceAsStream("/LIEBERT-GP-PDU-MIB.xml");
            MibXmlLoader.loadMib(is);

            Trace.logInfo("MibLiebertRackPdu:<clinit>", "Loaded MIB LIEBERT-GP-PDU-MIB.xml");
        } catch (IOException ioe) {
            // Failures are only logged, not rethrown, so class initialization still completes
            // without the MIB loaded.
            Trace.logError("MibLiebertRackPdu:<clinit>", "Could Not Load Mib: LIEBERT-GP-PDU-MIB.xml", ioe);
        } catch (NullPointerException npe) {
            Trace.logError("MibLiebertRackPdu:<clinit>", "Could Not Load Mib: LIEBERT-GP-PDU-MIB.xml", npe);
        }
    }
}
