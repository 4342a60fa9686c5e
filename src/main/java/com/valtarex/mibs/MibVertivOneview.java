/*
 * Loads a MIB definition from a classpath resource into the SNMP MIB loader when the class is
 * first initialized, logging failures instead of throwing.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class loads the VERTIV-ONEVIEW-MIB.xml file.
 */
public final class MibVertivOneview
{
    static
    {
        try
        {
            Trace.logInfo("MibVertivOneview:<clinit>", "Loading MIB VERTIV-ONEVIEW-MIB.xml");
            // getResourceAsStream returns null when the resource is absent.
            InputStream is = MibVertivOneview.class.getResourceAsStream("/VERTIV-ONEVIEW-MIB.xml");

            MibXmlLoader.loadMib(is);

            Trace.logInfo("MibVertivOneview:<clinit>", "Loaded MIB VERTIV-ONEVIEW-MIB.xml");
        }
        catch (IOException ioe)
        {
            Trace.logError("MibVertivOneview:<clinit>", "Could Not Load Mib: " +
                "VERTIV-ONEVIEW-MIB.xml", ioe);
        }
        catch (NullPointerException npe)
        {
            // Catching this alongside IOException lets class initialization finish normally, so a
            // failed load only logs an error.
            Trace.logError("MibVertivOneview:<clinit>", "Could Not Load Mib: " +
                "VERTIV-ONEVIEW-MIB.xml", npe);
        }
    }
}
