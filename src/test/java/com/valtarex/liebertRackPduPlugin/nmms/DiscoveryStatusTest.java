/*
 * Tests the plug-in's setup, the discovery features it registers with NmmServer and its unit
 * status feature, against the agent started from PduAgentFixture.DATA_FILE. setUp starts the agent
 * and runs setup once. discoverSupport and the tests then find each feature in NmmServer by the
 * uniqueId of its Nmm. The tests check the registered ids, the discovered unit with its outlet and
 * cascade connections, the error code for agents that discovery refuses, adjustData, and the
 * status tree of PDU 1 with its outlets and cascaded PDU 2.
 */
package com.valtarex.liebertRackPduPlugin.nmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.dsview.external.nmmapi.NmmServer;
import com.valtarex.genericPduPlugin.nmms.discover.AbstractDiscoverSupport;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.nmms.model.ConnectionStatus;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.nmms.status.AbsUnitStatusFeature;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.liebertRackPduPlugin.liebertRackPduPlugin;
import com.valtarex.standin.pdu.PduAgentFixture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Setup, discovery and status of the PDU of stubs/pdu-data.txt: PDU 1 with switched and
 * metered-only outlets and PDU 2 cascaded on it.
 */
public class DiscoveryStatusTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        PduAgentFixture.start(PduAgentFixture.DATA_FILE);
        // The plug-in object is not kept, because setup registers its features with NmmServer,
        // where every test looks them up.
        new liebertRackPduPlugin().setup(new HashMap());
    }

    @AfterClass
    public static void stopAgent() throws Exception
    {
        PduAgentFixture.stop();
    }

    /**
     * Returns null when no feature has the id, so a wrong id fails at the caller's next call on
     * the result.
     */
    private static AbstractDiscoverSupport discoverSupport(String uniqueId)
    {
        for (AbstractDiscoverSupport ds : NmmServer.getFeatures(AbstractDiscoverSupport.class))
        {
            if (uniqueId.equals(ds.getNmm().getId("uniqueId")))
                return ds;
        }
        return null;
    }

    /**
     * Fails the test instead of returning null when the unit has no connection with that id.
     */
    private static DiscoveredConnection connection(DiscoveredUnit du, String id)
    {
        for (DiscoveredConnection dc : du.getConnections())
        {
            if (id.equals(dc.getConnectionId()))
                return dc;
        }
        fail("no connection " + id);
        return null;
    }

    /**
     * discover must throw NmmOperationException with error code 101, and returning normally fails
     * the test.
     */
    private static void assertNotSupported(AbstractDiscoverSupport ds) throws Exception
    {
        try
        {
            ds.discover(PduAgentFixture.entityMap());
            fail("discovered");
        }
        catch (NmmOperationException noe)
        {
            assertEquals(101, noe.getErrorCode());
        }
    }

    @Test
    public void setupCreatesFeaturesPerApplianceDefinition()
    {
        List<String> ids = new ArrayList<String>();
        for (AbstractDiscoverSupport ds : NmmServer.getFeatures(AbstractDiscoverSupport.class))
            ids.add(ds.getNmm().getId("uniqueId"));
        // Features are listed in this order, and exactly one unit status feature is registered.
        assertEquals("[liebertMPC, liebertMPM, liebertMPHNB, liebertMPHNC, liebertMPX]", ids.toString());
        assertTrue(discoverSupport("liebertMPHNB").getNmm().getIds("snmp").contains("1.3.6.1.4.1.476.1.42.4.8.3"));
        assertEquals(1, NmmServer.getFeatures(AbsUnitStatusFeature.class).size());
    }

    @Test
    public void discoversPduWithOutletsAndCascade() throws Exception
    {
        DiscoveredUnit du = discoverSupport("liebertMPHNB").discover(PduAgentFixture.entityMap());

        assertEquals("Rack-A1-PDU", du.getFullName());
        assertEquals("liebertMPHNB", du.getProperties().getProperty("type"));
        assertEquals("1.3.6.1.4.1.476.1.42.4.8.3", du.getProperties().getProperty("sysObjectId"));
        assertEquals("00:09:F5:01:02:03", du.getMacAddress());
        assertEquals("RPC-0001", du.getProperties().getProperty("serialNumber"));
        assertFalse(du.isDefaultName());
        assertEquals("true", du.getExtProperties().getProperty("genericPduSwitched"));
        assertEquals("1", du.getExtProperties().getProperty("genericPduOutletIdx"));

        DiscoveredConnection switched = connection(du, "1.1.1");
        // Switched outlet 1.1.1 gets connection type 3, while metered-only 1.2.2 below gets 100.
        assertEquals(3, switched.getType());
        assertEquals(1, switched.getTargetPort());
        assertEquals("Receptacle 1-1-1", switched.getUserUnit().getFullName());
        // An outlet without its own name gets a Receptacle label flagged as default, while 1.2.2
        // keeps its name Monitor.
        assertTrue(switched.getUserUnit().isDefaultName());
        DiscoveredConnection metered = connection(du, "1.2.2");
        assertEquals(100, metered.getType());
        assertEquals("Monitor", metered.getUserUnit().getFullName());

        // The cascade is the connection with id 2. Its user unit is PDU 2 with its own outlets,
        // and genericPduSwitched is absent on it.
        DiscoveredConnection cascade = connection(du, "2");
        assertEquals(4, cascade.getType());
        assertEquals(2, cascade.getTargetPort());
        assertEquals("2", cascade.getTargetPortLabel());
        DiscoveredUnit pdu2 = cascade.getUserUnit();
        assertEquals(3, pdu2.getCategory());
        assertEquals("avctLiebertMPX", pdu2.getProperties().getProperty("type"));
        assertNull(pdu2.getExtProperties().getProperty("genericPduSwitched"));
        assertEquals(100, connection(pdu2, "2.1.2").getType());
        assertNull(du.getExtProperties().getProperty("genericCascadeSwitched"));
    }

    @Test
    public void unsupportedSysObjectIdIs101() throws Exception
    {
        // Runs liebertMPX discovery on the same agent that liebertMPHNB discovers, expecting the
        // 101 error.
        assertNotSupported(discoverSupport("liebertMPX"));
    }

    @Test
    public void rpc2kCardIs101() throws Exception
    {
        // A different data file is used here, and finally restarts the agent on DATA_FILE so later
        // tests see the default agent.
        PduAgentFixture.start("src/test/resources/pdu-data-rpc2k.txt");
        try
        {
            assertNotSupported(discoverSupport("liebertMPHNB"));
        }
        finally
        {
            PduAgentFixture.start(PduAgentFixture.DATA_FILE);
        }
    }

    @Test
    public void adjustDataDropsLicenseTypeOnly()
    {
        Map extProps = new HashMap();
        extProps.put("AvctLicenseType", "avctThirdPartyPmd");
        extProps.put("genericPduOutletIdx", "1");
        Map entityMap = new HashMap();
        entityMap.put(Unit.KEY_EXT_PROPERTIES, extProps);

        // adjustData changes the ext properties map in place, removing AvctLicenseType and keeping
        // genericPduOutletIdx.
        discoverSupport("liebertMPHNB").adjustData(entityMap);

        assertEquals("{genericPduOutletIdx=1}", extProps.toString());
    }

    @Test
    public void statusTreeOfPdusAndOutlets() throws Exception
    {
        Map entityMap = PduAgentFixture.entityMap();
        // The unit is put into NmmServer under oid 41, so the status feature can resolve new
        // Unit(41).
        entityMap.put(Unit.KEY_OID, Long.valueOf(41));
        NmmServer.putUnit(entityMap);

        UnitStatus pdu1 = NmmServer.getFeatures(AbsUnitStatusFeature.class).get(0).getStatusInformation(new Unit(41));

        assertEquals("1", pdu1.getIndex());
        assertEquals(2, pdu1.getStatus());
        Map<String, ConnectionStatus> conns = new HashMap<String, ConnectionStatus>();
        for (ConnectionStatus cs : pdu1.getConnectionStatuses())
            conns.put(cs.getIndex(), cs);
        // Type and status are joined into one string for each outlet: avctPower for switched
        // outlets and powerConnectionMeteredOnly for the metered-only one.
        assertEquals("avctPower 2", conns.get("1.1.1").getType() + " " + conns.get("1.1.1").getStatus());
        assertEquals("avctPower 3", conns.get("1.1.2").getType() + " " + conns.get("1.1.2").getStatus());
        assertEquals("avctPower 5", conns.get("1.2.1").getType() + " " + conns.get("1.2.1").getStatus());
        assertEquals("powerConnectionMeteredOnly 2", conns.get("1.2.2").getType() + " " + conns.get("1.2.2").getStatus());
        assertEquals("1", conns.get("1.1.2").getUnitStatus().getParentIndex());

        // PDU 2 appears as the connection with index 2 and type avctSpc, carrying its own
        // UnitStatus whose outlets point back to parent index 2.
        ConnectionStatus spc = conns.get("2");
        assertEquals("avctSpc", spc.getType());
        assertEquals("2", spc.getConnectionId());
        assertEquals(2, spc.getStatus());
        UnitStatus pdu2 = spc.getUnitStatus();
        assertEquals("avctCategoryPdu", pdu2.getCategory());
        // PDU 2 reports normal operation with warning
        assertEquals(3, pdu2.getStatus());
        assertNotNull(pdu2.getConnectionStatuses().get(0));
        assertEquals("powerConnectionMeteredOnly", pdu2.getConnectionStatuses().get(0).getType());
        assertEquals("2", pdu2.getConnectionStatuses().get(0).getUnitStatus().getParentIndex());
    }
}
