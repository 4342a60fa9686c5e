/*
 * Tests the plug-in's trap-to-event conversion and its power metrics against the PDU agent, which
 * the example server discovers. setUp starts the agent and server once for the class. It then
 * takes the first AbsPowerMetricsFeature and the first AbstractTrapSupport from NmmServer's
 * feature list, so every test shares those instances and the agent's state. Units come either from
 * the fixed appliance id or from the entity map the server discovered under a unit name.
 * Notifications are hand-built maps with the keys the trap support reads, and results are compared
 * against HashMaps of strings.
 */
package com.valtarex.liebertRackPduPlugin.nmms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valtarex.dsview.external.nmmapi.NmmServer;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.power.AbsPowerMetricsFeature;
import com.valtarex.genericPduPlugin.nmms.traps.AbstractTrapSupport;
import com.valtarex.standin.pdu.PduAgentFixture;
import com.valtarex.standin.server.ExampleServer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trap to event conversion and the power metrics on the PDU of stubs/pdu-data.txt, discovered by the
 * example server: PDU 1 (the appliance, three phases) and PDU 2 (cascaded, one phase).
 */
public class TrapPowerMetricsTest
{
    /**
     * Written without a leading dot, while the varbind keys below carry one; the event name is
     * built from this enterprise plus the specific id, as in "liebert.3.3.0.22".
     */
    private static final String ENTERPRISE = "1.3.6.1.4.1.476.1.42.3.3.0";
    private static final String SYSUPTIME = ".1.3.6.1.4.1.476.1.1.3";
    /**
     * The values under this key and the next name a table column and a row index that the trap
     * support looks up on the device to fill in an event argument.
     */
    private static final String PARM_TABLE_REF = ".1.3.6.1.4.1.476.1.42.3.3.10.5.0";
    private static final String PARM_ROW_REF = ".1.3.6.1.4.1.476.1.42.3.3.10.6.0";
    private static final String RCP_PARM_REF_COLUMN = "1.3.6.1.4.1.476.1.42.3.8.50.20.1.90";

    /**
     * Static because JUnit runs setUp once per class; every test reads the same server, feature
     * and trap instances.
     */
    private static ExampleServer s_server;
    private static AbsPowerMetricsFeature s_metrics;
    private static AbstractTrapSupport s_traps;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // startWithServer stops any running agent and reloads the data file, so this class starts
        // from the file's values whatever earlier classes changed.
        s_server = PduAgentFixture.startWithServer(PduAgentFixture.DATA_FILE);
        // get(0) throws IndexOutOfBoundsException if the plug-in registered no such feature, which
        // fails the whole class at setup.
        s_metrics = NmmServer.getFeatures(AbsPowerMetricsFeature.class).get(0);
        s_traps = NmmServer.getFeatures(AbstractTrapSupport.class).get(0);
    }

    @AfterClass
    public static void stopAgent() throws Exception
    {
        PduAgentFixture.stop();
    }

    private static Unit appliance()
    {
        // The appliance is identified by id 1 alone; every metrics call takes it first and the PDU
        // unit second.
        return new Unit(1L);
    }

    private static Unit unit(String name)
    {
        // If findUnit returns null for an unknown name, the next line throws NullPointerException.
        Map entityMap = s_server.findUnit(name);
        return new Unit(entityMap.get(Unit.KEY_OID), entityMap);
    }

    private static Map notification(String enterprise, int specific, Map varBindings)
    {
        // Generic id 6 is the SNMP enterpriseSpecific trap type, so the specific id selects the
        // event; the timestamp is fixed at 1000.
        Map notification = new HashMap();
        notification.put("AvctUnit", s_server.getApplianceMap());
        notification.put("AvctEnterpriseId", enterprise);
        notification.put("AvctGenericId", Integer.valueOf(6));
        notification.put("AvctSpecificId", Integer.valueOf(specific));
        notification.put("AvctTimeStamp", Long.valueOf(1000L));
        notification.put("AvctSnmpVarBindings", varBindings);
        return notification;
    }

    private static Map map(String... keysAndValues)
    {
        // Pairs consecutive arguments as key and value, e.g. map("a", "1", "b", "2") gives {a=1,
        // b=2}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        Map map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void powerStateTrapGetsItsParameterFromTheDevice() throws Exception
    {
        // LinkedHashMap keeps insertion order, which the event argument array follows: uptime,
        // table reference, then the row reference "1.1.2" replaced by the looked-up label.
        Map varBindings = new LinkedHashMap();
        varBindings.put(SYSUPTIME, "123456");
        varBindings.put(PARM_TABLE_REF, RCP_PARM_REF_COLUMN);
        varBindings.put(PARM_ROW_REF, "1.1.2");

        Map event = s_traps.getEventMapFromNotification(notification(ENTERPRISE, 22, varBindings));

        assertEquals("liebert.3.3.0.22", event.get("AvctEventName"));
        assertEquals("avctEvent", event.get("AvctClassification"));
        // Checked by identity: the event carries the notification's own appliance map, not a copy.
        assertSame(s_server.getApplianceMap(), event.get("AvctEventUnit"));
        assertEquals(Integer.valueOf(22), event.get("AvctSpecificId"));
        // the row argument becomes the receptacle label that its parameter reference points to
        assertArrayEquals(new String[] {"123456", RCP_PARM_REF_COLUMN, "Web server"}, (String[]) event.get("AvctEventArgs"));
    }

    @Test
    public void conditionTrapWithoutReferencesKeepsBlankArguments() throws Exception
    {
        // Only two varbinds are given, yet the event still has five arguments; the missing three
        // come back as empty strings.
        Map varBindings = new LinkedHashMap();
        varBindings.put(".1.3.6.1.4.1.476.1.42.3.2.3.1.1", "7");
        varBindings.put(".1.3.6.1.4.1.476.1.42.3.2.3.1.2", "Receptacle over current");

        Map event = s_traps.getEventMapFromNotification(notification(ENTERPRISE, 1, varBindings));

        assertEquals("liebert.3.3.0.1", event.get("AvctEventName"));
        assertArrayEquals(new String[] {"7", "Receptacle over current", "", "", ""}, (String[]) event.get("AvctEventArgs"));
    }

    @Test
    public void trapOfAnotherEnterpriseGivesNoEvent() throws Exception
    {
        // An unknown enterprise yields null rather than an empty map, so callers must null-check
        // the result.
        assertNull(s_traps.getEventMapFromNotification(notification("1.3.6.1.4.1.9.9.41.2", 1, new HashMap())));
    }

    @Test
    public void dataPropertiesCountTheOutletsOfThePdusBranches() throws Exception
    {
        // The outlet count of 4 matches the four receptacle keys listed by the outlet test.
        assertEquals(map("AvctDataPropertyVendor", "Liebert Corporation", "AvctDataPropertyModel", "MPH2-RPC",
                         "AvctDataPropertyNumOutlets", "4"),
                     s_metrics.getPduDataProperties(appliance(), unit("Rack-A1-PDU"), null));
    }

    /**
     * Worked numbers: volts (208.0 + 209.0) / 2 = 208.5 from the phase test; amps 5.12 + 4.98 +
     * 5.05 = 15.15; watts are the branch sum 1030 + 450 = 1480, not the phase sum 630 + 450 + 0 =
     * 1080.
     */
    @Test
    public void overallVoltsAreTheAverageOfThePhasesReportingLineToLine() throws Exception
    {
        // LL of phases 1 and 2 (phase 3 reports LN only); amps summed over all three phases
        assertEquals(map("avctPowerVoltsRead", "208.5", "avctPowerVoltsEst", "208.5", "avctPowerPduStatus", "avctOnline",
                         "avctPowerOverall", "1480", "avctPowerWattsRead", "1480", "avctPowerWattsEst", "1480",
                         "avctPowerAmps", "15.15"),
                     s_metrics.getPduOverallPower(appliance(), unit("Rack-A1-PDU"), null));
    }

    @Test
    public void overallVoltsAreLineToNeutralWhenNoPhaseReportsLineToLine() throws Exception
    {
        // PDU-B has no line-to-line reading, so the LN volts feed the overall value.
        Map overall = s_metrics.getPduOverallPower(appliance(), unit("PDU-B"), null);

        assertEquals("119.5", overall.get("avctPowerVoltsRead"));
        assertEquals("270", overall.get("avctPowerWattsRead"));
    }

    @Test
    public void overallIsNullWhenThePduReportsNoVolts() throws Exception
    {
        // Copies the discovered map so the server's entry stays intact for other tests, then
        // replaces its extension properties so that no volts are reported.
        Map entityMap = new HashMap(s_server.findUnit("PDU-B"));
        entityMap.put(Unit.KEY_EXT_PROPERTIES, map("genericPduOutletIdx", "3", "genericPduMonitored", "true"));

        assertNull(s_metrics.getPduOverallPower(appliance(), new Unit(null, entityMap), null));
    }

    @Test
    public void phaseWithoutWattsTakesTheWattsOfTheBranchOnItsLine() throws Exception
    {
        // Phase 1's watts read is its LN plus LL watts, 410 + 220 = 630; a phase with nothing to
        // add still reports "0" rather than omitting the key.
        Map phases = s_metrics.getPduPhasePower(appliance(), unit("Rack-A1-PDU"), null);

        assertEquals(map("avctPowerVoltsRead", "208.0", "avctPowerLLVolts", "208.0", "avctPowerAmps", "5.12",
                         "avctPowerLNWatts", "410", "avctPowerLLWatts", "220", "avctPowerWattsRead", "630",
                         "avctPowerPduStatus", "avctOnline"), phases.get("1"));
        // phase 2 reads the watts of branch 2 (L2-N)
        assertEquals(map("avctPowerVoltsRead", "209.0", "avctPowerLLVolts", "209.0", "avctPowerAmps", "4.98",
                         "avctPowerLNWatts", "450", "avctPowerWattsRead", "450", "avctPowerPduStatus", "avctOnline"), phases.get("2"));
        // phase 3 has LN volts only and no branch on its line
        assertEquals(map("avctPowerVoltsRead", "120.3", "avctPowerLNVolts", "120.3", "avctPowerAmps", "5.05",
                         "avctPowerWattsRead", "0", "avctPowerPduStatus", "avctOnline"), phases.get("3"));
    }

    @Test
    public void bankMapHoldsEachBranch() throws Exception
    {
        Map banks = s_metrics.getPduBankPower(appliance(), unit("Rack-A1-PDU"), null);

        assertEquals(map("avctPowerAmps", "10.12", "avctPowerVoltsRead", "208.5", "avctPowerLLVolts", "208.5",
                         "avctPowerWattsRead", "1030"), banks.get("1"));
        Map bank2 = (Map) banks.get("2");
        assertEquals("4.98", bank2.get("avctPowerAmps"));
        assertEquals("119.9", bank2.get("avctPowerVoltsRead"));
        assertEquals("119.9", bank2.get("avctPowerLNVolts"));
        // branch 2 reports no LL volts and takes none from branch 1
        assertNull(bank2.get("avctPowerLLVolts"));
        // Bank 2 keeps its own watts, and 1030 + 450 gives the overall 1480.
        assertEquals("450", bank2.get("avctPowerWattsRead"));
    }

    @Test
    public void outletMapHoldsEachReceptacleOfThePdu() throws Exception
    {
        Map outlets = s_metrics.getPduOutletPower(appliance(), unit("Rack-A1-PDU"), null);

        // Sorting through a TreeSet makes the check independent of the map's iteration order.
        assertEquals("[1.1.1, 1.1.2, 1.2.1, 1.2.2]", new TreeSet(outlets.keySet()).toString());
        assertEquals(map("avctPowerVoltsRead", "120.1", "avctPowerAmps", "2.12", "avctPowerWattsRead", "240",
                         "avctPowerTurnOnInterval", "0", "avctPowerOverCurrentState", "16.0", "avctPowerPduStatus", "avctOnline"),
                     outlets.get("1.1.1"));
        // receptacle 1.2.1 reports no readings and takes none from another receptacle
        assertEquals(map("avctPowerPduStatus", "avctOnline"), outlets.get("1.2.1"));
    }

    @Test
    public void sensorMapHoldsTheReadingsBySensor() throws Exception
    {
        Map sensors = s_metrics.getPduSensorData(appliance(), unit("Rack-A1-PDU"), null);

        // Results are keyed first by reading type, then by sensor index.
        assertEquals(map("1", "23.5", "2", "24.1"), sensors.get("avctEnvTempC"));
        assertEquals(map("1", "45.2"), sensors.get("avctEnvHumidity"));
    }

    @Test
    public void singleOutletIsOnlineWhenOnAndOfflineOtherwise() throws Exception
    {
        // Same receptacle readings as 1.1.1 in the outlet map, but the single-outlet result has no
        // avctPowerOverCurrentState.
        assertEquals(map("avctPowerVoltsRead", "120.1", "avctPowerAmps", "2.12", "avctPowerWattsRead", "240",
                         "avctPowerTurnOnInterval", "0", "avctPowerPduStatus", "avctOnline"),
                     s_metrics.getSingleOutletPower(appliance(), unit("Receptacle 1-1-1"), null));
        // The receptacle labelled "Web server" is the one at row 1.1.2 in the trap test, and it
        // reports offline.
        assertEquals("avctOffline", s_metrics.getSingleOutletPower(appliance(), unit("Web server"), null).get("avctPowerPduStatus"));
    }
}
