package com.valtarex.mibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/**
 * MibII loads RFC1213-MIB.xml when first used. The classes run in a class loader of their own, so
 * the MIB registry starts empty whatever other tests loaded.
 */
public class MibIITest
{
    @Test
    public void firstUseLoadsTheMib() throws Exception
    {
        URL classes = MibII.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader()))
        {
            Method find = loader.loadClass("com.valtarex.protocols.snmp.MibXmlLoader").getMethod("find", String.class);
            assertNull(find.invoke(null, "sysName"));

            Class.forName("com.valtarex.mibs.MibII", true, loader);

            Object sysName = find.invoke(null, "sysName");
            assertEquals("1.3.6.1.2.1.1.5", sysName.getClass().getMethod("getOid").invoke(sysName));
        }
    }
}
