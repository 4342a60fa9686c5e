// Stand-in for the management server: loads the plug-in, runs setup, discovers the PDU at an address,
// keeps the discovered units as the server's entity maps and runs one command on them.
package com.valtarex.standin.server;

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
import com.valtarex.standin.pdu.PduAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ExampleServer &lt;address&gt; &lt;command&gt; [args...]
 *
 * The SNMP and web settings of the appliance come from the '@' settings of the PDU stand-in's data
 * file (system property pdu.data, default stubs/pdu-data.txt); -Dsnmp.version=v3 uses its v3 user
 * instead of the communities. The units are kept in NmmServer with the entity map keys of Unit,
 * the appliance first (AvctOid 1), then each connection's user unit; a cascaded PDU (connection
 * type 4) with the address and settings of the appliance it is reached by.
 */
public class ExampleServer
{
    private liebertRackPduPlugin m_plugin;
    private AbstractDiscoverSupport m_discoverSupport;
    private DiscoveredUnit m_discovered;
    private long m_lNextOid = 1;

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            usage();
            return;
        }
        ExampleServer server = new ExampleServer();
        server.start(args[0]);
        String[] cmdArgs = Arrays.copyOfRange(args, 2, args.length);

        switch (args[1])
        {
            case "discover":
                server.printDiscovered();
                break;
            case "status":
                server.printStatus();
                break;
            case "trap":
                TrapPowerCommands.trap(server, cmdArgs);
                break;
            case "power":
                TrapPowerCommands.power(server, cmdArgs);
                break;
            case "card":
                CardRunner.run(server, cmdArgs);
                break;
            case "push":
                PushCommand.push(server, cmdArgs);
                break;
            default:
                usage();
                break;
        }
    }

    private static void usage()
    {
        System.out.println("usage: ExampleServer <address> discover|status|trap|power|card|push [args...]");
    }

    /**
     * Loads the plug-in, runs setup, discovers the appliance at the address (trying the plug-in's
     * appliance definitions in turn) and keeps the units.
     */
    public void start(String address) throws Exception
    {
        NmmServer.clear();
        m_plugin = new liebertRackPduPlugin();
        m_plugin.setup(new HashMap());

        Map info = readSettings(address);
        for (AbstractDiscoverSupport discoverSupport : NmmServer.getFeatures(AbstractDiscoverSupport.class))
        {
            try
            {
                m_discovered = discoverSupport.discover(info);
                m_discoverSupport = discoverSupport;
                break;
            }
            catch (NmmOperationException noe)
            {
                if (noe.getErrorCode() != 101)
                {
                    throw noe;
                }
                System.out.println("Not managed by " + discoverSupport.getNmm().getId("uniqueId"));
            }
        }
        if (m_discovered == null)
        {
            throw new NmmOperationException("No appliance definition manages " + address, 101);
        }
        keepUnit(m_discovered, info, null);
    }

    public liebertRackPduPlugin getPlugin()
    {
        return m_plugin;
    }

    /**
     * The entity map of the appliance (AvctOid 1).
     */
    public Map getApplianceMap()
    {
        return NmmServer.getUnit(1);
    }

    /**
     * The entity map of the unit with this name or AvctOid, or null.
     */
    public Map findUnit(String nameOrOid)
    {
        for (Map entityMap : NmmServer.getUnits())
        {
            if (nameOrOid.equals(entityMap.get(Unit.KEY_NAME)) || nameOrOid.equals(entityMap.get(Unit.KEY_OID).toString()))
            {
                return entityMap;
            }
        }
        return null;
    }

    /**
     * Address, SNMP and web settings of the appliance, in entity map keys.
     */
    private static Map readSettings(String address) throws IOException
    {
        Map<String, String> settings = PduAgent.readSettings(System.getProperty("pdu.data", "stubs/pdu-data.txt"));
        Map info = new HashMap();
        info.put(Unit.KEY_IP_ADDRESS, address);
        info.put(Unit.KEY_SNMP_VERSION, System.getProperty("snmp.version", "v1"));
        info.put(Unit.KEY_READ_COMMUNITY, settings.get("readCommunity"));
        info.put(Unit.KEY_WRITE_COMMUNITY, settings.get("writeCommunity"));
        info.put(Unit.KEY_V3_USER, settings.get("v3User"));
        info.put(Unit.KEY_V3_AUTH_TYPE, settings.get("v3AuthProtocol"));
        info.put(Unit.KEY_V3_AUTH_PASSWORD, settings.get("v3AuthPassword"));
        info.put(Unit.KEY_V3_PRIV_TYPE, settings.get("v3PrivProtocol"));
        info.put(Unit.KEY_V3_PRIV_PASSWORD, settings.get("v3PrivPassword"));
        info.put(Unit.KEY_OBWI_USER, settings.get("webUser"));
        info.put(Unit.KEY_OBWI_PASSWORD, settings.get("webPassword"));
        return info;
    }

    /**
     * Keeps the unit as an entity map (after the plug-in's adjustData), then the user units of its
     * connections, each with its mapping to this unit; a cascaded PDU with this unit's settings.
     */
    private void keepUnit(DiscoveredUnit du, Map info, Map mapping)
    {
        Map entityMap = new HashMap();
        if (info != null)
        {
            entityMap.putAll(info);
        }
        Long oid = Long.valueOf(m_lNextOid++);
        entityMap.put(Unit.KEY_OID, oid);
        entityMap.put(Unit.KEY_NAME, du.getFullName());
        entityMap.put(Unit.KEY_TYPE, du.getProperties().getProperty("type", "avctTargetDevice"));
        entityMap.put(Unit.KEY_CATEGORY, Integer.valueOf(du.getCategory()));
        entityMap.put(Unit.KEY_PROPERTIES, new HashMap(du.getProperties()));
        Map extProps = new HashMap(du.getExtProperties());
        // the server asks for a third-party device license; the plug-in's adjustData may drop it
        extProps.put("AvctLicenseType", "avctThirdPartyPmd");
        entityMap.put(Unit.KEY_EXT_PROPERTIES, extProps);
        List mappings = new ArrayList();
        if (mapping != null)
        {
            mappings.add(mapping);
        }
        entityMap.put(Unit.KEY_UNIT_MAPPINGS, mappings);
        m_discoverSupport.adjustData(entityMap);
        NmmServer.putUnit(entityMap);

        for (DiscoveredConnection dc : du.getConnections())
        {
            Map userMapping = new HashMap();
            userMapping.put(Unit.KEY_CONNECTION_TYPE, Integer.valueOf(dc.getType()));
            userMapping.put(Unit.KEY_CONNECTION_ID, dc.getConnectionId());
            userMapping.put(Unit.KEY_TARGET_OID, oid);
            userMapping.put(Unit.KEY_TARGET_PORT, Integer.valueOf(dc.getTargetPort()));
            userMapping.put(Unit.KEY_TARGET_PORT_LABEL, dc.getTargetPortLabel());
            keepUnit(dc.getUserUnit(), dc.getType() == 4 ? info : null, userMapping);
        }
    }

    private void printDiscovered()
    {
        System.out.println("Discovered by appliance definition " + m_discoverSupport.getNmm().getId("uniqueId") + ":");
        printUnit(m_discovered, "");
        System.out.println("Units kept by the server:");
        for (Map entityMap : NmmServer.getUnits())
        {
            System.out.println("  " + entityMap.get(Unit.KEY_OID) + " " + entityMap.get(Unit.KEY_NAME) + " type="
                               + entityMap.get(Unit.KEY_TYPE) + " extended=" + new TreeMap((Map) entityMap.get(Unit.KEY_EXT_PROPERTIES))
                               + " mappings=" + entityMap.get(Unit.KEY_UNIT_MAPPINGS));
        }
    }

    private static void printUnit(DiscoveredUnit du, String indent)
    {
        System.out.println(indent + "Unit \"" + du.getFullName() + "\" category=" + du.getCategory()
                           + " defaultName=" + du.isDefaultName() + " managable=" + du.isManagable());
        System.out.println(indent + "  properties: " + new TreeMap(du.getProperties()));
        System.out.println(indent + "  extended properties: " + new TreeMap(du.getExtProperties()));
        for (DiscoveredConnection dc : du.getConnections())
        {
            System.out.println(indent + "  connection type=" + dc.getType() + " id=" + dc.getConnectionId()
                               + " port=" + dc.getTargetPort() + " label=\"" + dc.getTargetPortLabel() + "\" to:");
            printUnit(dc.getUserUnit(), indent + "    ");
        }
    }

    private void printStatus()
    {
        AbsUnitStatusFeature statusFeature = NmmServer.getFeatures(AbsUnitStatusFeature.class).get(0);
        UnitStatus status = statusFeature.getStatusInformation(new Unit(1L));
        if (status == null)
        {
            System.out.println("No status");
            return;
        }
        printUnitStatus(status, "");
    }

    private static void printUnitStatus(UnitStatus us, String indent)
    {
        System.out.println(indent + us.getCategory() + " index=" + us.getIndex()
                           + (us.getParentIndex() != null ? " pdu=" + us.getParentIndex() : "")
                           + " present=" + us.isPresent() + " status=" + us.getStatus());
        for (ConnectionStatus cs : us.getConnectionStatuses())
        {
            System.out.println(indent + "  " + cs.getType() + " id=" + cs.getConnectionId() + " index=" + cs.getIndex()
                               + " state=" + cs.getStatus() + " to:");
            printUnitStatus(cs.getUnitStatus(), indent + "    ");
        }
    }
}
