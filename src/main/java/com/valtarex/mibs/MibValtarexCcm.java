package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;

public final class MibValtarexCcm  
{
    // Cached class literal used to locate the MIB resource
    static Class selfClass;

    public static boolean mibLoaded;
    public static boolean mibLoadFailed;

    static
    {
        // Only IOException and NullPointerException are logged and swallowed here; any other
        // exception aborts class initialization.
        try
        {
            Trace.logInfo("MibValtarexCcm:<clinit>", "Loading MIB CCM-MIB.xml");
            // The leading slash resolves the resource from the classpath root, not from the
            // com/valtarex/mibs package.
            MibXmlLoader.loadMib(((selfClass==null) ? (selfClass = classForName("com.valtarex.mibs.MibValtarexCcm")) : selfClass).getResourceAsStream("/CCM-MIB.xml"));
            Trace.logInfo("MibValtarexCcm:<clinit>", "Loaded MIB CCM-MIB.xml");
        }
        catch (IOException e)
        {
			
            Trace.logError("MibValtarexCcm:<clinit>", (new StringBuilder()).append("Could Not Load Mib: ").append("CCM-MIB.xml").toString(), e);
        }
        catch (NullPointerException e)
        {
			
            Trace.logError("MibValtarexCcm:<clinit>", (new StringBuilder()).append("Could Not Load Mib: ").append("CCM-MIB.xml").toString(), e);
        }
    }

    static Class classForName(String s) {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            // Rethrown as an Error so the static initializer needs no checked-exception handler.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
