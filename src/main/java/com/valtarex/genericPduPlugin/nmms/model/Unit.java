package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.dsview.external.nmmapi.NmmServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A unit of the server: a view on the server's entity map. The entity map keys:
 * <pre>
 * AvctOid                 Long    id of the unit in the server's unit store
 * AvctName                String  unit name
 * AvctType                String  unit type (appliance type, cascade type or avctTargetDevice)
 * AvctCategory            Integer 1 appliance, 2 target device, 3 cascade unit
 * AvctIpAddress           String  address of the appliance (SNMP and web)
 * AvctSnmpVersion         String  v1 (community) or v3
 * AvctSnmpReadCommunity   String  read community
 * AvctSnmpWriteCommunity  String  write community
 * AvctSnmpV3UserName      String  v3 user
 * AvctSnmpV3AuthType      String  MD5 or SHA (absent: no authentication)
 * AvctSnmpV3AuthPassword  String
 * AvctSnmpV3PrivType      String  DES or AES_128 (absent: no privacy)
 * AvctSnmpV3PrivPassword  String
 * AvctOBWIUserName        String  user of the appliance's web page
 * AvctOBWIPassword        String  password of the appliance's web page
 * AvctProperties          Map     discovered properties (String to String)
 * AvctExtendedProperties  Map     extended properties (String to String): genericPduOutletIdx,
 *                                 genericPduMonitored, genericPduSwitched, genericCascadeSwitched, ...
 * AvctUnitMappings        List    the unit's user-side connections, each a Map:
 *     AvctConnectionType      Integer 3 power, 4 cascade unit, 100 metered-only power
 *     AvctConnectionId        String  dotted index of the outlet or PDU
 *     AvctTargetOid           Long    unit on the target side (the PDU)
 *     AvctTargetPort          Integer port on the target side
 *     AvctTargetPortLabel     String  port label on the target side
 * </pre>
 */
public class Unit
{
    public static final String KEY_OID = "AvctOid";
    public static final String KEY_NAME = "AvctName";
    public static final String KEY_TYPE = "AvctType";
    public static final String KEY_CATEGORY = "AvctCategory";
    public static final String KEY_IP_ADDRESS = "AvctIpAddress";
    public static final String KEY_SNMP_VERSION = "AvctSnmpVersion";
    public static final String KEY_READ_COMMUNITY = "AvctSnmpReadCommunity";
    public static final String KEY_WRITE_COMMUNITY = "AvctSnmpWriteCommunity";
    public static final String KEY_V3_USER = "AvctSnmpV3UserName";
    public static final String KEY_V3_AUTH_TYPE = "AvctSnmpV3AuthType";
    public static final String KEY_V3_AUTH_PASSWORD = "AvctSnmpV3AuthPassword";
    public static final String KEY_V3_PRIV_TYPE = "AvctSnmpV3PrivType";
    public static final String KEY_V3_PRIV_PASSWORD = "AvctSnmpV3PrivPassword";
    public static final String KEY_OBWI_USER = "AvctOBWIUserName";
    public static final String KEY_OBWI_PASSWORD = "AvctOBWIPassword";
    public static final String KEY_PROPERTIES = "AvctProperties";
    public static final String KEY_EXT_PROPERTIES = "AvctExtendedProperties";
    public static final String KEY_UNIT_MAPPINGS = "AvctUnitMappings";
    public static final String KEY_CONNECTION_TYPE = "AvctConnectionType";
    public static final String KEY_CONNECTION_ID = "AvctConnectionId";
    public static final String KEY_TARGET_OID = "AvctTargetOid";
    public static final String KEY_TARGET_PORT = "AvctTargetPort";
    public static final String KEY_TARGET_PORT_LABEL = "AvctTargetPortLabel";

    private Map m_entityMap;

    /**
     * The oid is not kept.
     */
    public Unit(Object oid, Map entityMap)
    {
        m_entityMap = entityMap;
    }

    /**
     * The unit that the server's unit store keeps under this id.
     */
    public Unit(long oid)
    {
        this(Long.valueOf(oid), NmmServer.getUnit(oid));
    }

    public Map getEntityMap()
    {
        return m_entityMap;
    }

    public String getName()
    {
        return (String) m_entityMap.get(KEY_NAME);
    }

    public String getIpAddress()
    {
        return (String) m_entityMap.get(KEY_IP_ADDRESS);
    }

    public String getOBWIUserName()
    {
        return (String) m_entityMap.get(KEY_OBWI_USER);
    }

    public String getOBWIPassword()
    {
        return (String) m_entityMap.get(KEY_OBWI_PASSWORD);
    }

    /**
     * The table index of the unit's PDU (extended property genericPduOutletIdx).
     */
    public String getPduIndex()
    {
        return getExtProperty("genericPduOutletIdx");
    }

    public boolean isMonitoredPDU()
    {
        return "true".equals(getExtProperty("genericPduMonitored"));
    }

    public List<UnitConnection> getUserSideUnitMappings()
    {
        List<UnitConnection> alConnections = new ArrayList<UnitConnection>();
        List alMappings = (List) m_entityMap.get(KEY_UNIT_MAPPINGS);
        if (alMappings != null)
        {
            Iterator iter = alMappings.iterator();
            while (iter.hasNext())
            {
                alConnections.add(new UnitConnection((Map) iter.next()));
            }
        }
        return alConnections;
    }

    private String getExtProperty(String szName)
    {
        Map extProps = (Map) m_entityMap.get(KEY_EXT_PROPERTIES);
        if (extProps == null)
        {
            return null;
        }
        return (String) extProps.get(szName);
    }
}
