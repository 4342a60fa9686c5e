package com.valtarex.genericPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Discover feature of a plug-in, one per appliance definition (m_nmm). The server calls
 * discover(info) with the address and SNMP settings of the appliance (the keys of Unit).
 */
public abstract class AbstractDiscoverSupport
{
    protected NmmDefinition m_nmm;

    /**
     * A default appliance name: the model, a space and the MAC address (group m_nApplianceMacIndex).
     */
    protected String m_szApplianceNamePattern = "(.*) ([0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5})";
    protected int m_nApplianceMacIndex = 2;

    public void setNmm(NmmDefinition nmm)
    {
        m_nmm = nmm;
    }

    public NmmDefinition getNmm()
    {
        return m_nmm;
    }

    /**
     * Discovers the appliance at the address of the info map (AvctIpAddress and SNMP settings).
     */
    public DiscoveredUnit discover(Map info) throws NmmOperationException
    {
        try
        {
            return discover(new ApplianceSnmpSession(PluginSnmpConnection.createPeer(info)), info);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("AbstractDiscoverSupport:discover", "Invalid appliance address", soe);
            throw new NmmCommunicationException(soe);
        }
    }

    protected abstract DiscoveredUnit discover(ApplianceSnmpSession session, Map info) throws NmmOperationException;

    /**
     * Adjusts a unit's entity map before the server keeps it.
     */
    public abstract void adjustData(Map map);

    /**
     * True when the name has the default form and its MAC part is the appliance's MAC address.
     */
    protected boolean isDefaultName(String szMacAddress, String szPattern, String szName, int nMacIndex)
    {
        if (szMacAddress.length() == 0 || szName == null)
        {
            return false;
        }
        Matcher matcher = Pattern.compile(szPattern).matcher(szName);
        return matcher.matches() && szMacAddress.equalsIgnoreCase(matcher.group(nMacIndex));
    }

    /**
     * The first non-empty physical address of the appliance's interfaces, or "".
     */
    protected String getMacAddress(ApplianceSnmpSession session) throws SnmpOperationException
    {
        MibMap mibMap = session.get(Collections.singletonList("ifPhysAddress[]"));
        Iterator iter = mibMap.values().iterator();
        while (iter.hasNext())
        {
            String szMac = (String) iter.next();
            if (szMac != null && szMac.length() != 0)
            {
                return szMac;
            }
        }
        return "";
    }
}
