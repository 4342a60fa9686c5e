package com.valtarex.genericPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.protocols.snmp.SnmpPeer;

/**
 * SNMP session on an appliance being discovered, named by its address and SNMP settings rather
 * than by a unit of the server.
 */
public class ApplianceSnmpSession extends PluginSnmpConnection
{
    public ApplianceSnmpSession(SnmpPeer peer)
    {
        super(peer);
    }
}
