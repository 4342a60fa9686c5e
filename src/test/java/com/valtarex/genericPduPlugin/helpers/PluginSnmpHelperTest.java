/*
 * Starts the PDU agent fixture on its data file, runs the rack PDU plugin's setup, and takes the
 * fixture's entity map. The tests then check PluginSnmpHelper's table and scalar reads against
 * that data, and the agent is stopped once after all of them.
 */
package com.valtarex.genericPduPlugin.helpers;

import static org.junit.Assert.assertEquals;

import com.valtarex.liebertRackPduPlugin.liebertRackPduPlugin;
import com.valtarex.standin.pdu.PduAgentFixture;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SNMP naming convention of the framework on the PDU of stubs/pdu-data.txt.
 */
public class PluginSnmpHelperTest
{
    private static Map s_entityMap;

    @BeforeClass
    public static void setUp() throws Exception
    {
        PduAgentFixture.start(PduAgentFixture.DATA_FILE);
        new liebertRackPduPlugin().setup(new HashMap());
        s_entityMap = PduAgentFixture.entityMap();
    }

    @AfterClass
    public static void stopAgent() throws Exception
    {
        PduAgentFixture.stop();
    }

    @Test
    public void tableRowsUnderFixedIndexWithNullWhereColumnLacksRow() throws Exception
    {
        // Index 2 fixed, empty brackets open; each row key is the instance suffix and its list
        // follows the requested names, with null where that column has no such row, and comparing
        // the whole string also fixes the key order.
        Map rows = PluginSnmpHelper.getMibTableData(s_entityMap, Arrays.asList("rcpID[2][][]", "psModel[2][]", "rcpPowerState[2][][]"));

        assertEquals("{2.1.1=[1, null, on], 2.1.2=[2, null, on], 2.1=[null, MPX-BRM, null]}", rows.toString());
    }

    @Test
    public void missingInstanceIsNullBesideTheOthers() throws Exception
    {
        // psModel[9.1] has no instance, yet the others still read: the count as a Long and
        // rcpPowerState as its label.
        Map values = PluginSnmpHelper.getMibData(s_entityMap, Arrays.asList("psModel[9.1]", "lgpPduTableCount", "rcpPowerState[1.2.1]"));

        assertEquals(null, values.get("psModel[9.1]"));
        assertEquals(Long.valueOf(2), values.get("lgpPduTableCount"));
        assertEquals("lockedOff", values.get("rcpPowerState[1.2.1]"));
    }
}
